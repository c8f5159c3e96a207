package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.view.VideoPlayView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mobi.alriro.ffplayerlib.core.MediaClip;
import mobi.alriro.ffplayerlib.player.OESPlayView;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;

import org.robolectric.Robolectric;

/**
 * Clips made with Debian's ffmpeg, and an editor opened on them as GalleryActivity opens it.
 */
public class EditorTestSupport {

    /** A clip of the lavfi source (e.g. "color=c=red:s=160x120:r=10:d=2"), written in dir. */
    public static File ffmpeg(File dir, String name, String source) throws Exception {
        File out = new File(dir, name);
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source,
                "-c:v", "mpeg4", out.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        return out;
    }

    /**
     * The editor on a new project of the clips, loaded and playing.
     */
    public static VideoActivity openEditor(File... clips) throws Exception {
        List<MediaClip> list = new ArrayList<>();
        for (File clip : clips) {
            MediaClip mediaClip = new MediaClip();
            mediaClip.setPath(clip.getPath());
            list.add(mediaClip);
        }
        GalleryActivity.OutVideoInfoList = list;
        VideoActivity.videoProject = null;
        Intent open = new Intent().putExtra(VideoActivity.PROJECT_TYPE_KEY, VideoActivity.PROJECT_FROM_NEW);
        VideoActivity editor = Robolectric.buildActivity(VideoActivity.class, open).setup().get();
        startPlayer(editor.getPlayView());
        return editor;
    }

    /**
     * The player waits for the renderer's SurfaceTexture, made on the first draw. Under
     * Robolectric the GL view's thread never gets a window surface: this draws as that thread
     * would (the GL calls run and draw nothing) until the player has opened its first part.
     */
    public static void startPlayer(VideoPlayView playView) throws Exception {
        GPUImageRenderer renderer = ((OESPlayView) playView.findViewById(R.id.oes_play_view)).mGPUImage.getRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 240);
        waitFor(() -> {
            renderer.onDrawFrame(null);
            return playView.getNowPart() != null;
        });
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Waits up to 5 s for done, running the main looper: the player's own thread posts to it.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            sleepIdling(10);
        }
        assertTrue(done.call());
    }

    /**
     * The value once the player has stopped changing it.
     */
    public static int settle(Callable<Integer> value) throws Exception {
        int last;
        int now = value.call();
        do {
            last = now;
            sleepIdling(200);
            now = value.call();
        } while (now != last);
        return now;
    }

    public static void sleepIdling(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
