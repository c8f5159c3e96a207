/*
 * Holds the fixed catalogue of touch animation resources, built once as a lazily created shared
 * instance. The private constructor fills an ordered list of fifteen TouchAnimRes entries. Each
 * entry ties a display name and an asset icon path to an animation part class, which callers can
 * read back through getaClass. Only the Leaves entry is flagged as new. Callers reach entries by
 * position through getCount and getRes(int), while name lookups always answer null or false. The
 * buy-enabled builder overloads also attach a purchase record that BuyMaterialManager creates for
 * the given buy name.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.BlueFireAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.BubbleAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.CDClustersStarAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.CDStarAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.ColorHeartAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.FireAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.FireworksAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.GlassAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.GoodAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.LeafageAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.MOMHeartAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.PurpleFireAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.RoseAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.StarAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.TickerTapeAnimPart;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.resource.buy.BuyMaterialManager;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * 触控动画素材管理
 */
public class TouchAnimManager implements WBManager {

    /**
     * Context captured from the first getInstance call; every entry built here receives it, and it
     * stays referenced for as long as the shared instance lives.
     */
    private Context context;
    /**
     * Insertion order is the order callers see through getRes(int): index 0 is Star and the last
     * index, 14, is the bubble entry.
     */
    private List<WBRes> resList;
    /**
     * Shared instance, null until the first getInstance call.
     */
    private static TouchAnimManager itemManager;

    /**
     * Each entry is built and appended in sequence, so reordering these blocks changes which
     * resource every index returns. Names do not follow icon numbering: for example the icon
     * 04.webp belongs to "Star1" and 11.webp to "8".
     */
    private TouchAnimManager(Context context) {
        this.context = context;
        resList = new ArrayList<WBRes>();


        WBRes starRes = initAssetItem("Star", "touchanim/mask/star.webp", StarAnimPart.class);
        resList.add(starRes);

        // Built with the three-argument new variant, so this is the only entry with the new flag
        // set; like the others it carries no buy name or purchase record.
        WBRes leavesRes = initNewAssetItem("Leaves", "touchanim/mask/leaves.webp", LeafageAnimPart.class);
        resList.add(leavesRes);

        WBRes fireworkRes = initAssetItem("Fireworks", "touchanim/mask/firework.webp", FireworksAnimPart.class);
        resList.add(fireworkRes);

        WBRes momloveRes = initAssetItem("momlove1", "touchanim/mask/mmheart.png", MOMHeartAnimPart.class);
        resList.add(momloveRes);
        WBRes A01Res = initAssetItem("1", "touchanim/mask/01.webp", TickerTapeAnimPart.class);
        resList.add(A01Res);
        WBRes A02Res = initAssetItem("2", "touchanim/mask/02.webp", RoseAnimPart.class);
        resList.add(A02Res);
        WBRes A03Res = initAssetItem("3", "touchanim/mask/03.webp", PurpleFireAnimPart.class);
        resList.add(A03Res);

        WBRes A05Res = initAssetItem("Star1", "touchanim/mask/04.webp", CDClustersStarAnimPart.class);
        resList.add(A05Res);

        WBRes A06Res = initAssetItem("Star2", "touchanim/mask/05.webp", CDStarAnimPart.class);
        resList.add(A06Res);

        WBRes A07Res = initAssetItem("5", "touchanim/mask/06.webp", ColorHeartAnimPart.class);
        resList.add(A07Res);
        WBRes A10Res = initAssetItem("7", "touchanim/mask/07.webp", GoodAnimPart.class);
        resList.add(A10Res);
        WBRes A14Res = initAssetItem("16", "touchanim/mask/08.webp", FireAnimPart.class);
        resList.add(A14Res);

        WBRes A15Res = initAssetItem("17", "touchanim/mask/09.webp", BlueFireAnimPart.class);
        resList.add(A15Res);

        WBRes A16Res = initAssetItem("18", "touchanim/mask/10.webp", GlassAnimPart.class);
        resList.add(A16Res);

        WBRes A19Res = initAssetItem("8", "touchanim/mask/11.webp", BubbleAnimPart.class);
        resList.add(A19Res);

    }

