/*
 * Lists the device's videos from the external media store, keeping only mp4 rows, and orders them
 * newest first by date taken. queryVideos builds a MediaClip per row, stores the date taken as its
 * label and the file name as its thumb path, and marks it locked. It then sorts with a comparator
 * that reads the labels back as numbers. It returns null when there is no context, the query
 * fails, or no rows are found.
 */
package mobi.alriro.ffplayerlib.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoLoader {

    private Context context;

    public VideoLoader(Context context) {
        this.context = context;
    }

    /**
     * A null selection applies no filter, so every video row is read.
     */
    public List<MediaClip> loadAll() {
        List<MediaClip> mediaClips = queryVideos(null);
        return mediaClips;
    }

    /**
     * Orders clips by label parsed as a long, larger first: labels 2000 and 1000 put the 2000 clip
     * first. If either label is null both count as 0 and the pair is equal; a label that is not a
     * number throws, which queryVideos catches.
     */
    private class VideoDateComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            MediaClip lv = (MediaClip) lhs;
            MediaClip rv = (MediaClip) rhs;
            return compareByDateTaken(lv, rv);
        }

        public int compareByDateTaken(MediaClip lv, MediaClip rv) {

            String lDateTaken = lv.getLabel();
            String rDateTaken = rv.getLabel();
            long ld = 0, rd = 0;
            if (lDateTaken != null && rDateTaken != null) {
                ld = Long.valueOf(lDateTaken);
                rd = Long.valueOf(rDateTaken);
            }

            return (ld > rd ? -1 : (ld < rd ? 1 : 0));

        }
    }

    /**
     * selection is a media store where clause with no arguments. A query with no rows returns
     * null, while rows with no mp4 give an empty list.
     */
    public List<MediaClip> queryVideos(String selection) {

        List<MediaClip> mediaClips = null;
        if (context != null) {
            Cursor cursor = null;
            try {
                ContentResolver contentResolver = context.getContentResolver();
                cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cursor != null) {
                try {
                    mediaClips = new ArrayList<>();
                    cursor.moveToFirst();
                    if (cursor.getCount() == 0) {
                        cursor.close();
                        return null;
                    }
                    do {

                        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                        String album = cursor.getString(cursor.getColumnIndexOrThrow("album"));
                        String artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
                        String displayName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                        String mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
                        String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                        String dateTaken = cursor.getString(cursor.getColumnIndexOrThrow("datetaken"));
                        // Duration is read as an int and widened.
                        long duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
                        MediaClip mediaClip1 = new MediaClip(id, title, album, artist, displayName, mimeType, path, size, duration);
                        // Thumb path is the text after the last slash, so a path ending in
                        // /clip.mp4 gives clip.mp4; a path with no slash is used whole.
                        int start = path.lastIndexOf("/");
                        String thumbPath = path.substring(start + 1, path.length());
                        mediaClip1.setThumbPath(thumbPath);
                        mediaClip1.setLabel(dateTaken);
                        mediaClip1.setLocked(true);

                        if ("video/mp4".equals(mimeType)) {
                            mediaClips.add(mediaClip1);
                        }

                    } while (cursor.moveToNext());
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    cursor.close();
                }

            }
        }
        if (mediaClips != null) {
            Comparator<MediaClip> comparator = new VideoDateComparator();

            // If a label cannot be parsed the sort is abandoned and the list is returned in
            // whatever order it is left in.
            try {
                Collections.sort(mediaClips, comparator);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return mediaClips;
    }
}
