/*
 * Builds the sticker list for one sticker category chosen at construction time. The constructor
 * maps the category to an asset folder and loads either still images or animated stickers. Still
 * images become one ImgStickerRes per file. Animated stickers pair an icon folder with a gif
 * folder by index and get a webp or gif resource depending on the path. Several categories load
 * nothing and leave the list empty, so getCount returns 0 for them. Every sticker gets a display
 * width of one sixth of the screen width, and lookups work by index only.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources;

import android.content.Context;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.type.StickerTypeEnum;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.ffplayerlib.resource.VideoStickerRes;
import mobi.alriro.ffplayerlib.resource.WebpStickerRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * 视频素材容器
 */
public class VideoStickerManager implements WBManager {


    private Context context;
    private List<VideoStickerRes> stickerResList;
    /**
     * Kept so getType can report which category this manager was built for.
     */
    private StickerTypeEnum type;

    public VideoStickerManager(Context context, StickerTypeEnum type) {
        super();
        this.context = context;
        stickerResList = new ArrayList<VideoStickerRes>();
        this.type = type;
        // Each branch uses a fixed folder name. For animated categories the first argument becomes
        // part of the group and item names, and the second is the folder under stickers/.
        // Categories with empty branches, and any category not listed, add no stickers.
        if (type == StickerTypeEnum.EMOJI) {
            loadImageSticker("emoji");
        } else if (type == StickerTypeEnum.GIFEMOJI) {
            loadGifSticker("emoji_gif", "gif_emoji");
        } else if (type == StickerTypeEnum.GIFLIGHT ||
                type == StickerTypeEnum.GIFTHUGLIFE ||
                type == StickerTypeEnum.FIRE) {
        } else if (type == StickerTypeEnum.GIFCMOJI) {
            loadGifSticker("cmoji_gif", "gif_cmoji");
        } else if (type == StickerTypeEnum.GIFLOVEDAY) {
            loadGifSticker("loveday_gif", "gif_loveday");
        } else if (type == StickerTypeEnum.LOVEDAY1) {
        } else if (type == StickerTypeEnum.PMOJI) {
            loadImageSticker("pmoji");
        } else if (type == StickerTypeEnum.QMOJI) {
            loadGifSticker("qmoji_gif", "gif_qmoji");
        } else if (type == StickerTypeEnum.RAINBOW) {
            loadImageSticker("rainbow");
        } else if (type == StickerTypeEnum.TRAVEL) {
            loadImageSticker("travel");
        } else if (type == StickerTypeEnum.UNICORN) {
            loadImageSticker("unicorn");
        } else if (type == StickerTypeEnum.SUNGLASSES) {
            loadImageSticker("sunglasses");
        } else if (type == StickerTypeEnum.MOTHERSDAY) {
            loadGifSticker("mothersday", "gif_mothersday");
        } else if (type == StickerTypeEnum.MOTHERSDAY_2) {
        } else if (type == StickerTypeEnum.MOTHERSDAY_3) {
        } else if (type == StickerTypeEnum.FLAG) {
            loadImageSticker("flag");
        } else if (type == StickerTypeEnum.FOOTBALL) {
            loadImageSticker("football");
        } else if (type == StickerTypeEnum.SOCIAL_IOCN) {
            loadImageSticker("social_icon");
        } else if (type == StickerTypeEnum.HAILLOWEEN) {
            loadImageSticker("halloween");
        } else if (type == StickerTypeEnum.NY_2) {
        } else if (type == StickerTypeEnum.NY_3) {
        } else if (type == StickerTypeEnum.LOVE_1) {
        } else if (type == StickerTypeEnum.LOVE_2) {
            loadImageSticker("valentine_2");
        } else if (type == StickerTypeEnum.EASTER) {
            loadImageSticker("easter");
        } else if (type == StickerTypeEnum.GIF_EASTER) {
            loadGifSticker("gif_easter", "gif_easter");
        } else if (type == StickerTypeEnum.MONTHERSDAY) {
        } else if (type == StickerTypeEnum.CARTOON) {
            loadImageSticker("cartoon");
        }

    }


    /**
     * 加载图片贴纸资源
     */
    private void loadImageSticker(String name) {
        // Width is the screen width divided by six and rounded, e.g. a 1080-pixel-wide screen
        // gives 180 and a 720-pixel one gives 120.
        int width = Math.round(ScreenInfoUtil.getScreenWidth(context) / 6f);
        loadImageSticker(name, width);
    }