    /**
     * Creates the instance on the first call and returns the same one afterwards; the context
     * given on any later call is ignored.
     */
    public static TouchAnimManager getInstance(Context context) {
        if (null == itemManager) {
            itemManager = new TouchAnimManager(context);
        }
        return itemManager;
    }

    /**
     * Builds an asset-based entry like the three-argument variant, but also stores the buy name
     * and the purchase record that BuyMaterialManager creates for it.
     */
    private WBRes initAssetItem(String name, String iconName, Class<?> aClass, String buyName) {
        TouchAnimRes res = new TouchAnimRes();
        res.setContext(context);
        res.setName(name);
        res.setaClass(aClass);
        res.setIconFileName(iconName);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setBuyName(buyName);
        BuyMaterial buyMaterial = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        res.setBuyMaterial(buyMaterial);
        return res;
    }

    /**
     * Same as the four-argument variant plus a colour icon value; the colour is set before the
     * purchase record is attached.
     */
    private WBRes initAssetItem(String name, String iconName, Class<?> aClass, String buyName, int colorIcon) {
        TouchAnimRes res = new TouchAnimRes();
        res.setContext(context);
        res.setName(name);
        res.setaClass(aClass);
        res.setIconFileName(iconName);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setBuyName(buyName);
        BuyMaterial buyMaterial = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        res.setColorIcon(colorIcon);
        res.setBuyMaterial(buyMaterial);
        return res;
    }

    /**
     * Combines the buy and colour handling of the five-argument initAssetItem with the new flag.
     */
    private WBRes initNewAssetItem(String name, String iconName, Class<?> aClass, String buyName, int colorIcon) {
        TouchAnimRes res = new TouchAnimRes();
        res.setContext(context);
        res.setName(name);
        res.setaClass(aClass);
        res.setIconFileName(iconName);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setIsNewValue(true);
        res.setBuyName(buyName);
        BuyMaterial buyMaterial = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        res.setColorIcon(colorIcon);
        res.setBuyMaterial(buyMaterial);
        return res;
    }

    /**
     * Minimal entry: context, name, animation class and an icon read from assets, with no buy
     * name, purchase record or new flag.
     */
    private WBRes initAssetItem(String name, String iconName, Class<?> aClass) {
        TouchAnimRes res = new TouchAnimRes();
        res.setContext(context);
        res.setName(name);
        res.setaClass(aClass);
        res.setIconFileName(iconName);
        res.setIconType(WBRes.LocationType.ASSERT);
        return res;
    }


    /**
     * Like the three-argument initAssetItem but flags the entry as new; this is how the Leaves
     * entry is built.
     */
    private WBRes initNewAssetItem(String name, String iconName, Class<?> aClass) {
        TouchAnimRes res = new TouchAnimRes();
        res.setContext(context);
        res.setName(name);
        res.setaClass(aClass);
        res.setIconFileName(iconName);
        res.setIsNewValue(true);
        res.setIconType(WBRes.LocationType.ASSERT);
        return res;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int index) {
        // Backed by List.get, so an index outside 0 to getCount() - 1 throws
        // IndexOutOfBoundsException instead of returning null.
        return resList.get(index);
    }

    @Override
    public WBRes getRes(String name) {
        // Name lookup is not supported here and always returns null, even for a name such as
        // "Star" that is in the list; entries are reachable only through the index-based getRes.
        return null;
    }

    @Override
    public boolean isRes(String name) {
        // Always false, whatever the name.
        return false;
    }

    /**
     * 是否是当前管理器该有的素材
     *
     * @param resource 素材
     * @return
     */
    public boolean contains(WBRes resource) {
        // Decided by List.contains, which compares each entry using equals; a null argument gives
        // false because no null entry is ever added.
        if (resList.contains(resource)) {
            return true;
        }
        return false;
    }
}
