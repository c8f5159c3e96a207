/*
 * Exercises the home's Studio grid from files on disk to intents. Two ffmpeg clips are written
 * into the app folder under external storage, and a SavedVideos provider registered under
 * MediaStore's authority lists them. HomeActivity is then built, and the grid's first cell is
 * tapped to show its buttons. Play, share and delete are checked through the intents and
 * broadcasts Robolectric records. The two deletes must come in this order: the first leaves one
 * cell, and the second empties the grid, which takes the pager to zero pages.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;

import java.io.File;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The home's Studio tab: the videos saved in the app's folder, as MediaStore lists them, to play,
 * share or delete.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeStudioTest {

    @Test
    public void aSavedVideoIsListedPlayedSharedAndDeleted() throws Exception {
        // The home reads its saved videos from this folder; it is created first so that ffmpeg has
        // a directory to write into.
        File dir = new File(Environment.getExternalStorageDirectory(), PlayerSettings.appName);
        dir.mkdirs();
        File video = EditorTestSupport.ffmpeg(dir, "video_1.mp4", "color=c=blue:s=64x48:r=10:d=2");
        File older = EditorTestSupport.ffmpeg(dir, "video_2.mp4", "color=c=red:s=64x48:r=10:d=2");
        // Backdating by 60000 ms makes the DATE_MODIFIED seconds of the two rows differ; the
        // checks below expect video, the newer one, in cell 0.
        older.setLastModified(video.lastModified() - 60000);
        // The content resolver's queries on MediaStore's authority now reach SavedVideos, which
        // reports both files as 2000 ms long.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new SavedVideos(2000, video, older));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.view_pager);
        assertEquals(1, pager.getAdapter().getCount());
        RecyclerView grid = (RecyclerView) pager.getChildAt(0);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The 2000 ms duration is shown as minutes and seconds, so it reads "00:02".
        assertEquals("00:02", ((TextView) grid.getChildAt(0).findViewById(R.id.draft_time_txt)).getText().toString());

        // a tap shows the cell's buttons
        grid.getChildAt(0).performClick();
        // Running the posted work lets the buttons revealed by the tap take effect before they are
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // This is the URI the play and share intents must carry: the FileProvider URI of video
        // under SysConfig.FILE_PROVIDER.
        Uri uri = FileProvider.getUriForFile(home, SysConfig.FILE_PROVIDER, video);

        grid.getChildAt(0).findViewById(R.id.image_draft_play).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(uri, play.getData());

        grid.getChildAt(0).findViewById(R.id.btn_draft_share).performClick();
        // Share starts a chooser; the ACTION_SEND intent it wraps is read from EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        // delete: the file goes, MediaStore is told to rescan it, the grid shows only the other
        RecyclerView.Adapter studio = grid.getAdapter();
        // Pressing delete on cell 0 removes video, the newer file.
        grid.getChildAt(0).findViewById(R.id.btn_draft_del_s).performClick();
        assertFalse(video.exists());
        List<Intent> broadcasts = shadowOf(home.getApplication()).getBroadcastIntents();
        // The scan request is the latest broadcast sent.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(video), scan.getData());
        // The adapter held from before the click is checked, so the count must drop in that same
        // adapter, from 2 to 1.
        assertEquals(1, studio.getItemCount());
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_studio_layout).getVisibility());

        // with the last one deleted, the home falls back to the (empty) drafts
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(0).performClick();
        grid.getChildAt(0).findViewById(R.id.btn_draft_del_s).performClick();
        assertFalse(older.exists());
        // With no saved video left, the pager shows no Studio page.
        assertEquals(0, pager.getAdapter().getCount());
    }

    /** MediaStore with saved MP4 videos of one duration and no audio. */
    private static class SavedVideos extends ContentProvider {
        /**
         * These files back one row each, in the order given.
         */
        private final File[] videos;
        private final long duration;

        SavedVideos(long duration, File... videos) {
            this.videos = videos;
            this.duration = duration;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE});
            // The loop also requires the Video external URI, so a query on any other URI gets the
            // columns with no rows.
            for (int i = 0; i < videos.length && uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI); i++) {
                File video = videos[i];
                // Row ids start at 1. DATE_MODIFIED is in seconds, hence lastModified() / 1000,
                // while DURATION stays in milliseconds.
                cursor.addRow(new Object[] {i + 1, video.getName(), null, null, video.getName(), "video/mp4", video.getPath(),
                        video.lastModified() / 1000, duration, video.length()});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider accepts no writes: insert gives null, and delete and update report 0
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
