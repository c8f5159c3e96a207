/*
 * Sets the player settings by hand, builds a project from a generated clip and its effects, and
 * saves its memento into a new draft. It then reads the memento back from the draft into a fresh
 * project and compares clips, effect parts, the touch animation, the sticker and project settings
 * one by one. The comparisons cover values that only survive if the memento carries them. These
 * include the frame ranges, the brightness progress, the flicker part's item list, the touch count
 * and the sticker matrix.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.parts.FilterManager;
import mobi.alriro.ffplayerlib.parts.FilterPart;
import mobi.alriro.ffplayerlib.parts.VideoPart;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.HeartAnimPart;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;

/**
 * A project saved to a draft (its memento written with Java serialization) and restored into a
 * new project gives back its clips, effects, touch animations, stickers and settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoProjectMementoTest {

    /**
     * Holds the generated clip and sticker image.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void projectComesBackFromItsDraft() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The plain Application in @Config skips the app's own start-up, so the fields it would
        // fill are set here before any part is built.
        PlayerSettings.context = context;
        PlayerSettings.appName = "drafts-test";
        // Three seconds at 10 fps gives 30 frames, made by the system ffmpeg.
        File clip = VideoGrabberTest.ffmpeg(tmp.getRoot(), "clip.mp4", "-f", "lavfi", "-i",
                "color=s=64x48:r=10:d=3", "-c:v", "mpeg4");
        File image = tmp.newFile("sticker.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 20x10 picture, so the restored sticker's width can be checked against 20.
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        VideoProject project = new VideoProject();
        // Both clips read from this one opened source.
        VideoPlayerBase source = new VideoPlayerBase();
        source.openVideo(clip.getPath());
        // The first clip covers frames 0 to 9, mirrored, with brightness progress 700.
        VideoPart first = new VideoPart(source, 0, 9);
        first.setMirror(true);
        first.getFilters().setFilterType(GPUFilterType.VIDEO_RGB).setBrightnessProgress(700);
        // The second clip skips frames 10 and 11, runs to 27, and is played at double speed and
        // turned 90 degrees.
        VideoPart second = new VideoPart(source, 12, 27);
        second.setPlaySpeed(2f);
        second.setRotate(90);
        project.addVideoPart(first);
        project.addVideoPart(second);
        project.setVideoScale(1f);
        project.setCanvasScaleFollowVideo(false);
        project.setBgMirrorFlag(true);
        project.setVideoVolume(0.5f);
        project.setBackground(new BlurBackgroundRes());

        FilterManager manager = new FilterManager(project, context);
        // A plain filter part for the first second; VIDEO_BIG1 makes a flicker part for the next.
        manager.addPart(GPUFilterType.VIDEO_RGB, 0, 999);
        manager.addPart(GPUFilterType.VIDEO_BIG1, 1000, 1999);

        // Starts at 500 ms, which is checked after the restore.
        HeartAnimPart heart = new HeartAnimPart(context, 500);
        heart.setDuration(600);
        heart.setCanvasWidth(640);
        heart.setCanvasHeight(360);
        // Two touches, so the restored animation's memento must list two.
        heart.touch(100, 200, 500);
        heart.touch(120, 210, 540);
        project.getTouchAnimParts().add(heart);

        TouchVideoSticker sticker = new TouchVideoSticker(context);
        sticker.setImageType(WBRes.LocationType.CACHE);
        sticker.setSrcFilePath(image.getPath());
        sticker.setStartTime(300);
        sticker.setEndTime(1300);
        StickerShowState state = new StickerShowState();
        state.startTime = 300;
        state.first = true;
        state.matrix = new Matrix();
        // Scale 0.5, then move by (40, 30); the restored matrix must match all nine values
        // exactly.
        state.matrix.setScale(0.5f, 0.5f);
        state.matrix.postTranslate(40, 30);
        sticker.addStickerLocat(state);
        project.getVideoStickers().add(sticker);

        ProjectDraft draft = ProjectDraft.CreateNewDraft();
        // The draft keeps the pushed memento as its current one, which restoreFromMemento reads
        // into a project built from scratch.
        draft.pushMemento(project.buildProjectMemento());
        VideoProject restored = new VideoProject();
        restored.restoreFromMemento(draft.getNowMemento());

        assertEquals(2, restored.getVideoPartCount());
        VideoPart part = restored.getVideoPart(0);
        assertEquals(clip.getPath(), part.getSource().getPath());
        assertEquals(9, part.getEndFrame());
        assertTrue(part.isMirror());
        assertEquals(GPUFilterType.VIDEO_RGB, part.getFilters().toMemento().getFilterType());
        assertEquals(700, part.getFilters().toMemento().getBrightnessProgress());
        part = restored.getVideoPart(1);
        assertEquals(12, part.getStartFrame());
        assertEquals(27, part.getEndFrame());
        assertEquals(2f, part.getPlaySpeed(), 0);
        assertEquals(90, part.getRotate());
        // Equal totals show the restored clips keep both their frame ranges and speeds.
        assertEquals(project.getTotalDuration(), restored.getTotalDuration());

        assertEquals(2, restored.getFilterPartCount());
        assertEquals(GPUFilterType.VIDEO_RGB, restored.getFilterPart(0).getFilterType());
        FilterPart flicker = restored.getFilterPart(1);
        assertTrue(flicker instanceof MultipleFilterPart);
        assertEquals(1000, flicker.getStartTime());
        assertEquals(1999, flicker.getEndTime());
        // the flicker list comes back too: 120 ms of VIDEO_BIG1, then 50 of none
        flicker.onTimeChanged(1000);
        // From the part start at 1000, 1130 is 130 ms in, which falls in the 50 ms gap from 120 to
        // 170, so no filter shows.
        flicker.onTimeChanged(1130);
        assertEquals(GPUFilterType.NOFILTER, flicker.getFilterType());

        AbsTouchAnimPart anim = restored.getTouchAnimParts().get(0);
        assertTrue(anim instanceof HeartAnimPart);
        assertEquals(500, anim.getStartTime());
        assertEquals(2, anim.createMemento().getTouchDataList().size());

        // The sticker list is read back through its general type, so the cast checks the concrete
        // class survived.
        TouchVideoSticker back = (TouchVideoSticker) restored.getVideoStickers().get(0);
        assertEquals(1300, back.getEndTime());
        assertEquals(20, back.getWidth());
        float[] saved = new float[9];
        float[] read = new float[9];
        state.matrix.getValues(saved);
        back.getFirstStickerLocation().matrix.getValues(read);
        assertArrayEquals(saved, read, 0);

        assertTrue(restored.getBackground() instanceof BlurBackgroundRes);
        assertEquals(1f, restored.getVideoScale(), 0);
        assertEquals(0.5f, restored.getVideoVolume(), 0);
        assertTrue(restored.isBgMirrorFlag());
        // The flag was saved as false, so the restored value must be false too.
        assertTrue(!restored.isCanvasScaleFollowVideo());
    }
}
