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
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.view.VideoPlayView;

import java.io.File;

import mobi.alriro.ffplayerlib.core.VideoPlayerBase;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.parts.VideoPart;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * The start of the program: the launcher's home, the gallery pick and the editor that plays the
 * picked clips.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewProjectTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void launcherOpensTheHomeWithItsDraftsToOpenOrDelete() throws Exception {
        File clip = ffmpeg("draft.mp4", "color=c=blue:s=64x48:r=10:d=2");
        VideoPlayerBase source = new VideoPlayerBase();
        source.openVideo(clip.getPath());
        VideoProject project = new VideoProject();
        project.addVideoPart(new VideoPart(source, 0, 18));
        ProjectDraft draft = ProjectDraft.CreateNewDraft();
        draft.pushMemento(project.buildProjectMemento());
        File draftFolder = new File(ProjectDraftManager.getInstance().getDraftFolder(), draft.getDraftName());

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();

        // the drafts tab, one page with the draft (Robolectric has no MediaStore rows: no saved videos)
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_draft_layout).getVisibility());
        ViewPager pager = home.findViewById(R.id.view_pager);
        assertEquals(1, pager.getAdapter().getCount());

        // tap the draft, then its edit button: the editor opens on the restored project
        RecyclerView grid = (RecyclerView) pager.getChildAt(0);
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(0).findViewById(R.id.btn_draft_edit).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(VideoActivity.PROJECT_FROM_DRAFT, edit.getIntExtra(VideoActivity.PROJECT_TYPE_KEY, 0));
        assertEquals(clip.getPath(), VideoActivity.videoProject.getVideoPart(0).getSource().getPath());

        // its delete button and the dialog's OK delete it from the disk and the grid (the editor
        // of another test may have left its own draft)
        int drafts = grid.getAdapter().getItemCount();
        grid.getChildAt(0).findViewById(R.id.btn_draft_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok).performClick();
        assertFalse(draftFolder.exists());
        assertEquals(drafts - 1, grid.getAdapter().getItemCount());

        home.findViewById(R.id.btn_new_project).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twoPickedClipsOpenTheEditorThatPlaysThem() throws Exception {
        // 2 s and 3 s at 10 fps; the first is red, its first frame becomes the effect icon
        File red = ffmpeg("red.mp4", "color=c=red:s=160x120:r=10:d=2");
        File grid = ffmpeg("grid.mp4", "testsrc=s=160x120:r=10:d=3");

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ShadowActivity shadowGallery = shadowOf(gallery);
        ShadowActivity.IntentForResult pick = shadowGallery.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        ClipData chosen = ClipData.newRawUri(null, Uri.fromFile(red));
        chosen.addItem(new ClipData.Item(Uri.fromFile(grid)));
        Intent result = new Intent();
        result.setClipData(chosen);
        shadowGallery.receiveResult(pick.intent, Activity.RESULT_OK, result);

        Bitmap icon = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(),
                PlayerSettings.appName + "/videoicon/icon.png").getPath());
        int pixel = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);

        Intent open = shadowGallery.getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(gallery.isFinishing());
        VideoActivity editor = Robolectric.buildActivity(VideoActivity.class, open).setup().get();
        VideoPlayView playView = editor.getPlayView();
        startPlayer(playView);
        VideoProject project = VideoActivity.videoProject;
        assertEquals(2, project.getVideoPartCount());
        // each part leaves out its clip's last 2 frames: 1.8 s + 2.8 s
        assertEquals(4600, project.getTotalDuration(), 0.5);

        // it plays from the start; the seek bar's cursor shows the time
        View cursor = editor.findViewById(R.id.cursor);
        waitFor(() -> leftMargin(cursor) > 0);
        View play = editor.findViewById(R.id.btn_play);
        play.performClick();
        int paused = settle(() -> leftMargin(cursor));
        play.performClick();
        waitFor(() -> leftMargin(cursor) > paused);
        play.performClick();
        int later = settle(() -> leftMargin(cursor));
        assertTrue(later > paused);
        sleepIdling(300);
        assertEquals(later, leftMargin(cursor));

        // a tap at three quarters of the bar shows 3.45 s: the second part, 1.65 s in
        View seek = editor.findViewById(R.id.video_seek_view);
        View strip = seek.findViewById(R.id.recycler_view);
        float x = strip.getLeft() + strip.getWidth() * 0.75f;
        touch(seek, MotionEvent.ACTION_DOWN, x, seek.getHeight() - 1);
        touch(seek, MotionEvent.ACTION_UP, x, seek.getHeight() - 1);
        waitFor(() -> playView.getNowPart() == project.getVideoPart(1));
        waitFor(() -> playView.getNowPartFrameNumber() == 16 || playView.getNowPartFrameNumber() == 17);
    }

    @Test
    public void pickWithNothingChosenStaysInTheGallery() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ShadowActivity shadowGallery = shadowOf(gallery);
        Intent pick = shadowGallery.getNextStartedActivity();
        shadowGallery.receiveResult(pick, Activity.RESULT_CANCELED, null);
        gallery.findViewById(R.id.btn_pick_video).performClick();
        pick = shadowGallery.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowGallery.receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertNull(shadowGallery.getNextStartedActivity());
        assertFalse(gallery.isFinishing());
    }

    private File ffmpeg(String name, String source) throws Exception {
        return EditorTestSupport.ffmpeg(tmp.getRoot(), name, source);
    }

    private static int leftMargin(View view) {
        return ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin;
    }
}
