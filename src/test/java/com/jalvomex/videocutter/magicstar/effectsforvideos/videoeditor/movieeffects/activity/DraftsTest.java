/*
 * Robolectric tests of drafts moving between VideoActivity and HomeActivity. The first test edits
 * a clip and leaves the editor so it saves the project as a draft. It then waits for the draft's
 * newest memento on disk, reopens the draft from the home grid, checks the rebuilt VideoProject
 * and deletes it. The second test writes two drafts by hand: it deletes the first one's clip and
 * overwrites a step file of the second with text. The home must drop the unreadable draft and
 * report the other as bad.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity.EditorTestSupport.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.BgColorImageRes;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.DraftBadDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import mobi.alriro.ffplayerlib.core.VideoPlayerBase;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.parts.FilterPart;
import mobi.alriro.ffplayerlib.parts.VideoPart;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drafts: the editor saves its project as a draft, the home lists, reopens and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DraftsTest {

    /**
     * Holds the test clips and the sticker image; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anEditedProjectLeftIsListedReopenedAndDeleted() throws Exception {
        File clip = ffmpeg(tmp.getRoot(), "clip.mp4", "color=c=green:s=160x120:r=10:d=2");
        VideoActivity editor = openEditor(clip);
        // The decoder class of the freshly opened clip, compared later with the one of the
        // reopened draft.
        Class<?> newSource = VideoActivity.videoProject.getVideoPart(0).getSource().getClass();
        // The current draft's folder under the draft root, kept to check the saved steps and the
        // deletion.
        File draftFolder = new File(ProjectDraftManager.getInstance().getDraftFolder(),
                ProjectDraftHolder.GetProjectDraft().getDraftName());

        // a filter from 0.2 s to 0.9 s, a sticker and a white background
        editor.getPlayView().createFilterPart(GPUFilterType.VIDEO_RGB, 200, 900);
        assertTrue(editor.addVideoSticker(stickerRes()) != null);
        BgColorImageRes white = new BgColorImageRes();
        white.setColor(Color.WHITE);
        editor.getPlayView().changeBackground(white);

        // back, and the exit dialog's leave: the home opens 1.1 s later
        editor.findViewById(R.id.btn_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_cancel).performClick();
        // The main looper moves on 100 ms at a time so the delayed home launch can run; the loop
        // ends once the editor finishes.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return editor.isFinishing();
        });
        // The intent the editor started is kept, and the home is built from it.
        Intent toHome = shadowOf(editor).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        // the draft's newest step holds the edits (written by a worker thread)
        waitFor(() -> {
            // The draft is opened from disk on each poll, so only saved steps count; one sticker
            // memento shows that the edits reached it.
            ProjectMemento now = ProjectDraft.OpenDraft(draftFolder.getPath()).getNowMemento();
            return now != null && now.getVideoStickerMementos().size() == 1;
        });

        // the home lists one draft, with its time
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        ViewPager pager = home.findViewById(R.id.view_pager);
        // There must be one page of drafts, and its grid must hold one cell.
        assertEquals(1, pager.getAdapter().getCount());
        RecyclerView grid = (RecyclerView) pager.getChildAt(0);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("00:01", ((TextView) grid.getChildAt(0).findViewById(R.id.draft_time_txt)).getText().toString());

        // open it: the editor plays the same parts
        grid.getChildAt(0).performClick();
        // Runs the tap's queued main-thread work before the edit button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(0).findViewById(R.id.btn_draft_edit).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // The reopened editor is built from the intent the home started.
        VideoActivity reopened = Robolectric.buildActivity(VideoActivity.class, open).setup().get();
        // Starting the player and waiting for frames shows that the draft's clip really decodes
        // and plays.
        startPlayer(reopened.getPlayView());
        waitFor(() -> reopened.getPlayView().getNowPartFrameNumber() > 5);
        // videoProject is static, so it now holds the project rebuilt from the draft.
        VideoProject project = VideoActivity.videoProject;
        assertEquals(1, project.getVideoPartCount());
        assertEquals(clip.getPath(), project.getVideoPart(0).getSource().getPath());
        // decoded as in the new project (a MediaCodec decoder gives no frame here)
        assertEquals(newSource, project.getVideoPart(0).getSource().getClass());
        assertEquals(1800, project.getTotalDuration());
        assertEquals(1, project.getFilterPartCount());
        FilterPart filter = project.getFilterPart(0);
        assertEquals(GPUFilterType.VIDEO_RGB, filter.getFilterType());
        // The filter keeps the 200 and 900 ms times set before leaving.
        assertEquals(200, filter.getStartTime());
        assertEquals(900, filter.getEndTime());
        // The sticker and the white background come back as well.
        assertEquals(1, reopened.getPlayView().getVideoStickerNum());
        assertEquals(Color.WHITE, ((BgColorImageRes) project.getBackground()).getColor());

        // delete it: the grid is empty and the folder gone
        grid.getChildAt(0).findViewById(R.id.btn_draft_del).performClick();
        // btn_exit_ok confirms the deletion in the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok).performClick();
        // The grid and the folder on disk must both be emptied at once, without a new start.
        assertEquals(0, grid.getAdapter().getItemCount());
        assertFalse(draftFolder.exists());
    }

    @Test
    public void aCorruptedDraftIsDroppedAndOneWhoseClipIsGoneIsReportedBad() throws Exception {
        File clip = ffmpeg(tmp.getRoot(), "gone.mp4", "color=c=blue:s=64x48:r=10:d=2");
        // The project is built directly on a player base, without an editor.
        VideoPlayerBase source = new VideoPlayerBase();
        source.openVideo(clip.getPath());
        VideoProject project = new VideoProject();
        project.addVideoPart(new VideoPart(source, 0, 18));
        ProjectDraft invalid = ProjectDraft.CreateNewDraft();
        // The draft gets one memento of the project, so it lists like a saved edit.
        invalid.pushMemento(project.buildProjectMemento());
        File invalidFolder = new File(ProjectDraftManager.getInstance().getDraftFolder(), invalid.getDraftName());
        // Deleting the clip after saving leaves this draft pointing at a file that no longer
        // exists.
        assertTrue(clip.delete());

        Thread.sleep(5);
        ProjectDraft corrupted = ProjectDraft.CreateNewDraft();
        corrupted.pushMemento(project.buildProjectMemento());
        File corruptedFolder = new File(ProjectDraftManager.getInstance().getDraftFolder(), corrupted.getDraftName());
        // Text written to the file 0001 in the second draft's folder leaves that draft unreadable
        // as a project.
        try (FileOutputStream out = new FileOutputStream(new File(corruptedFolder, "0001"))) {
            out.write("not a project".getBytes());
        }

        // the unreadable draft is removed; the other is listed
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertFalse(corruptedFolder.exists());
        RecyclerView grid = (RecyclerView) ((ViewPager) home.findViewById(R.id.view_pager)).getChildAt(0);
        assertEquals(1, grid.getAdapter().getItemCount());

        // a tap reports it bad instead of opening it; OK deletes it
        grid.getChildAt(0).performClick();
        // The bad draft gets a DraftBadDialog and starts no editor.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DraftBadDialog);
        assertNull(shadowOf(home).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok).performClick();
        assertEquals(0, grid.getAdapter().getItemCount());
        // OK removes the bad draft from the grid and its folder from disk.
        assertFalse(invalidFolder.exists());
    }

    /** An image sticker of a red 40x40 picture. */
    private ImgStickerRes stickerRes() throws Exception {
        // A red 40x40 PNG in the temp folder, read from the CACHE location by its path and shown
        // 40 wide.
        File png = tmp.newFile("sticker.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImgStickerRes res = new ImgStickerRes();
        res.setContext(RuntimeEnvironment.getApplication());
        res.setImageType(WBRes.LocationType.CACHE);
        res.setImageFileName(png.getPath());
        res.setShowWidth(40);
        return res;
    }
}
