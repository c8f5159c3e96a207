/*
 * Lists the app's own media files from MediaStore and deletes them. getList queries videos and
 * audio whose paths lie directly in the app's folder on external storage and turns each row into a
 * MediaClip. It then merges the two lists and orders them newest first by the modification time
 * stored in each clip's label. deleteVideoItemInfo removes a file and asks the media scanner to
 * refresh its entry, so a later getList no longer returns it.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MediaClip;
import mobi.alriro.ffplayerlib.player.PlayerSettings;

public class StudioInfoProvider {
    private Context context;

    public StudioInfoProvider(Context context) {
        this.context = context;
    }

    /**
     * Never returns null. With a null context, no external storage directory or a query exception,
     * it returns whatever was collected so far, possibly an empty list.
     */
    public List<MediaClip> getList() {
        List<MediaClip> videolist=null;
        List<MediaClip> audiolist=null;
        if (context != null) {
            try {
                File sc = Environment.getExternalStorageDirectory();
                if(sc==null) return new ArrayList<MediaClip>();
                // The folder path, e.g. "/storage/emulated/0/MyApp" if appName is "MyApp".
                String path=sc.getAbsolutePath()+ "/"+ PlayerSettings.appName+"";

                // The LIKE clause keeps paths starting with the folder path, and NOT LIKE drops
                // any path with two more slashes after it. So ".../MyApp/a.mp4" is kept while
                // ".../MyApp/sub/a.mp4" is left out.
                Cursor videoCursor = context.getContentResolver().query(
                        Video.Media.EXTERNAL_CONTENT_URI, null, "_data LIKE '"+path+"%' AND _data NOT LIKE '" +path+ "/%/%'", null, null);
                if (videoCursor != null) {
                    videolist = new ArrayList<MediaClip>();
                    videoCursor.moveToFirst();
                    // The do-while reads the current row before advancing, so an empty cursor has
                    // to be closed here instead of entering the loop.
                    if (videoCursor.getCount() == 0) {
                        videoCursor.close();
                    } else {
                        do {
                            initVideoCursor(videoCursor, videolist);
                        } while (videoCursor.moveToNext());
                        videoCursor.close();
                    }
                }
                Cursor audioCursor = context.getContentResolver().query(
                        Audio.Media.EXTERNAL_CONTENT_URI, null, "_data LIKE '"+path+"%' AND _data NOT LIKE '" +path+ "/%/%'", null, null);
                if (audioCursor != null) {
                    // audiolist is still null at this point, so a new list is always created when
                    // the audio cursor exists.
                    if (audiolist == null) {
                        audiolist = new ArrayList<MediaClip>();
                    }
                    audioCursor.moveToFirst();
                    if (audioCursor.getCount() == 0) {
                        audioCursor.close();
                    } else {
                        do {
                            initAudioCursor(audioCursor, audiolist);
                        } while (audioCursor.moveToNext());
                        audioCursor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Either list stays null if its cursor was null or an exception came first; empty lists
        // keep the merge below simple.
        if (videolist == null) {
            videolist = new ArrayList<MediaClip>();
        }
        if (audiolist == null) {
            audiolist = new ArrayList<MediaClip>();
        }
        List<MediaClip> list=new ArrayList<>();
        // Videos are added before audio; only the sort below changes that order.
        list.addAll(videolist);
        list.addAll(audiolist);
        if (list.size() > 1) {
            SortComparator comparator = new SortComparator();
            try {
                // A label that is not a number makes Long.valueOf throw; the exception is printed
                // and the list is still returned.
                Collections.sort(list, comparator);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  list;
    }

    /**
     * The file's existence is checked first so that a missing file only triggers the scanner
     * broadcast.
     */
    public void deleteVideoItemInfo(MediaClip mediaClip) {
        File file = new File(mediaClip.getPath());
        if (file.exists()) {
            file.delete();
        }
        // The scan broadcast lets MediaStore notice the file is gone, so its row stops matching
        // the getList query.
        Intent actionIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        actionIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(actionIntent);
    }

    private void initVideoCursor(Cursor cursor, List<MediaClip> list) {
        int _id = cursor.getInt(cursor.getColumnIndexOrThrow(Media._ID));
        String title = cursor.getString(cursor.getColumnIndexOrThrow(Media.TITLE));
        String album = cursor.getString(cursor.getColumnIndexOrThrow(Media.ALBUM));
        String artist = cursor.getString(cursor.getColumnIndexOrThrow(Media.ARTIST));
        String display_name = cursor.getString(cursor.getColumnIndexOrThrow(Media.DISPLAY_NAME));
        String mime_type = cursor.getString(cursor.getColumnIndexOrThrow(Media.MIME_TYPE));
        String data = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
        // MediaStore keeps the modification time in seconds; multiplying by 1000 gives
        // milliseconds, e.g. 5 becomes 5000.
        long date = cursor.getLong(cursor.getColumnIndexOrThrow(Media.DATE_MODIFIED)) * 1000;
        long duration = cursor.getInt(cursor.getColumnIndexOrThrow(Media.DURATION));
        long size = cursor.getLong(cursor.getColumnIndexOrThrow(Media.SIZE));

        MediaClip mediaVideoClip = new MediaClip(_id, title, album, artist, display_name, mime_type, data, size, duration);
        // The thumb path is just the file name after the last '/', e.g. "/x/MyApp/clip.mp4" gives
        // "clip.mp4"; with no '/', the whole path is used.
        mediaVideoClip.setThumbPath(data.substring(data.lastIndexOf("/") + 1, data.length()));
        mediaVideoClip.setLabel(String.valueOf(date));//存储时间标志
        // Every row becomes a clip, but only those with MIME type video/mp4 are kept.
        mediaVideoClip.setLocked(true);
        // 对格式进行判断
        if ("video/mp4".equals(mime_type)) {
            list.add(mediaVideoClip);
        }
    }

    /**
     * Same mapping as initVideoCursor, reading columns by their MediaStore names, but every audio
     * row is kept and marked unlocked.
     */
    private void initAudioCursor(Cursor cursor, List<MediaClip> list) {
        int _id = cursor.getInt(cursor.getColumnIndexOrThrow(Media._ID));
        String title = cursor.getString(cursor.getColumnIndexOrThrow(Media.TITLE));
        String album = cursor.getString(cursor.getColumnIndexOrThrow(Media.ALBUM));
        String artist = cursor.getString(cursor.getColumnIndexOrThrow(Media.ARTIST));
        String display_name = cursor.getString(cursor.getColumnIndexOrThrow(Media.DISPLAY_NAME));
        String mime_type = cursor.getString(cursor.getColumnIndexOrThrow(Media.MIME_TYPE));
        String data = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
        long date = cursor.getLong(cursor.getColumnIndexOrThrow(Media.DATE_MODIFIED)) * 1000;
        long duration = cursor.getInt(cursor.getColumnIndexOrThrow(Media.DURATION));
        long size = cursor.getLong(cursor.getColumnIndexOrThrow(Media.SIZE));

        MediaClip mediaAudioClip = new MediaClip(_id, title, album, artist, display_name, mime_type, data, size, duration);
        mediaAudioClip.setThumbPath(data.substring(data.lastIndexOf("/") + 1, data.length()));
        mediaAudioClip.setLabel(String.valueOf(date));//存储时间标志
        mediaAudioClip.setLocked(false);
        list.add(mediaAudioClip);
    }

    /**
     * Orders clips by label value, largest first, so the most recently modified files come first.
     */
    private class SortComparator implements Comparator<MediaClip> {
        @Override
        public int compare(MediaClip e1, MediaClip e2) {
            long c1 = 0, c2 = 0;
            String time1 = e1.getLabel();
            String time2 = e2.getLabel();
            // If either label is null, both values stay 0 and the pair compares as equal.
            if (time1 != null && time2 != null) {
                c1 = Long.valueOf(time1);
                c2 = Long.valueOf(time2);
            }
            return (c1 > c2 ? -1 : (c1 < c2 ? 1 : 0));
        }
    }
}
