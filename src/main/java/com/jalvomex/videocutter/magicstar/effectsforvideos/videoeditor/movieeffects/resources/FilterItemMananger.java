/*
 * Builds one fixed, ordered menu of video effects that the whole app shares: frame animations
 * backed by frame classes, and GPU filters chosen by a filter type. getInstance creates the single
 * instance on its first call, and the constructor fills the list once, in display order, through
 * the private builders. After that the list is only read by index or tested with contains. Name
 * lookups are not supported: getRes by name returns null and isRes returns false.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.frame.BeachFramePart;
import mobi.alriro.ffplayerlib.frame.GoldFramePart;
import mobi.alriro.ffplayerlib.frame.LightningFramePart;
import mobi.alriro.ffplayerlib.frame.MOMLoveFramePart;
import mobi.alriro.ffplayerlib.frame.MoMFlowerFramePart;
import mobi.alriro.ffplayerlib.frame.MothersDayFramePart;
import mobi.alriro.ffplayerlib.frame.PassThroughFramePart;
import mobi.alriro.ffplayerlib.frame.StarryFramePart;
import mobi.alriro.ffplayerlib.frame.SurfingFramePart;
import mobi.alriro.ffplayerlib.frame.TechnologicalElementsFramePart;
import mobi.alriro.ffplayerlib.frame.TksVideotapeFramePart;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.resource.buy.BuyMaterialManager;
import mobi.alriro.lib.resource.manager.WBManager;

public class FilterItemMananger implements WBManager {
    /**
     * Each entry is either a TouchAnimRes carrying a frame class or a FilterRes carrying a GPU
     * filter type; both are stored as WBRes.
     */
    private List<WBRes> resList;
    private static FilterItemMananger itemManager;
    /**
     * The context passed on the first call is the one every resource keeps; contexts passed on
     * later calls are ignored once the instance exists.
     */
    public static FilterItemMananger getInstance(Context context){
        if(itemManager==null)
            itemManager = new FilterItemMananger(context);
        return itemManager;
    }
    /**
     * Adds 27 entries, one per line, and the list is not changed again afterwards.
     */
    private FilterItemMananger(Context context) {
        resList=new ArrayList<WBRes>();

        // The order of these adds is the display order that getRes(index) returns: index 0 is
        // Gold, 1 is Beach2, 2 is Falling, and so on.
        resList.add(initAssetsItem(context, "Gold", "frame/icon/gold.webp", GoldFramePart.class, "buy_Frame", Color.parseColor("#ff83db")));
        resList.add(initNewAssetsItem(context, "Beach2", "frame/icon/beach2.webp", SurfingFramePart.class));
        resList.add(initNewAssetsItem(context, "Falling", "frame/icon/passthrough.webp", PassThroughFramePart.class));
        resList.add(initAssetsItem(context, "Beach1", "frame/icon/beach.webp", BeachFramePart.class, "buy_Frame", Color.parseColor("#ff83db")));
        resList.add(initAssetsItem(context, "Modern", "frame/icon/modern.webp", TechnologicalElementsFramePart.class, "buy_Frame", Color.parseColor("#ff83db")));
        resList.add(initAssetsItem(context, "Starry", "frame/icon/starry.webp", StarryFramePart.class, "buy_Frame", Color.parseColor("#ff83db")));
        // Filter entries pass a null icon file name and supply a color and a GPU filter type
        // instead of a frame class.
        resList.add(initAssetsItem(context, "Psychedlic",null, Color.parseColor("#ff6b7d"),GPUFilterType.PSYCHEDLIC));
        resList.add(initAssetsItem(context, "mom", "frame/icon/momlove.webp", MOMLoveFramePart.class, "buy_Frame", Color.parseColor("#ff83db")));
        resList.add(initAssetsItem(context, "mom1", "frame/icon/momflower.png", MoMFlowerFramePart.class, "buy_Frame", Color.parseColor("#ff83db")));
        resList.add(initAssetsItem(context, "mom2", "frame/icon/momday.webp", MothersDayFramePart.class, "buy_Frame", Color.parseColor("#ff83db")));
        resList.add(initAssetsItem(context, "Spooky", null, Color.parseColor("#ff6b7d"),GPUFilterType.SPOOKY));
        resList.add(initAssetsItem(context, "Flash", "frame/icon/02.webp", LightningFramePart.class, "buy_Frame", Color.parseColor("#ff83db")));
        resList.add(initAssetsItem(context, "Camera01", "frame/icon/01.png", TksVideotapeFramePart.class, "buy_Frame", Color.parseColor("#E80F0F")));
        resList.add(initAssetsItem(context, "X ray", null, Color.parseColor("#ff6b7d"),GPUFilterType.INVERT_FLASH));
        resList.add(initAssetsItem(context, "Mirror", null, Color.parseColor("#de866c"),GPUFilterType.RIGHT_MIRROR));
        resList.add(initAssetsItem(context, "1", null, Color.parseColor("#ff6b7d"),GPUFilterType.VIDEO_RGB));
        resList.add(initAssetsItem(context, "Wave", null, Color.parseColor("#ff6b7d"),GPUFilterType.WARP_RGB));
        resList.add(initAssetsItem(context, "3", null, Color.parseColor("#ff6b7d"),GPUFilterType.VIDEO_GLITCHER));
        resList.add(initAssetsItem(context, "2", null, Color.parseColor("#ff6b7d"),GPUFilterType.VIDEO_RAINBOW));
        resList.add(initAssetsItem(context, "Blur", null, Color.parseColor("#ff6b7d"),GPUFilterType.VIDEO_BLUR));
        resList.add(initAssetsItem(context, "5", null, Color.parseColor("#ff6b7d"),GPUFilterType.VIDEO_BAD_TV));
        resList.add(initAssetsItem(context, "SwirlB", null, Color.parseColor("#ff6b7d"),GPUFilterType.VIDEO_SWIRL_BULGE_ANIM));
        resList.add(initAssetsItem(context, "3 grid", null, Color.parseColor("#ff6b7d"),GPUFilterType.THREE_GRID_FILTER));
        resList.add(initAssetsItem(context, "13", null, Color.parseColor("#ff9bcb"),GPUFilterType.FOUR_GRID));
        resList.add(initAssetsItem(context, "11", null, Color.parseColor("#ff6b7d"),GPUFilterType.VIDEO_DUOTONE));
        resList.add(initAssetsItem(context, "Ghost", null, Color.parseColor("#ff6b7d"),GPUFilterType.DEVIL));
        resList.add(initAssetsItem(context, "Sobel2", null, Color.parseColor("#ff6b7d"),GPUFilterType.VIDEO_SOBEL_EDGE));
    }
    /**
     * Builds a frame entry: the item class names the frame part to run, and the icon file is
     * looked up in assets.
     */
    private TouchAnimRes initAssetsItem(Context context, String name, String iconFileName, Class itemClass, String buyName, int colorIcon){

        TouchAnimRes res = new TouchAnimRes();
        res.setContext(context);
        res.setName(name);
        res.setaClass(itemClass);
        res.setIconFileName(iconFileName);
        res.setIconType(WBRes.LocationType.ASSERT);
        return res;
    }
    /**
     * Same as the frame builder above, but also flags the item as new.
     */
    private TouchAnimRes initNewAssetsItem(Context context, String name, String iconFileName, Class itemClass){

        TouchAnimRes res = new TouchAnimRes();
        res.setContext(context);
        res.setName(name);
        res.setaClass(itemClass);
        res.setIconFileName(iconFileName);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setIsNewValue(true);
        return res;
    }
    private TouchAnimRes initNewAssetsItem(Context context, String name, String iconFileName, Class itemClass, String buyName, int colorIcon){

        TouchAnimRes res = new TouchAnimRes();
        res.setContext(context);
        res.setName(name);
        res.setaClass(itemClass);
        res.setIconFileName(iconFileName);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setIsNewValue(true);
        return res;
    }
    /**
     * Filter entry tied to purchase data. The buy name is stored on the item and also passed to
     * the shared BuyMaterialManager, whose result is attached as the item's BuyMaterial along with
     * the icon color.
     */
    private FilterRes initAssetsItem(Context context, String name, String iconFileName, int color, GPUFilterType filterType, String buyName, int colorIcon){
        FilterRes res = new FilterRes();
        res.setContext(context);
        res.setName(name);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setIconFileName(iconFileName);
        res.setColor(color);
        res.setGpuFilterType(filterType);
        res.setBuyName(buyName);
        BuyMaterial bm = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        res.setColorIcon(colorIcon);
        res.setBuyMaterial(bm);
       return res;
    }

    /**
     * Same as the purchase-aware filter builder above, plus the new flag.
     */
    private FilterRes initNewAssetsItem(Context context, String name, String iconFileName, int color, GPUFilterType filterType, String buyName, int colorIcon){
        FilterRes res = new FilterRes();
        res.setContext(context);
        res.setName(name);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setIconFileName(iconFileName);
        res.setColor(color);
        res.setGpuFilterType(filterType);
        res.setIsNewValue(true);
        res.setBuyName(buyName);
        BuyMaterial bm = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        res.setColorIcon(colorIcon);
        res.setBuyMaterial(bm);
        return res;
    }
    /**
     * Plain filter entry with name, asset location, icon path, color and GPU filter type, and no
     * purchase data.
     */
    private FilterRes initAssetsItem(Context context, String name, String iconFileName, int color, GPUFilterType filterType){
        FilterRes res = new FilterRes();
        res.setContext(context);
        res.setName(name);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setIconFileName(iconFileName);
        res.setColor(color);
        res.setGpuFilterType(filterType);
        return res;
    }

    /**
     * Plain filter entry with the new flag set.
     */
    private FilterRes initNewAssetsItem(Context context, String name, String iconFileName, int color, GPUFilterType filterType){
        FilterRes res = new FilterRes();
        res.setContext(context);
        res.setName(name);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setIconFileName(iconFileName);
        res.setColor(color);
        res.setGpuFilterType(filterType);
        res.setIsNewValue(true);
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
     * True when a resource equal to res is in the list, for example an item previously returned by
     * getRes(index).
     */
    public boolean contains(WBRes res){
        return resList.contains(res);
    }
}