    /**
     * 加载图片贴纸资源
     */
    private void loadImageSticker(String name, int width) {
        try {
            // Every entry in stickers/<name> becomes one sticker in listing order, named from the
            // folder and file, e.g. "emoji_a.png" from stickers/emoji/a.png, and grouped under the
            // folder name. An IOException from the listing is only printed, leaving the list
            // without entries from this folder.
            String[] pmojiAssets = context.getAssets().list("stickers/" + name);
            for (String emoji : pmojiAssets) {
                VideoStickerRes emojiRes =
                        initResItem(context,
                                name,
                                name + "_" + emoji,
                                "stickers/" + name + "/" + emoji, width);
                stickerResList.add(emojiRes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载GIF贴纸资源
     */
    private void loadGifSticker(String groupName, String name) {
        int width = Math.round(ScreenInfoUtil.getScreenWidth(context) / 6f);
        loadGifSticker(groupName, name, width);
    }

    /**
     * Pairs the i-th entry of the icon folder with the i-th entry of the gif folder, so both
     * listings must line up in the same order. The icon folder needs at least as many entries as
     * the gif folder; otherwise reading webpIconAssets[i] throws ArrayIndexOutOfBoundsException,
     * which the IOException handler does not catch.
     */
    private void loadGifSticker(String groupName, String name, int width) {
        try {
            String[] webpIconAssets = context.getAssets().list("stickers/" + name + "/icon");
            String[] webpAssets = context.getAssets().list("stickers/" + name + "/gif");
            // Counts added stickers to build names, e.g. group "cmoji_gif" yields "cmoji_gif_0",
            // "cmoji_gif_1" and so on, all under the group name "gif_cmoji_gif".
            int setNum = 0;
            for (int i = 0; i < webpAssets.length; i++) {
                String webpIcon = webpIconAssets[i];
                String webp = webpAssets[i];
                VideoStickerRes webpRes = initResItem(
                        context,
                        "gif_" + groupName,
                        groupName + "_" + setNum,
                        "stickers/" + name + "/icon/" + webpIcon,//iconname
                        "stickers/" + name + "/gif/" + webp, width);
                stickerResList.add(webpRes);
                setNum++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Any sticker path containing "webp" anywhere, folder names included, becomes a
     * WebpStickerRes; every other path is treated as a gif. Both kinds load the icon and the image
     * from assets and use the given display width.
     */
    private VideoStickerRes initResItem(Context context, String groudName, String name, String iconPath, String StickerPath, int width) {
        VideoStickerRes res = null;
        if (StickerPath.contains("webp")) {
            WebpStickerRes webpRes = new WebpStickerRes();
            webpRes.setContext(context);
            webpRes.setName(name);
            webpRes.setGroupName(groudName);
            webpRes.setWebpPath(StickerPath);

            webpRes.setIconType(WBRes.LocationType.ASSERT);
            webpRes.setImageType(WBRes.LocationType.ASSERT);
            webpRes.setIconFileName(iconPath);

            webpRes.setShowWidth(width);
            res = webpRes;
        } else {
            //gif
            GifStickerRes gifRes = new GifStickerRes();
            gifRes.setContext(context);
            gifRes.setName(name);
            gifRes.setGroupName(groudName);
            gifRes.setGifPath(StickerPath);

            gifRes.setIconType(WBRes.LocationType.ASSERT);
            gifRes.setImageType(WBRes.LocationType.ASSERT);
            gifRes.setIconFileName(iconPath);

            gifRes.setShowWidth(width);
            res = gifRes;
        }
        return res;
    }

    /**
     * Still-image sticker: only the image file is set, with no separate icon file name.
     */
    private VideoStickerRes initResItem(Context context, String groudName, String name, String imagePath, int width) {
        VideoStickerRes resItem = new ImgStickerRes();
        resItem.setContext(context);
        resItem.setName(name);
        resItem.setImageType(WBRes.LocationType.ASSERT);
        resItem.setImageFileName(imagePath);
        resItem.setGroupName(groudName);

        resItem.setShowWidth(width);

        return resItem;
    }


    @Override
    public int getCount() {
        return stickerResList.size();
    }

    @Override
    public WBRes getRes(int index) {
        // List.get semantics: an index outside 0 to getCount() - 1 throws
        // IndexOutOfBoundsException.
        return stickerResList.get(index);
    }

    @Override
    public WBRes getRes(String name) {
        // Name lookup is not supported and always returns null.
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }

    public StickerTypeEnum getType() {
        return type;
    }

}
