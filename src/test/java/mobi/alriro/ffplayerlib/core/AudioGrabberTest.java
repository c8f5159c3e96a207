package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioGrabberTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Reads 1024-sample chunks the way the players do, until the grabber's flag ends the stream. */
    private static short[] readAll(AudioGrabber grabber) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk;
        while ((chunk = grabber.readSampleFromFifo(1024)) != null) {
            out.write(chunk, 0, chunk.length);
            if (grabber.getReadSampleFifoFlag() == 3) {
                break;
            }
        }
        byte[] b = out.toByteArray();
        short[] s = new short[b.length / 2];
        for (int i = 0; i < s.length; i++) {
            s[i] = (short) ((b[2 * i] & 0xff) | b[2 * i + 1] << 8);
        }
        return s;
    }

    private static double rms(short[] s) {
        double sum = 0;
        for (short v : s) {
            sum += (double) v * v;
        }
        return Math.sqrt(sum / s.length);
    }

    /** Whole periods: rises from below -1000 to above 1000, so the codec's noise near 0 counts none. */
    private static int cycles(short[] s) {
        int n = 0;
        boolean low = false;
        for (short v : s) {
            if (v < -1000) {
                low = true;
            } else if (v > 1000 && low) {
                low = false;
                n++;
            }
        }
        return n;
    }

    @Test
    public void decodesTheToneToMonoPcmAt44100() throws Exception {
        // 1 s of a 441 Hz tone at 1/8 of full scale, stereo at 22050 Hz
        File tone = VideoGrabberTest.ffmpeg(tmp.getRoot(), "tone.m4a", "-f", "lavfi", "-i",
                "sine=frequency=441:sample_rate=22050:duration=1", "-ac", "2", "-c:a", "aac");
        AudioGrabber grabber = new AudioGrabber(tone.getPath());
        grabber.restart();
        assertEquals(44100, grabber.getSampleRate());
        assertEquals(1000, grabber.getLengthInTime(), 30);
        short[] all = readAll(grabber);
        // AAC pads the end of the stream by up to one frame
        assertEquals(44100, all.length, 1100);
        assertEquals(441, cycles(all), 2);
        // FFmpeg folds the two equal sides to mono at -3 dB: peak 4096 / sqrt(2), rms 2048
        assertEquals(2048, rms(all), 100);
        assertNull(grabber.readSampleFromFifo(1024));
        assertEquals(4, grabber.getReadSampleFifoFlag());

        // from 0.5 s at half volume and double speed: a quarter second of the same pitch
        grabber.setVolume(0.5f);
        grabber.setAudioSpeed(2f);
        grabber.configureFilters();
        grabber.setTimestamp(500);
        short[] rest = readAll(grabber);
        assertEquals(11025, rest.length, 1100);
        assertEquals(110, cycles(rest), 3);
        assertEquals(1024, rms(rest), 60);
        grabber.release();
    }

    @Test
    public void fileThatIsNotAVideoHasNoAudio() throws Exception {
        File text = tmp.newFile("notes.mp4");
        Files.write(text.toPath(), "not a video".getBytes("UTF-8"));
        AudioGrabber grabber = new AudioGrabber(text.getPath());
        grabber.restart();
        // -1 is what VideoPlayerBase and the encoders take for "no audio"
        assertEquals(-1, grabber.getLengthInSamples());
        assertNull(grabber.readSampleFromFifo(1024));
        assertEquals(-1, grabber.getReadSampleFifoFlag());
        grabber.release();
    }
}
