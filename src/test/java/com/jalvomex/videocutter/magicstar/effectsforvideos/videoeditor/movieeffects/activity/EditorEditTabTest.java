/*
 * Robolectric tests that drive the editor's edit tab with real clicks and synthetic touches, then
 * read the results from the static VideoActivity.videoProject. Before each test the editor opens
 * on a generated 160x120 clip at 10 fps, and the edit tab is clicked open. The click helper idles
 * the looper after every click, so posted UI work has finished before any assertion runs. The drag
 * helper draws the trim control first and then sends down, move and up events at fractions of the
 * thumbnail strip. The background helper scrolls the list to an item before tapping it.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity.EditorTestSupport.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.BgColorImageRes;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.BgTileImageRes;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters.PreviewAllPartAdapter;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.parts.VideoPart;
import mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The editor's edit tab on a 4:3 clip of 2 s at 10 fps (frames 0..18): trim, direction, canvas
 * ratio, background and mute, as the user clicks them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorEditTabTest {

    /**
     * Gives each test a fresh folder for the generated clip, deleted when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private VideoActivity editor;
    /**
     * Taken from the static field once the editor has opened; every assertion reads the edit tab's
     * changes through this reference.
     */
    private VideoProject project;

    @Before
    public void openEditTab() throws Exception {
        // 160x120 is the 4:3 ratio that the ratio test expects back from the original-ratio
        // button.
        editor = openEditor(ffmpeg(tmp.getRoot(), "grid.mp4", "testsrc=s=160x120:r=10:d=2"));
        project = VideoActivity.videoProject;
        // Opens the edit tab first so that its buttons exist and respond to the clicks below.
        editor.findViewById(R.id.btn_edit).performClick();
    }

    @Test
    public void trimKeepsTheRangeBetweenTheHandlesOnOkAndCancelLeavesIt() throws Exception {
        click(R.id.btn_trim_cut);
        // Moves the start handle from the strip's left edge 30% to the right; the next line moves
        // the end handle from the right edge 20% to the left.
        drag(0, 0.3f);
        drag(1, -0.2f);
        click(R.id.use_cut_ok);
        // 1.8 s on the strip: the start near 0.55 s, the end near 1.44 s
        VideoPart part = project.getVideoPart(0);
        // With 18 frames across the strip, 0.3 × 18 = 5.4 and 0.8 × 18 = 14.4, and both land on
        // the frame below.
        assertEquals(5, part.getStartFrame());
        assertEquals(14, part.getEndFrame());

        click(R.id.btn_trim_cut);
        // Grabs the start handle where it now sits (frame 5 of 18), so the cancel below has a real
        // move to discard.
        drag(5 / 18f, 0.2f);
        click(R.id.use_cut_cancel);
        assertEquals(5, part.getStartFrame());
        assertEquals(14, part.getEndFrame());

        // the range dragged by its middle (at 0.95 s) far to the right stops at the video's end,
        // still 0.9 s long
        click(R.id.btn_trim_cut);
        // The middle of 5..14 is 9.5. Moving it by half the strip (+9 frames) would give
        // 14.5..23.5, so the range is clamped at frame 18 and keeps its 9-frame length.
        drag(9.5f / 18, 0.5f);
        click(R.id.use_cut_ok);
        assertEquals(18, part.getEndFrame());
        assertEquals(9, part.getStartFrame());
    }

    @Test
    public void directionTurnsMirrorsAndFlipsTheFirstClip() throws Exception {
        click(R.id.btn_trim_direction);
        // Two right turns and one left turn leave a net quarter turn. Mirror and flip are each
        // pressed once, so both end up set.
        click(R.id.btn_direction_right);
        click(R.id.btn_direction_right);
        click(R.id.btn_direction_left);
        click(R.id.btn_direction_mirror);
        click(R.id.btn_direction_flip);
        click(R.id.use_cut_ok);
        VideoPart part = project.getVideoPart(0);
        assertEquals(90, part.getRotate());
        assertTrue(part.isMirror());
        assertTrue(part.isFlip());
        // the canvas follows the single clip: a quarter turn makes 4:3 into 3:4
        assertEquals(3f / 4, project.getVideoScale(), 0.001);
    }

    @Test
    public void ratioButtonsSetTheCanvasRatio() throws Exception {
        click(R.id.btn_trim_scale);
        click(R.id.btn_canvas_11);
        assertEquals(1f, project.getVideoScale(), 0.001);
        click(R.id.btn_canvas_45);
        assertEquals(0.8f, project.getVideoScale(), 0.001);
        click(R.id.btn_canvas_169);
        assertEquals(16f / 9, project.getVideoScale(), 0.001);
        click(R.id.btn_canvas_916);
        assertEquals(9f / 16, project.getVideoScale(), 0.001);
        click(R.id.btn_canvas_ori);
        assertEquals(4f / 3, project.getVideoScale(), 0.001);
        click(R.id.btn_canvas_169);
        // Cancel discards the 16:9 choice and keeps the 4:3 that held when the panel opened.
        click(R.id.use_cut_cancel);
        assertEquals(4f / 3, project.getVideoScale(), 0.001);
    }

    @Test
    public void backgroundPicksWhiteBlackGradientTileAndCancelGoesBackToBlur() throws Exception {
        click(R.id.btn_trim_bg);
        RecyclerView list = editor.findViewById(R.id.bg_recyclerview);
        // The positions depend on the list's order: 1 white, 2 black, 3 a tile, 8 a gradient
        // shader.
        pickBg(list, 1);
        assertEquals(Color.WHITE, ((BgColorImageRes) project.getBackground()).getColor());
        pickBg(list, 2);
        assertEquals(Color.BLACK, ((BgColorImageRes) project.getBackground()).getColor());
        pickBg(list, 3);
        assertTrue(project.getBackground() instanceof BgTileImageRes);
        pickBg(list, 8);
        assertTrue(project.getBackground() instanceof BgShaderColorImageRes);
        click(R.id.use_cut_cancel);
        assertTrue(project.getBackground() instanceof BlurBackgroundRes);
    }

    @Test
    public void muteSilencesTheVideoAndUnmuteRestoresIt() throws Exception {
        // Each press toggles the volume between exactly 0 and 1, so the delta is 0.
        click(R.id.btn_trim_mute);
        assertEquals(0f, project.getVideoVolume(), 0);
        click(R.id.btn_trim_mute);
        assertEquals(1f, project.getVideoVolume(), 0);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void eachLabelFitsOnOneLineOnA360dpWideScreen() throws Exception {
        // Lets the pending layout run, so the line counts reflect the measured 360dp width.
        sleepIdling(0);
        for (int id : new int[] {R.id.text_crop_cut, R.id.text_crop_dire, R.id.text_crop_scale, R.id.text_crop_bg, R.id.text_crop_mute}) {
            TextView label = editor.findViewById(id);
            // The label's text is the failure message, so a failure names the label that wrapped.
            assertEquals(label.getText().toString(), 1, label.getLineCount());
        }
    }

    /**
     * Drags a trim handle from a fraction of the strip by another (the handle's hit box starts
     * 1 dp right of its time and is 10 dp wide; the middle one's spans 1 to 7 dp right of the
     * range's middle). The strip is the thumbnails' width, a few px short of the control's.
     */
    private void drag(float from, float by) throws Exception {
        View control = editor.findViewById(R.id.time_fx_control_view);
        RecyclerView thumbs = ((View) control.getParent()).findViewById(R.id.recycler_view);
        // Uses the thumbnails' width rather than the control's, because the handles are placed
        // along the strip.
        int strip = ((PreviewAllPartAdapter) thumbs.getAdapter()).getShowPartWidth();
        // the screen draws the handles (their hit boxes are set while drawing)
        control.draw(new Canvas(Bitmap.createBitmap(control.getWidth(), control.getHeight(), Bitmap.Config.ARGB_8888)));
        // An offset of 5 dp falls inside both hit boxes: the end handles' box spans 1–11 dp and
        // the middle one's spans 1–7 dp.
        float x = from * strip + 5 * editor.getResources().getDisplayMetrics().density;
        float y = control.getHeight() / 2f;
        touch(control, MotionEvent.ACTION_DOWN, x, y);
        // The move and the up both land at the same place, so the release happens where the drag
        // ended.
        touch(control, MotionEvent.ACTION_MOVE, x + by * strip, y);
        touch(control, MotionEvent.ACTION_UP, x + by * strip, y);
    }

    private void click(int id) throws Exception {
        editor.findViewById(id).performClick();
        sleepIdling(0);
    }

    private void pickBg(RecyclerView list, int position) throws Exception {
        // A holder exists only for bound positions, so the test scrolls and idles first; otherwise
        // findViewHolderForAdapterPosition would return null.
        list.scrollToPosition(position);
        sleepIdling(0);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.icon_img).performClick();
    }
}
