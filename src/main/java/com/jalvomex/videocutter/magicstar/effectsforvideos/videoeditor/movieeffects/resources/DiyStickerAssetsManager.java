/*
 * Lists sticker images the user made, which are stored as files in a folder on external storage,
 * and serves them through the WBManager index and name lookups. The constructor scans that folder
 * only for the DIY sticker type. Each non-empty file becomes an image sticker resource whose add
 * time comes from its file name, and the list is then sorted newest first. Later, addRes puts the
 * first entry of StickerSwap's shared list at the front. removeRes deletes a sticker's file, asks
 * the media scanner to rescan that path and drops the entry, so indexes shift after either call.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.type.StickerTypeEnum;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.utils.StickerSwap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.WBDeviceParams;

public class DiyStickerAssetsManager implements WBManager {
    private List<ImgStickerRes> resList;
    private Context mContext;
    /**
     * Only the DIY type loads files from storage; any other non-null type gets an empty list, so
     * getCount returns 0 for it.
     */
    public DiyStickerAssetsManager(Context context, StickerTypeEnum stickerType) {
        mContext=context;
        if(stickerType==null)
            return;
        resList=new ArrayList<ImgStickerRes>();
        if(stickerType==StickerTypeEnum.DIY){
            initListFromNative();
        }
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
        for (int i = 0; i < resList.size(); i++) {
            WBRes res = resList.get(i);
            // Names must match exactly, by compareTo. The first match in list order wins, and no
            // match returns null.
            if(res.getName().compareTo(name)==0){
                return res;
            }
        }
        return null;
    }

    @Override
    public boolean isRes(String name) {
        // Always false, whatever the name, even for a name that getRes(String) would find.
        return false;
    }

    private void initListFromNative(){
        String dirName = PlayerSettings.appName;
        // The path is built from the external storage root plus PlayerSettings.appName, so
        // the folder changes if that setting changes.
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/" + dirName + "/diySticker";
        File path=new File(filePath);
        if(path.isDirectory()){
            File[] files = path.listFiles();
            if(files != null){
                // Every sticker gets the same show width: one sixth of the screen width, rounded.
                // For a 1080-pixel-wide screen that is 180.
                int sw = Math.round(WBDeviceParams.getScreenWidth(mContext)/6f);
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    // Zero-length files are deleted from disk and skipped, so they never reach the
                    // list.
                    if(f == null || f.length() ==0){
                        f.delete();
                        continue;
                    }
                    String fstr = f.getAbsolutePath();
                    String fname = fstr.substring(fstr.lastIndexOf("/") + 1);
                    long addTime;
                    try{
                        // file names carry their creation time between "_" and "."
                        String time = fname.substring(fname.indexOf("_")+1, fname.indexOf("."));
                        // For sticker_12345.png the text between the first "_" and the first "."
                        // is 12345. A name with no "_" starts at index 0, so the whole stem must
                        // parse. A name with no "." makes substring throw, which sends it to the
                        // fallback.
                        addTime = Long.valueOf(time);
                    }catch (Exception e){
                        // A name without that time, or a time that will not parse, falls back to
                        // the current time, which sorts that file as newest.
                        addTime = System.currentTimeMillis();
                    }
                    ImgStickerRes res = new ImgStickerRes();
                    res.setContext(mContext);
                    res.setName(fname);
                    // Image and icon both point at the same absolute file path and are marked as a
                    // cache location, not a bundled asset.
                    res.setImageType(WBRes.LocationType.CACHE);
                    res.setIconType(WBRes.LocationType.CACHE);
                    res.setImageFileName(fstr);
                    res.setIconFileName(fstr);
                    res.setGroupName("diySticker");
                    res.setShowWidth(sw);
                    res.setAddTime(addTime);
                    resList.add(res);
                }
                // With zero or one entry there is nothing to order. An exception thrown while
                // sorting is printed and loading still finishes.
                if(resList.size()>1){
                    SortComparator sortc = new SortComparator();
                    try {
                        Collections.sort(resList, sortc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Orders by add time, descending: a sticker with time 200 sorts before one with time 100.
     * Equal times compare as 0, and since Collections.sort is stable they keep their listing
     * order.
     */
    private class SortComparator implements Comparator<ImgStickerRes>{
        @Override
        public int compare(ImgStickerRes lhs, ImgStickerRes rhs) {
            long time1 = lhs.getAddTime();
            long time2 = rhs.getAddTime();
            if(time1 > time2){
                return -1;
            }else if(time1 < time2){
                return 1;
            }else{
                return 0;
            }
        }
    }

    /**
     * Takes only the first entry of the shared StickerSwap list, and only if that list is
     * non-empty and the entry is not null. It inserts that entry at index 0, so it shows first;
     * the shared list itself is left unchanged here.
     */
    public void addRes(){
        if(StickerSwap.resList!=null && StickerSwap.resList.size()>0){
            ImgStickerRes res = StickerSwap.resList.get(0);
            if(res != null){
                resList.add(0, res);
            }
        }
    }

    /**
     * Indexes at or past the end are ignored. The file is deleted if it exists, and the scan
     * broadcast for its URI is sent either way. The entry is removed last, which shifts every
     * later entry down by one.
     */
    public void removeRes(int index){
        if(index < resList.size()){
            ImgStickerRes res = resList.get(index);
            File f = new File(res.getImageFileName());
            if(f.exists()){
                f.delete();
            }
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            mContext.sendBroadcast(mediaScanIntent);
            resList.remove(index);
        }
    }
}
