/*
 * Tests ShareActivity's save of a project built as the editor builds it. The @Before method
 * installs encoders through ShadowMediaCodec: the video one passes each full frame through, and
 * the audio one only counts bytes. TrackMuxer records each video track's bit rate. startSaving
 * puts a project from project() into ShareActivity.videoProject, and the written file is then read
 * back as raw NV12 frames with the red, blue and differingLuma helpers. The gate latch lets the
 * cancel test hold the first frame until the dialog is confirmed. The fallback tests run
 * VideoRecorder2 directly.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import mobi.alriro.ffplayerlib.core.AudioPlayer;
import mobi.alriro.ffplayerlib.core.BitmapHolder;
import mobi.alriro.ffplayerlib.core.FrameSize;
import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.core.RecordListener;
import mobi.alriro.ffplayerlib.core.VideoPlayerBase;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoRecorder2;
import mobi.alriro.ffplayerlib.parts.AudioPart;
import mobi.alriro.ffplayerlib.parts.VideoPart;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's MediaCodec here passes each 640x480 NV12 frame through as one sample and its
 * MediaMuxer writes the samples one after the other, so the file is a row of whole frames. The
 * audio encoder only counts the PCM bytes it is given and writes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShareActivityTest.TrackMuxer.class)
public class ShareActivityTest {
    // DPI_480 on 4:3 clips gives a 640x480 canvas
    static final int W = 640, H = 480, FRAME = W * H * 3 / 2;
    // two 6-frame clips, each played from frame 0 to 4
    static final int FRAMES = 8;

    /**
     * The lavfi clips and the files saved by the fallback tests live here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Counts full-frame input buffers; the cancel test reads it to see that encoding started and
     * that it stopped early.
     */
    final AtomicInteger framesEncoded = new AtomicInteger();
    final AtomicInteger audioBytes = new AtomicInteger();
    /**
     * With a count of 0, await returns at once, so frames are not held unless a test installs a
     * latch of 1 before saving.
     */
    CountDownLatch gate = new CountDownLatch(0);

    @Before
    public void codecs() {
        // bitRates is static, so it is emptied to keep one test's tracks out of the next.
        TrackMuxer.bitRates.clear();
        // Input and output buffers are both one frame, FRAME = 640 × 480 × 3 / 2 = 460800 bytes.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(FRAME, FRAME, (in, out) -> {
            // Only the first full frame waits on gate, for up to 10 s; getAndIncrement still
            // counts every full frame.
            if (in.remaining() == FRAME && framesEncoded.getAndIncrement() == 0) {
                try {
                    gate.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            // The frame is copied unchanged, which makes the saved file a row of raw frames.
            out.put(in);
        }));
        // Nothing is put into out, so audio adds no bytes to the file.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096,
                (in, out) -> audioBytes.addAndGet(in.remaining())));
    }

    @Test
    public void savesTheProjectThenPlaysAndSharesTheFile() throws Exception {
        ShareActivity activity = startSaving();
        View content = activity.findViewById(R.id.share_content_layout);
        // The share layout appears only after the save has finished.
        waitFor(() -> content.getVisibility() == View.VISIBLE);

        File saved = new File(ShareActivity.videoProject.getSaveVideoPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), PlayerSettings.appName), saved.getParentFile());
        // The name is video_, four digits, five groups of an underscore and two digits, then .mp4.
        assertTrue(saved.getName().matches("video_\\d{4}(_\\d\\d){5}\\.mp4"));
        byte[] file = Files.readAllBytes(saved.toPath());
        // 8 frames × 460800 bytes = 3686400 bytes.
        assertEquals(FRAMES * FRAME, file.length);
        // the save button's quality level: pixels times 10
        assertEquals(W * H * 10, TrackMuxer.bitRates.get(0).intValue());
        // the watermark is drawn over the bottom right corner of every frame
        assertTrue(differingLuma(file, 0, W / 2, H / 2) > 100);
        // More than 100 luma samples in the bottom right quarter differ from the top left one, in
        // both the first and the last frame.
        assertTrue(differingLuma(file, FRAMES - 1, W / 2, H / 2) > 100);

        assertEquals("100.00%", ((TextView) activity.findViewById(R.id.save_progress_text)).getText().toString());
        // The text uses a full-width colon, exactly as the activity writes it.
        assertEquals("Save to ：" + saved.getPath(), ((TextView) activity.findViewById(R.id.txt_save_done)).getText().toString());
        assertEquals(activity.getString(R.string.save_dones), ShadowToast.getTextOfLatestToast());
        ContentResolver resolver = activity.getContentResolver();
        // The save inserts a row for the file into the content resolver, with its path in DATA.
        assertEquals(saved.getPath(), shadowOf(resolver).getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Video.Media.DATA));

        Uri uri = FileProvider.getUriForFile(activity, SysConfig.FILE_PROVIDER, saved);
        activity.findViewById(R.id.video_save_done_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(uri, play.getData());

        // Each button is paired with the package its share intent must target; "more" targets
        // none, leaving the choice to the system.
        int[] buttons = {R.id.btn_share_youtube, R.id.btn_share_ins, R.id.btn_share_whatsapp, R.id.btn_share_messager, R.id.btn_share_more};
        String[] apps = {"com.google.android.youtube", "com.instagram.android", "com.whatsapp", "com.facebook.orca", null};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent share = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(apps[i], share.getPackage());
            assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        }
    }

    @Test
    public void cancelStopsTheEncoderDeletesTheFileAndReturnsToTheEditor() throws Exception {
        // The latch of 1 must be set before startSaving, since encoding begins during setup.
        gate = new CountDownLatch(1);
        ShareActivity activity = startSaving();
        // the encoder holds the first frame until the user has confirmed
        waitFor(() -> framesEncoded.get() > 0);
        File saved = new File(ShareActivity.videoProject.getSaveVideoPath());
        // The back button asks for confirmation; OK is found by its text in the dialog's views.
        activity.findViewById(R.id.gallery_bark).performClick();
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.dialog_ok)));
        // Releasing the gate lets the held frame through after the cancel, so the encoder stops
        // mid-file.
        gate.countDown();

        waitFor(() -> !saved.exists());
        // Fewer than 8 frames reached the encoder.
        assertTrue(framesEncoded.get() < FRAMES);
        // Advancing the looper clock by 3 s runs the delayed posts that finish the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
        assertEquals(VideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.share_content_layout).getVisibility());
        // A cancel shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEncoderThatRefusesTheFormatEndsInSaveFailed() throws Exception {
        // the phone's H.264 encoder rejects the format, so neither recorder can start
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(FRAME, FRAME, new ShadowMediaCodec.CodecConfig.Codec() {
            public void process(ByteBuffer in, ByteBuffer out) {
            }

            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                throw new IllegalArgumentException("unsupported format");
            }
        }));
        ShareActivity activity = startSaving();
        // The failure toast is posted after the recorders fail, so the test waits for it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(activity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        for (int id : new int[] {R.id.save_progress_widget, R.id.save_progress_text, R.id.process_text}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.share_content_layout).getVisibility());
    }

    /** On a 1200 px wide screen the quality dialog offers 720p and 1080p, with 720p chosen. */
    @Test
    @Config(qualifiers = "w400dp-h800dp-xxhdpi")
    public void qualityDialogOnALargeScreenSavesAt720p() throws Exception {
        // xxhdpi at 400 dp wide is 1200 px, which is why the dialog offers 720p and 1080p.
        VideoActivity editor = EditorTestSupport.openEditor(clip("red.mp4", "color=c=red:s=64x48:r=10:d=0.6"));
        editor.findViewById(R.id.btn_share).performClick();
        // 0.63 of the way from 100000 to 720p's 4000000
        assertEquals(2557000, VideoActivity.videoProject.getExportQuality());

        ShadowDialog.getLatestDialog().findViewById(R.id.rl_share_save).performClick();
        assertEquals(ShareActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // The rl_share_save button saves at the selected resolution, 720p.
        assertEquals(FrameSize.DPI_720, ShareActivity.videoProject.getResolution());
    }

    @Test
    public void fallbackRecorderWritesTheClipsInOrderWithSoundAsLongAsThePicture() throws Exception {
        // Each 6-frame clip plays frames 0 to 4, giving 4 frames per part and 8 in the file.
        byte[] file = recordWithFallback(project());
        assertEquals(FRAMES * FRAME, file.length);
        // red has a high V and a low U, blue the other way round
        for (int k = 0; k < FRAMES; k++) {
            // Frames 0 to 3 come from the red clip and 4 to 7 from the blue one.
            assertEquals("frame " + k, k < FRAMES / 2, red(file, k, W / 2, H / 2));
            assertEquals("frame " + k, k >= FRAMES / 2, blue(file, k, W / 2, H / 2));
        }
        // 16-bit mono at 44100 Hz: the sound of each part stops short of the part's 400 ms
        double seconds = audioBytes.get() / 2 / 44100.0;
        assertTrue(String.valueOf(seconds), seconds > 0.5 && seconds <= FRAMES * 0.1);
    }

    @Test
    public void fallbackRecorderTurnsOnePartAndMirrorsAndFlipsTheOther() throws Exception {
        // Red 64x48 with its top left 32x24 quarter filled blue.
        String blueTopLeft = "color=c=red:s=64x48:r=10:d=0.6,drawbox=w=32:h=24:c=blue:t=fill";
        VideoProject project = project(blueTopLeft, blueTopLeft);
        project.getVideoPart(0).setRotate(180);
        project.getVideoPart(1).setMirror(true);
        project.getVideoPart(1).setFlip(true);
        byte[] file = recordWithFallback(project);
        // either way the blue quarter ends at the bottom right
        for (int k = 0; k < FRAMES; k++) {
            assertTrue("frame " + k, blue(file, k, W * 3 / 4, H * 3 / 4));
            // The other two quarters stay red, which shows that the frame was turned rather than
            // only blended.
            assertTrue("frame " + k, red(file, k, W / 4, H * 3 / 4) && red(file, k, W * 3 / 4, H / 4));
        }
    }

    @Test
    public void fallbackRecorderTakesMusicThatStartsTheVideo() throws Exception {
        VideoProject project = project();
        AudioPlayer music = new AudioPlayer();
        // clip with a null video writes the 0.6 s tone alone.
        music.openAudio(clip("tone.m4a", null).getPath());
        // The AudioPart spans 0 to 1000 ms, and setRange narrows the music to 0 to 800 ms, the
        // video's length.
        MusicPart musicPart = new MusicPart(new AudioPart(music, 0, 1000));
        musicPart.setRange(0, 800);
        project.getMusicParts().add(musicPart);
        assertEquals(FRAMES * FRAME, recordWithFallback(project).length);
    }

    /** Records the project with VideoRecorder2, as ShareActivity does when the encoder fails; returns the file. */
    private static byte[] recordWithFallback(VideoProject project) throws Exception {
        // A one-element array lets the anonymous listener set the flag.
        boolean[] saved = {false};
        new VideoRecorder2(project).startRecord(new RecordListener() {
            public void start() {
            }

            public void stop() {
                saved[0] = true;
            }

            public void onError() {
            }

            public void codingProgress(int progress) {
            }
        });
        // stop sets the flag only when the recorder has finished; this class's waitFor idles the
        // looper for the posts it needs.
        waitFor(() -> saved[0]);
        return Files.readAllBytes(new File(project.getSaveVideoPath()).toPath());
    }

    /** The chroma of the pixel at x, y of a frame: red has a high V and a low U, blue the other way round. */
    private static boolean red(byte[] file, int frame, int x, int y) {
        // In NV12 the W × H luma bytes come first, then interleaved U,V pairs, one row of W bytes
        // for each two pixel rows. For frame 0 at (320, 240): 307200 + 120 × 640 + 320 = 384320 is
        // U, and the byte after it is V.
        int uv = frame * FRAME + W * H + y / 2 * W + x / 2 * 2;
        return (file[uv + 1] & 0xff) > 200 && (file[uv] & 0xff) < 128;
    }

    private static boolean blue(byte[] file, int frame, int x, int y) {
        int uv = frame * FRAME + W * H + y / 2 * W + x / 2 * 2;
        return (file[uv] & 0xff) > 200 && (file[uv + 1] & 0xff) < 128;
    }

    /** Robolectric's MediaMuxer, which also keeps the bit rate of each video track added. */
    @Implements(MediaMuxer.class)
    public static class TrackMuxer extends ShadowMediaMuxer {
        static final List<Integer> bitRates = new ArrayList<>();

        @Implementation
        protected static int nativeAddTrack(long nativeObject, String[] keys, Object[] values) {
            List<String> names = Arrays.asList(keys);
            // The MIME value is found by its key's index; only video tracks record a bit rate.
            if (values[names.indexOf(MediaFormat.KEY_MIME)].toString().startsWith("video/")) {
                bitRates.add((Integer) values[names.indexOf(MediaFormat.KEY_BIT_RATE)]);
            }
            // The track is then added as Robolectric's own muxer adds it.
            return ShadowMediaMuxer.nativeAddTrack(nativeObject, keys, values);
        }
    }

    /** Starts ShareActivity as the editor's save button does, with a project built as the editor builds it. */
    private ShareActivity startSaving() throws Exception {
        // ShareActivity takes its project from this static field, not from the intent.
        ShareActivity.videoProject = project();
        Intent intent = new Intent().putExtra(ShareActivity.SHARE_KEY, ShareActivity.VIDEO);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private VideoProject project() throws Exception {
        return project("color=c=red:s=64x48:r=10:d=0.6", "color=c=blue:s=64x48:r=10:d=0.6");
    }

    /** A part for each lavfi video, 0.6 s at 10 fps, 64x48. */
    private VideoProject project(String... videos) throws Exception {
        VideoProject project = new VideoProject();
        for (int i = 0; i < videos.length; i++) {
            VideoPlayerBase source = new VideoPlayerBase();
            source.openVideo(clip("clip" + i + ".mp4", videos[i]).getPath());
            // A part ends at frame count − 2, so a 6-frame clip plays frames 0 to 4.
            project.addVideoPart(new VideoPart(source, 0, source.getFrameCount() - 2));
        }
        // The canvas takes the first clip's aspect ratio, 64x48 = 4:3, which DPI_480 turns into
        // 640x480.
        project.setVideoScale(project.getVideoPart(0).getSource().getAspectRatio());
        project.setBackground(new BlurBackgroundRes());
        BitmapHolder watermark = new BitmapHolder();
        // The watermark image is loaded from the app's assets and drawn by the canvas style.
        watermark.loadBitmap(RuntimeEnvironment.getApplication().getResources(), "watermark/img_watermark.png");
        project.setCanvasStyle(watermark);
        // the quality dialog's 480p button, then the save button's level
        project.setResolution(FrameSize.DPI_480);
        project.setExportQuality(10);
        return project;
    }

    /** The lavfi video with 0.6 s of a tone, or the tone alone when video is null. */
    private File clip(String name, String video) throws Exception {
        File out = new File(tmp.getRoot(), name);
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        if (video != null) {
            command.addAll(Arrays.asList("-f", "lavfi", "-i", video));
        }
        // The tone is always an input. With a video, -shortest cuts the file to the shorter
        // stream, and -q:v 2 keeps the colours close to the source.
        command.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=d=0.6", "-c:v", "mpeg4", "-q:v", "2", "-shortest", out.getPath()));
        Process ffmpeg = new ProcessBuilder(command).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        return out;
    }

    /** Luma samples of the frame, right of x and below y, that differ from its top left corner. */
    private static int differingLuma(byte[] file, int frame, int x, int y) {
        // Each luma byte is compared with the frame's first byte, its top left sample.
        int count = 0;
        for (int r = y; r < H; r++) {
            for (int c = x; c < W; c++) {
                if (file[frame * FRAME + r * W + c] != file[frame * FRAME]) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Searches depth first for a TextView whose text equals text, clicks the first one found, and
     * returns the click's result; it returns false when none is found.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The encoders work on threads of their own and post back to the main looper, some after delays. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 1000 rounds, each of 10 ms real sleep and 50 ms of looper time, so delayed posts
        // also run.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.call());
    }
}
