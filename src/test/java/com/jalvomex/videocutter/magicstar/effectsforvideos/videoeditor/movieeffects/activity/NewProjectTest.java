/*
 * Follows the app from the launcher to a playing editor. The launcher intent must resolve to a
 * single-task HomeActivity, whose new-project button starts GalleryActivity. The gallery asks for
 * videos with ACTION_GET_CONTENT. The test answers with ClipData holding one file URI and one
 * content URI served by Documents, which gives only bytes. It then waits for the gallery to
 * finish, checks the icon and the copied clip, and opens the editor from the gallery's own intent
 * to drive play, pause and seek. The last test checks that a canceled pick or an empty pick keeps
 * the gallery open.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity.EditorTestSupport.*;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.view.VideoPlayView;

import java.io.File;
import java.io.FileNotFoundException;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.player.PlayerSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The start of the program: the launcher's home, the gallery pick and the editor that plays the
 * picked clips.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewProjectTest {

    /**
     * Holds the clips ffmpeg makes for each test; JUnit deletes the folder afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void launcherOpensTheHomeWhoseNewProjectButtonOpensTheGallery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the merged manifest, so this checks which activity the
        // launcher really starts.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        // one home: leaving the editor brings this one back rather than a second on top of it
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(launch.getComponent(), 0).launchMode);
        Activity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();

        home.findViewById(R.id.btn_new_project).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twoPickedClipsOpenTheEditorThatPlaysThem() throws Exception {
        // 2 s and 3 s at 10 fps; the first is red, its first frame becomes the effect icon; the
        // second comes from a documents provider that gives its bytes and no file path
        File red = ffmpeg("red.mp4", "color=c=red:s=160x120:r=10:d=2");
        // testsrc at 10 fps for 3 s gives 30 frames; the red clip gives 20.
        File grid = ffmpeg("grid.mp4", "testsrc=s=160x120:r=10:d=3");
        Documents documents = new Documents(grid);
        // Registered under the authority of the content URI picked below, so the gallery's reads
        // of it reach documents.
        ShadowContentResolver.registerProviderInternal("test.documents", documents);

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ShadowActivity shadowGallery = shadowOf(gallery);
        // The gallery starts its pick request during setup.
        ShadowActivity.IntentForResult pick = shadowGallery.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // newRawUri makes the first item the red file's URI; the second item, added next, is the
        // document.
        ClipData chosen = ClipData.newRawUri(null, Uri.fromFile(red));
        chosen.addItem(new ClipData.Item(Uri.parse("content://test.documents/document/video%3A12")));
        Intent result = new Intent();
        result.setClipData(chosen);
        shadowGallery.receiveResult(pick.intent, Activity.RESULT_OK, result);
        // the document is copied off the UI thread, then the editor opens
        waitFor(gallery::isFinishing);
        // openFile records the thread of its last read; false means the copy read the bytes off
        // the main looper.
        assertFalse(documents.readOnMainThread);

        // The icon is read from the app folder's videoicon directory, where the first clip's first
        // frame is written.
        Bitmap icon = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(),
                PlayerSettings.appName + "/videoicon/icon.png").getPath());
        // The centre pixel of an all-red first frame must be strongly red with little green or
        // blue.
        int pixel = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);

        Intent open = shadowGallery.getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), open.getComponent().getClassName());
        // The editor is built from the very intent the gallery started, so it sees the same
        // extras.
        VideoActivity editor = Robolectric.buildActivity(VideoActivity.class, open).setup().get();
        VideoPlayView playView = editor.getPlayView();
        startPlayer(playView);
        VideoProject project = VideoActivity.videoProject;
        assertEquals(2, project.getVideoPartCount());
        // Part 1 comes from the document; its source is the copy, since the provider gave no path.
        File copy = new File(project.getVideoPart(1).getSource().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), PlayerSettings.appName + "/clips"), copy.getParentFile());
        // each part leaves out its clip's last 2 frames: 1.8 s + 2.8 s
        assertEquals(4600, project.getTotalDuration(), 0.5);

        // it plays from the start; the seek bar's cursor shows the time
        View cursor = editor.findViewById(R.id.cursor);
        // The cursor's left margin grows as playback advances, so any value above 0 shows that it
        // is playing.
        waitFor(() -> leftMargin(cursor) > 0);
        View play = editor.findViewById(R.id.btn_play);
        play.performClick();
        // settle polls every 200 ms until two reads agree, so paused is the position once the
        // pause has taken hold.
        int paused = settle(() -> leftMargin(cursor));
        play.performClick();
        waitFor(() -> leftMargin(cursor) > paused);
        play.performClick();
        // The third click pauses again, and the settled position must be past the first pause.
        int later = settle(() -> leftMargin(cursor));
        assertTrue(later > paused);
        sleepIdling(300);
        // After another 300 ms the cursor has not moved, so the player really is paused.
        assertEquals(later, leftMargin(cursor));

        // a tap at three quarters of the bar shows 3.45 s: the second part, 1.65 s in
        View seek = editor.findViewById(R.id.video_seek_view);
        View strip = seek.findViewById(R.id.recycler_view);
        // Three quarters of the strip is 0.75 × 4600 = 3450 ms; minus part 0's 1800 ms, that is
        // 1650 ms into part 1.
        float x = strip.getLeft() + strip.getWidth() * 0.75f;
        // Touching at the bottom row keeps the point inside the seek view; only x picks the time.
        touch(seek, MotionEvent.ACTION_DOWN, x, seek.getHeight() - 1);
        touch(seek, MotionEvent.ACTION_UP, x, seek.getHeight() - 1);
        waitFor(() -> playView.getNowPart() == project.getVideoPart(1));
        // At 10 fps, 1650 ms is frame 16.5, so frame 16 or 17 is accepted.
        waitFor(() -> playView.getNowPartFrameNumber() == 16 || playView.getNowPartFrameNumber() == 17);
    }

    @Test
    public void pickWithNothingChosenStaysInTheGallery() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ShadowActivity shadowGallery = shadowOf(gallery);
        // Setup already started the first pick; it is canceled, and the pick button starts a
        // second one.
        Intent pick = shadowGallery.getNextStartedActivity();
        shadowGallery.receiveResult(pick, Activity.RESULT_CANCELED, null);
        gallery.findViewById(R.id.btn_pick_video).performClick();
        pick = shadowGallery.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // RESULT_OK with neither data nor ClipData means that nothing was chosen.
        shadowGallery.receiveResult(pick, Activity.RESULT_OK, new Intent());
        // No editor intent was started.
        assertNull(shadowGallery.getNextStartedActivity());
        assertFalse(gallery.isFinishing());
    }

    /** Another app's provider: the document's bytes, and no file path. */
    private static class Documents extends ContentProvider {
        private final File file;
        boolean readOnMainThread;

        /**
         * attachInfo gives the provider its authority and context, as the system would when it
         * loads a provider.
         */
        Documents(File file) {
            this.file = file;
            ProviderInfo info = new ProviderInfo();
            info.authority = "test.documents";
            attachInfo(RuntimeEnvironment.getApplication(), info);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // like FileProvider, it answers only the asked columns that it has (name, size): here none
            MatrixCursor cursor = new MatrixCursor(new String[0]);
            // One row with no columns: any name or size lookup the gallery makes finds no such
            // column.
            cursor.addRow(new Object[0]);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // This is overwritten on each open, so it reflects the latest read.
            readOnMainThread = Looper.myLooper() == Looper.getMainLooper();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The type is video/mp4 for every URI.
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    /**
     * Clips for this class go into the test's temporary folder.
     */
    private File ffmpeg(String name, String source) throws Exception {
        return EditorTestSupport.ffmpeg(tmp.getRoot(), name, source);
    }

    private static int leftMargin(View view) {
        // The cast requires the cursor's parent to lay it out with FrameLayout params; the left
        // margin is its position on the bar.
        return ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin;
    }
}
