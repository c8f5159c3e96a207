/*
 * Builds the shared sticker-group menu: ten group entries in a fixed order, each with an asset
 * icon and its own VideoStickerManager for one sticker type. getInstance creates the instance once
 * and keeps the context from the first call. The constructor builds every group and its manager
 * immediately, so all the managers are created when the menu is first requested. Groups are
 * reached only by index; getRes by name returns null and isRes returns false.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources;

import android.content.Context;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.type.StickerTypeEnum;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class StickerMenuManager implements WBManager {
    private List<StickerGroupRes> groupResList;
    private static StickerMenuManager stickerManager;
    private Context context;
    public static StickerMenuManager getInstance(Context context){
        if(stickerManager==null)
            stickerManager = new StickerMenuManager(context);
        return stickerManager;
    }
    private StickerMenuManager(Context context) {
        this.context = context;
        groupResList = new ArrayList<StickerGroupRes>();
        // Index 0 is the DIY group, and the later positions map to sticker types in the order of
        // these adds.
        groupResList.add(initResItem(context, "group2","stickers/icon_group/img_diy_sticker.png", StickerTypeEnum.DIY));
        groupResList.add(initResItem(context, "group22","stickers/icon_group/img_icon_sticker01.webp", StickerTypeEnum.EMOJI));
        groupResList.add(initResItem(context, "group3","stickers/icon_group/img_qmoji_icon.webp", StickerTypeEnum.QMOJI));
        groupResList.add(initResItem(context, "cartoon","stickers/icon_group/img_cartoon.webp", StickerTypeEnum.CARTOON));
        groupResList.add(initResItem(context, "group4","stickers/gif_emoji/icon/img_01.webp", StickerTypeEnum.GIFEMOJI));
        groupResList.add(initResItem(context, "group15","stickers/pmoji/01.png", StickerTypeEnum.PMOJI));
        groupResList.add(initResItem(context, "group12","stickers/rainbow/20.webp", StickerTypeEnum.RAINBOW));
        groupResList.add(initResItem(context, "group13","stickers/social_icon/04.webp", StickerTypeEnum.SOCIAL_IOCN));
        groupResList.add(initResItem(context, "group16","stickers/icon_group/img_cmoji_icon.webp", StickerTypeEnum.GIFCMOJI));
        groupResList.add(initResItem(context, "group17","stickers/icon_group/img_loveday_icon.webp", StickerTypeEnum.GIFLOVEDAY));
    }

    private StickerGroupRes initResItem(Context context, String name, String iconFileName, StickerTypeEnum stickerType){
        StickerGroupRes res = new StickerGroupRes();
        res.setContext(context);
        res.setName(name);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setIconFileName(iconFileName);
        // Each group gets its own new VideoStickerManager for its sticker type, built with the
        // same context as the group.
        res.setStickerManager(new VideoStickerManager(context,stickerType));
        return res;
    }

    @Override
    public int getCount() {
        return groupResList.size();
    }

    @Override
    public WBRes getRes(int index) {
        return groupResList.get(index);
    }

    @Override
    public WBRes getRes(String name) {
        // Always null for any name; groups are reached by index only.
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }
}
