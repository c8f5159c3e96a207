package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoGrabberTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs Debian's ffmpeg with the given arguments, writing the named file in the temp folder. */
    static File ffmpeg(File dir, String name, String... args) throws Exception {
        File out = new File(dir, name);
        String[] cmd = new String[args.length + 5];
        cmd[0] = "ffmpeg";
        cmd[1] = "-v";
        cmd[2] = "error";
        cmd[3] = "-y";
        System.arraycopy(args, 0, cmd, 4, args.length);
        cmd[cmd.length - 1] = out.getPath();
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return out;
    }

    @Test
    public void reportsTheClipAndReadsTheFrameSoughtTo() throws Exception {
        // 2 s at 10 fps, 64x48, grey frames whose luma is 16 + 10 * frame index; keyframes only
        // every 8 frames (none on the luma jumps), B-frames between
        File plain = ffmpeg(tmp.getRoot(), "plain.mp4", "-f", "lavfi", "-i",
                "color=s=64x48:r=10:d=2,geq=lum=16+10*N:cb=128:cr=128",
                "-c:v", "mpeg4", "-q:v", "2", "-g", "8", "-bf", "2", "-sc_threshold", "1000000000");
        // FFmpeg 5.1 takes the rotate tag as counter-clockwise degrees: 270 stores the display
        // matrix of an upright portrait phone clip, which is shown turned 90 degrees clockwise
        File clip = ffmpeg(tmp.getRoot(), "clip.mp4", "-i", plain.getPath(), "-c", "copy",
                "-metadata:s:v:0", "rotate=270");
        VideoGrabber grabber = new VideoGrabber(clip.getPath());
        grabber.restart();
        assertEquals(64, grabber.getImageWidth());
        assertEquals(48, grabber.getImageHeight());
        assertEquals(20, grabber.getLengthInFrames());
        assertEquals(2000, grabber.getLengthInTime());
        assertEquals(10.0, grabber.getFrameRate(), 0.01);
        assertEquals(90, grabber.getVideoRotate());

        grabber.setFrameNumber(13);
        byte[][] yuv = {new byte[64 * 48], new byte[32 * 24], new byte[32 * 24]};
        grabber.readFrameYUV(yuv);
        assertEquals(16 + 130, yuv[0][24 * 64 + 32] & 0xff, 3);
        assertEquals(128, yuv[1][12 * 32 + 16] & 0xff, 3);

        // back before the keyframe of frame 13; this read is RGB565, so the grey level is
        // (Y - 16) * 255 / 219 in each channel: frame 5 gives 58, green's 6 bits 14
        grabber.setFrameNumber(5);
        byte[] rgb = new byte[64 * 48 * 2];
        grabber.readFrameToArray(rgb);
        int i = (24 * 64 + 32) * 2;
        int pixel = (rgb[i] & 0xff) | (rgb[i + 1] & 0xff) << 8;
        assertEquals(14, (pixel >> 5) & 0x3f, 1);
        assertEquals(7, pixel >> 11, 1);
        grabber.release();
    }

    @Test
    public void fileThatIsNotAVideoHasNoFrames() throws Exception {
        File text = tmp.newFile("notes.mp4");
        Files.write(text.toPath(), "not a video".getBytes("UTF-8"));
        VideoGrabber grabber = new VideoGrabber(text.getPath());
        grabber.restart();
        // VideoPlayerBase then counts 0 frames and reads none
        assertEquals(0, grabber.getLengthInFrames());
        assertEquals(0, grabber.getImageWidth());
        byte[][] yuv = {new byte[16], new byte[4], new byte[4]};
        grabber.readFrameYUV(yuv);
        assertArrayEquals(new byte[16], yuv[0]);
        grabber.release();
    }
}
