/*
 * Keeps a shared list of frame resources tied to the application's context and exposes it through
 * the WBManager index methods. getInstance creates the single instance on first use and keeps that
 * call's context, which each private builder copies into the resources it makes. The builders make
 * either a GifFrameRes that points at a frame path or a TouchAnimRes that points at a frame class,
 * optionally with the new flag and purchase data. Name lookups are not supported.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.resource.buy.BuyMaterialManager;
import mobi.alriro.lib.resource.manager.WBManager;

public class FrameItemMananger implements WBManager {
    private List<WBRes> resList;
    private static FrameItemMananger itemManager;
    /**
     * Context from the first getInstance call; every builder stamps it on the resources it
     * creates.
     */
    private Context context;
    public static FrameItemMananger getInstance(Context context){
        if(itemManager==null)
            itemManager = new FrameItemMananger(context);
        return itemManager;
    }
    private FrameItemMananger(Context context) {
        this.context=context;
        resList=new ArrayList<WBRes>();
    }

    /**
     * Builds a GIF frame entry whose icon is an asset and whose frame images come from framePath,
     * stored exactly as given.
     */
    private GifFrameRes initAssetsItem(String name, String iconFileName, String framePath){

        GifFrameRes res = new GifFrameRes();
        res.setContext(context);
        res.setName(name);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setIconFileName(iconFileName);
        res.setFramePath(framePath);
        return res;
    }

    private TouchAnimRes initAssetsItem(String name, String iconFileName, Class itemClass){

        TouchAnimRes res = new TouchAnimRes();
        res.setContext(context);
        res.setName(name);
        res.setaClass(itemClass);
        res.setIconFileName(iconFileName);
        res.setIconType(WBRes.LocationType.ASSERT);
        return res;
    }

    private TouchAnimRes initNewAssetsItem(String name, String iconFileName, Class itemClass){
        TouchAnimRes res = new TouchAnimRes();
        res.setContext(context);
        res.setName(name);
        res.setaClass(itemClass);
        res.setIconFileName(iconFileName);
        res.setIsNewValue(true);
        res.setIconType(WBRes.LocationType.ASSERT);
        return res;
    }

    /**
     * Purchase-aware frame entry with the new flag set. The buy name is kept on the item and also
     * used to create its BuyMaterial through the shared BuyMaterialManager, along with the icon
     * color.
     */
    private TouchAnimRes initNewAssetsItem(String name, String iconFileName, Class itemClass, String buyName, int colorIcon){

        TouchAnimRes res = new TouchAnimRes();
        res.setContext(context);
        res.setName(name);
        res.setaClass(itemClass);
        res.setIconFileName(iconFileName);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setIsNewValue(true);
        res.setBuyName(buyName);
        BuyMaterial bm = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        res.setColorIcon(colorIcon);
        res.setBuyMaterial(bm);
        return res;
    }
    /**
     * Same purchase-aware frame entry as above, without the new flag.
     */
    private TouchAnimRes initAssetsItem(String name, String iconFileName, Class itemClass, String buyName, int colorIcon){

        TouchAnimRes res = new TouchAnimRes();
        res.setContext(context);
        res.setName(name);
        res.setaClass(itemClass);
        res.setIconFileName(iconFileName);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setBuyName(buyName);
        BuyMaterial bm = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        res.setColorIcon(colorIcon);
        res.setBuyMaterial(bm);
        return res;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int index) {
        return resList.get(index);
    }

    @Override
    public WBRes getRes(String name) {
        // Always null for any name; entries are reached by index only.
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }

    /**
     * True when a resource equal to res is in the list.
     */
    public boolean contains(WBRes res){
        return resList.contains(res);
    }
}
