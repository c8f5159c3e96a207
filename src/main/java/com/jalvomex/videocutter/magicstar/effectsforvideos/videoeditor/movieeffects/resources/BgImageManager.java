/*
 * Lazily created singleton that builds a fixed, ordered list of background resources once in its
 * constructor and serves them by position or by name. Overloads of initAssetItem and
 * initNewAssetItem pick the concrete resource class: image or tile by BgResType, a flat color, a
 * blur, or a two- or three-stop shader gradient. Each of them stores the manager's context in the
 * resource and marks assets as the source of the icon and image.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.resource.buy.BuyMaterialManager;
import mobi.alriro.lib.resource.manager.WBManager;

public class BgImageManager implements WBManager {

    private Context context;
    /**
     * The order of this list is the order that getRes(int), getCount and indexOf expose, so
     * inserting an entry shifts the position of every later one.
     */
    private List<WBRes> resList = new ArrayList<>();
    private static  BgImageManager bgImageManager;

    /**
     * Builds 22 entries: one blur, white and black colors, five tiles, five gradients, then eight
     * more tiles. Overloads are chosen by argument types, so (String, String, int) makes a color
     * and (String, null, int, int) makes a gradient.
     */
    private BgImageManager(Context context){
        this.context = context;
        resList.add(initAssetItem("1", "bg/icon/blur.jpg"));
        resList.add(initAssetItem("2", "bg/icon/img_edit_bg_wh.png", Color.WHITE));
        resList.add(initAssetItem("3", "bg/icon/img_edit_bg_bl.png", Color.BLACK));

        resList.add(initAssetItem("MothersDay1", "bg/mothersday/01.webp",
                "bg/mothersday/01.webp", BgResType.TILE));

        resList.add(initAssetItem("MothersDay1", "bg/mothersday/02.webp",
                "bg/mothersday/02.webp", BgResType.TILE));

        resList.add(initAssetItem("MothersDay1", "bg/mothersday/03.webp",
                "bg/mothersday/03.webp", BgResType.TILE));

        resList.add(initAssetItem("MothersDay1", "bg/mothersday/04.webp",
                "bg/mothersday/04.webp", BgResType.TILE));

        resList.add(initAssetItem("MothersDay1", "bg/mothersday/05.webp",
                "bg/mothersday/05.webp", BgResType.TILE));

        // Gradient entries pass null as their icon file name.
        resList.add(initAssetItem("bg_13",null, Color.parseColor("#ffc3a0"), Color.parseColor("#FFAFBD")));
        resList.add(initAssetItem("bg_14",null, Color.parseColor("#1cefff"), Color.parseColor("#c0c0aa")));
        resList.add(initAssetItem("bg_15",null, Color.parseColor("#89fffd"), Color.parseColor("#ef32d9")));
        resList.add(initAssetItem("bg_16",null, Color.parseColor("#f8b500"), Color.parseColor("#fceabb")));
        resList.add(initAssetItem("bg_17",null, Color.parseColor("#fcb045"), Color.parseColor("#fd1d1d"), Color.parseColor("#833ab4")));

        resList.add(initAssetItem("bg_48",  "bg/spring_01.webp", "bg/spring_01.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_49",  "bg/spring_02.webp", "bg/spring_02.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_50",  "bg/spring_03.webp", "bg/spring_03.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_51",  "bg/spring_04.webp", "bg/spring_04.webp", BgResType.TILE));

        resList.add(initAssetItem("Love6", "bg/valentine06.webp", "bg/valentine06.webp", BgResType.TILE));

        resList.add(initAssetItem("Love7", "bg/valentine07.webp", "bg/valentine07.webp", BgResType.TILE));

        resList.add(initAssetItem("ghost1", "bg/expense08.jpg", "bg/expense08.jpg", BgResType.TILE));

        resList.add(initAssetItem("ghost2", "bg/expense09.webp", "bg/expense09.webp", BgResType.TILE));

        resList.add(initAssetItem("7", "bg/icon/03.jpg", "bg/img_bg_03.jpg", BgResType.TILE));
    }

    /**
     * Only the first caller's context is kept, and later calls ignore their argument and return
     * the same instance.
     */
    public static BgImageManager getInstance(Context context) {
        if (bgImageManager == null) {
            bgImageManager = new BgImageManager(context);
        }
        return bgImageManager;
    }

    /**
     * Only IMAGE yields a plain BgImageRes; TILE, COLOR or BLUR all yield a BgTileImageRes, and
     * the kind is still stored as passed.
     */
    protected BgImageRes initAssetItem(String name, String iconFileName, String imageFileName, BgResType type) {
        BgImageRes fgImageRes;
        if (type == BgResType.IMAGE) {
            fgImageRes = new BgImageRes();
        } else {
            fgImageRes = new BgTileImageRes();
        }
        fgImageRes.setContext(context);
        fgImageRes.setName(name);
        fgImageRes.setIconFileName(iconFileName);
        fgImageRes.setIconType(WBRes.LocationType.ASSERT);
        fgImageRes.setBgType(type);
        fgImageRes.setImageFileName(imageFileName);
        fgImageRes.setImageType(WBRes.LocationType.ASSERT);
        return fgImageRes;
    }

    /**
     * Same as initAssetItem with the same arguments, except that the resource is also flagged as
     * new.
     */
    protected BgImageRes initNewAssetItem(String name, String iconFileName, String imageFileName, BgResType type) {
        BgImageRes fgImageRes;
        if (type == BgResType.IMAGE) {
            fgImageRes = new BgImageRes();
        } else {
            fgImageRes = new BgTileImageRes();
        }
        fgImageRes.setContext(context);
        fgImageRes.setName(name);
        fgImageRes.setIconFileName(iconFileName);
        fgImageRes.setIconType(WBRes.LocationType.ASSERT);
        fgImageRes.setBgType(type);
        fgImageRes.setIsNewValue(true);
        fgImageRes.setImageFileName(imageFileName);
        fgImageRes.setImageType(WBRes.LocationType.ASSERT);
        return fgImageRes;
    }

    /**
     * Purchasable variant that stores the purchase name, a BuyMaterial created from it by
     * BuyMaterialManager, and an icon color.
     */
    protected BgImageRes initAssetItem(String name, String iconFileName, String imageFileName, BgResType type, String buyName, int colorIcon) {
        BgImageRes fgImageRes;
        if (type == BgResType.IMAGE) {
            fgImageRes = new BgImageRes();
        } else {
            fgImageRes = new BgTileImageRes();
        }
        fgImageRes.setContext(context);
        fgImageRes.setName(name);
        fgImageRes.setIconFileName(iconFileName);
        fgImageRes.setIconType(WBRes.LocationType.ASSERT);
        fgImageRes.setBgType(type);
        fgImageRes.setImageFileName(imageFileName);
        fgImageRes.setImageType(WBRes.LocationType.ASSERT);
        fgImageRes.setBuyName(buyName);
        BuyMaterial buyMaterial = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        fgImageRes.setColorIcon(colorIcon);
        fgImageRes.setBuyMaterial(buyMaterial);
        return fgImageRes;
    }

    protected BgImageRes initNewAssetItem(String name, String iconFileName, String imageFileName, BgResType type, String buyName, int colorIcon) {
        BgImageRes fgImageRes = initAssetItem(name, iconFileName, imageFileName, type, buyName, colorIcon);
        fgImageRes.setIsNewValue(true);
        return fgImageRes;
    }

    /**
     * Blur entries get only a name and an asset icon; no image file or kind is set.
     */
    protected BlurBackgroundRes initAssetItem(String name, String iconFileName) {
        BlurBackgroundRes res = new BlurBackgroundRes();
        res.setContext(context);
        res.setName(name);
        res.setIconFileName(iconFileName);
        res.setIconType(WBRes.LocationType.ASSERT);
        return res;
    }

    protected BgShaderColorImageRes initAssetItem(String name, String iconFileName, int startColor, int centerColor, int endColor) {
        BgShaderColorImageRes res = new BgShaderColorImageRes();
        res.setContext(context);
        res.setName(name);
        res.setStartColor(startColor);
        res.setCenterColor(centerColor);
        res.setEndColor(endColor);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setImageType(WBRes.LocationType.ASSERT);
        res.setIconFileName(iconFileName);
        return res;
    }

    /**
     * Two-stop gradient that sets only the start and end colors and leaves the center color unset.
     */
    protected BgShaderColorImageRes initAssetItem(String name, String iconFileName, int startColor, int endColor) {
        BgShaderColorImageRes res = new BgShaderColorImageRes();
        res.setContext(context);
        res.setName(name);
        res.setStartColor(startColor);
        res.setEndColor(endColor);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setImageType(WBRes.LocationType.ASSERT);
        res.setIconFileName(iconFileName);
        return res;
    }

    /**
     * Returns a BgColorImageRes under the BgImageRes type and fixes its kind to COLOR, whatever
     * the icon.
     */
    protected BgImageRes initAssetItem(String name, String iconFileName, int color) {
        BgColorImageRes res = new BgColorImageRes();
        res.setContext(context);
        res.setName(name);
        res.setColor(color);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setImageType(WBRes.LocationType.ASSERT);
        res.setIconFileName(iconFileName);
        res.setBgType(BgResType.COLOR);
        return res;
    }


    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int location) {
        return resList.get(location);
    }

    @Override
    public WBRes getRes(String name) {
        for (int i = 0; i < resList.size(); i++) {
            WBRes res = resList.get(i);
            if (res.getName().compareTo(name) == 0) {
                return res;
            }
        }
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }

    /**
     * Matches through the list's equals-based lookup and returns -1 when the resource is absent.
     */
    public int indexOf(WBRes res) {
        return resList.indexOf(res);
    }

    public boolean contains(WBRes res) {
        return resList.contains(res);
    }
}
