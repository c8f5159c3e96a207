/*
 * Exports a VideoProject by drawing each video part frame by frame onto a canvas and feeding the
 * frames, interleaved with audio steps, to an FFmpegFrameRecorder. The constructor calls
 * prepare(), which rewinds every source, sizes the canvas from the first part and starts the
 * recorder. startRecord() then runs two threads that share a one-slot queue of RecordCommand. The
 * encode thread runs encodeLoop(), which draws frames and queues image (1), audio (2) and
 * stop-audio (4) commands, then a finish command (3). The record thread applies these to the
 * recorder and ends in refreshEffect(), which stops the recorder, rewinds the sources, and then
 * either deletes the output after cancel() or notifies the listener.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import mobi.alriro.ffplayerlib.parts.AudioPart;
import mobi.alriro.ffplayerlib.parts.VideoPart;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes;
import mobi.alriro.ffplayerlib.resource.BlendFilterRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.filter.tools.blur.BlurUtil;

public class VideoRecorder2 extends AbstractFrameRenderer {
	private FFmpegFrameRecorder recorder;
	private ByteBuffer byteBuffer;
	private VideoPlayerBase currentTrack;
	private VideoPart currentPart;
	private Paint paint;
	/**
	 * Decoded frame of the current source, in RGB_565 at the source's own size. It is replaced
	 * when the source changes or the frame is mirrored or flipped.
	 */
	private Bitmap frameBitmap2;
	Canvas canvas;
	private BlendFilterRes blendFilter2;
	private Handler handler = new Handler();
	/**
	 * Raw pixels filled by pushVideoFrame: 4 bytes per pixel for still images, 2 for video
	 * sources.
	 */
	private byte[] buff;
	/**
	 * Cleared by cancel(); refreshEffect() reads it to choose between deleting the output and
	 * calling listener.stop().
	 */
	private boolean running;
	RecordListener listener;
	private float playbackScale = 1;
	/**
	 * True while the current source has no audio track, which its audio frame count of -1 signals.
	 */
	private boolean silent = true;
	private AudioPart currentAudioPart;
	/**
	 * Milliseconds per frame, 1000 / fps; for example 25 fps gives 40 ms.
	 */
	private double frameDuration;

	/**
	 * Length of one audio frame, the source duration divided by its audio frame count. It sets how
	 * far each queued audio step moves the audio clock.
	 */
	private double timePerSample;
	private int frameRate;
	/**
	 * Audio clock in microseconds. writeAudioUntil compares it, divided by 1000, with the video
	 * time in ms.
	 */
	private long currentTimeMs;
	/**
	 * In locked mode, the time at which the looping music part was last sought.
	 */
	private long lastSeekTime;

	/**
	 * Capacity 1, so each put() blocks until the record thread has taken the previous command.
	 * This keeps the encoder at most one command ahead of the recorder.
	 */
	private BlockingQueue<RecordCommand> queue;
	private Thread recordThread;
	private Thread encodeThread;

	private long totalFrames;

	public VideoRecorder2(VideoProject prj) {
		timeline = prj;
		prepare();
		// The queue is created after prepare(), which does not use it.
		queue = new LinkedBlockingDeque<RecordCommand>(1);
	}

	/**
	 * Set when encodeLoop switches to a new source, so selectAudioPart reseeks the music even if
	 * the same audio part is still current.
	 */
	private boolean seekPending;

	private void prepare() {
		paint = new Paint();

		timeline.prepareOutputFile();

		// The first video part sets the frame buffer size and frame rate for the whole export.
		currentPart = timeline.getVideoPart(0);
		currentTrack = currentPart.getSource();

		List<VideoPlayerBase> tracks = new ArrayList<VideoPlayerBase>();

		VideoPlayerBase track;
		// Several parts can share one source, so the sources are collected without duplicates
		// before each is rewound once.
		for (VideoPart vp : timeline.getVideoParts()) {
			track = vp.getSource();
			if (tracks.indexOf(track) < 0) {
				tracks.add(track);
			}
		}

		for (VideoPlayerBase t : tracks) {
			t.seekVideoFrame(0);
			t.seekAudioFrame(0);
		}

		int width = currentTrack.getWidth();
		int height = currentTrack.getHeight();
		// A source that reports no size falls back to 100x100 so the buffers can still be
		// allocated.
		if (width <= 0 || height <= 0) {
			width = 100;
			height = 100;
		}
		if (currentTrack instanceof StillImagePlayer) {
			buff = new byte[width * height * 4];
		} else {
			buff = new byte[width * height * 2];
		}
		frameBitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

		frameDuration = 1000.0 / currentTrack.getFps();

		totalFrames = Math.round(timeline.getTotalFrames() * frameDuration);

		FrameSize fs = timeline.getResolution();
		float scale = timeline.getVideoScale();
		// The shorter side is fs.size and the other follows the project aspect (width/height).
		// Example: size 720 and scale 16/9 give 1280x720; scale 0.5625 gives 720x1280.
		if (scale > 1) {
			canvasWidth = (int) (scale * fs.size);
			canvasHeight = fs.size;
		} else {
			canvasHeight = (int) (fs.size / scale);
			canvasWidth = fs.size;
		}
		// Each side is rounded to the nearest multiple of 16. Example: 1080 / 16 = 67.5, which
		// rounds to 68, so the side becomes 1088.
		if (canvasWidth % 16 > 0)
			canvasWidth = Math.round(canvasWidth / 16f) * 16;
		if (canvasHeight % 16 > 0)
			canvasHeight = Math.round(canvasHeight / 16f) * 16;

		if (blendFilter2 != null && blendFilter2.getName() != "Original") {
			clearBlendFilter();
		}

		// Made before seekAudio, which hands it the grabber of a music part covering time zero.
		recorder = new FFmpegFrameRecorder(timeline.getSaveVideoPath(),
				canvasWidth, canvasHeight);
		seekAudio((long) currentTime);

		// Two bytes per canvas pixel, matching the RGB_565 canvasBitmap that drawFrame copies into
		// it.
		outBuffer = new byte[canvasWidth * canvasHeight * 2];

		// Audio is expected if any part's source has an audio track, not only the first one.
		for (VideoPart vp : timeline.getVideoParts()) {
			track = vp.getSource();
			if (silent && track.getAudioFrameCount() != -1) {
				silent = false;
			}
		}

		// Guarded so a source without audio (count -1) or with zero audio frames is not divided
		// by.
		if (currentTrack.getAudioFrameCount() > 0) {
			timePerSample = currentTrack.getDuration()
					/ currentTrack.getAudioFrameCount();
		}

		// With music parts present, audio is written even while the video track itself is silent.
		if (timeline.getMusicPartCount() > 0) {
			useAudioParts  = true;
		}

		// 44100 is used only when the first source has no audio. Otherwise the source's value and
		// its audio grabber are passed to the recorder.
		int sampleRate = 44100;
		if (currentTrack.getAudioFrameCount() != -1) {
			sampleRate = currentTrack.getAudioSampleCount();
			recorder.setAudioGrabber(currentTrack.getAudioGrabber());
		}
		recorder.setSampleRate(sampleRate);

		// The fps is rounded to the nearest integer; for example 29.97 becomes 30.
		frameRate = (int) (currentTrack.getFps() + 0.5f);

		recorder.setFrameRate((double) frameRate);

		recorder.setExportQuality(timeline.getExportQuality());
		recorder.setVideoBitrate((double) fs.bitRate);
		recorder.setVideoQuality(6.0);
		recorder.start();
	}

	private void clearBlendFilter() {
	}

	@Override
	public void startRecord(RecordListener listener) {
		this.listener = listener;
		running = true;
		// Producer thread: draws frames and queues commands. On an exception it queues a default
		// RecordCommand, whose type is 3 (finish).
		encodeThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
				try {
					encodeLoop();
				} catch (Exception e) {
					e.printStackTrace();
					// The record thread still gets its finish command, and the unfinished output is
					// deleted.
					running = false;
					try {
						queue.put(new RecordCommand());
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
			}
		}, "VideoCodeingThread");
		encodeThread.setPriority(Thread.MAX_PRIORITY);
		encodeThread.start();
		// Consumer thread: applies each queued command to the recorder until it takes a finish
		// command. An interrupted take() is logged and the loop goes on.
		recordThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					try {
						RecordCommand cmd = queue.take();

						// Finish: refreshEffect() stops the recorder and ends this thread.
						if (cmd.type == 3) {
							refreshEffect();
							return;
						}

						if (cmd.type == 1) {
							// Each command carries its own copy of outBuffer, so the encoder
							// refilling outBuffer cannot change a frame waiting here.
							synchronized (cmd.data) {
								recorder.recordImage(cmd.data, Math.round(cmd.timestamp));
							}
						} else if (cmd.type == 2) {
							synchronized (recorder) {
								recorder.recordAudio();
								if (currentPart != null)
									currentTrack.advanceAudioClock();
							}
						} else if (cmd.type == 4) {
							synchronized (recorder) {
								currentTrack.stopAudio();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		recordThread.setPriority(Thread.MAX_PRIORITY);
		recordThread.start();
	}

	@Override
	public void cancel() {
		// The encode loop stops at its next check but still sends the finish command. Because
		// running is then false, refreshEffect() deletes the output file.
		running = false;
	}

	private void encodeLoop() {
		if (listener != null) {
			// Listener callbacks are posted through the Handler made at construction, so they run
			// on that handler's thread, not on the encode thread.
			handler.post(new Runnable() {

				@Override
				public void run() {
					listener.start();
				}
			});
		}
		Answers.getInstance().logCustom(new CustomEvent("Share").putCustomAttribute("recorder thread", "iniData"));
		currentTime = 0;

		// Queues a stop-audio command before the first frame whenever any source has audio.
		if (!silent)
			queueRefresh();
		// timeStamp counts the frames drawn. timeStamp2 adds each part's velocity per frame and,
		// rounded, becomes the recorder timestamp.
		int timeStamp = 0;
		double timeStamp2 = 0;
		int frame = 0;
		for (VideoPart vp : timeline.getVideoParts()) {
			currentPart = vp;
			// When the part uses a different source, the old source is rewound and the buffers,
			// silence flag, audio timing and recorder grabber are rebuilt for the new one.
			if (currentTrack != currentPart.getSource()) {
				if (currentTrack != null) {
					currentTrack.seekVideoFrame(0);
					currentTrack.seekAudioFrame(0);
				}
				currentTrack = currentPart.getSource();
				int width = currentTrack.getWidth();
				int height = currentTrack.getHeight();
				if (currentTrack instanceof StillImagePlayer) {
					buff = new byte[width * height * 4];
				} else {
					buff = new byte[width * height * 2];
				}
				frameBitmap2 = Bitmap.createBitmap(width, height,
						Bitmap.Config.RGB_565);
				if (currentTrack.getAudioFrameCount() == -1) {
					silent = true;
				} else {
					silent = false;
				}

				if (!silent) {
					playbackScale = currentTrack.getAudioFrameCount()
							/ (float) currentTrack.getFrameCount();
					timePerSample = currentTrack.getDuration()
							/ currentTrack.getAudioFrameCount();
					recorder.setAudioGrabber(currentTrack.getAudioGrabber());
				}

				seekPending = true;
			}

			// Puts the music, and the recorder's grabber when a music part covers the time, at the
			// part's start.
			seekAudio((long) currentTime);

			currentTrack.seekVideoFrame(vp.getStartFrame());
			currentTrack.seekAudioFrame(vp.getStartFrame());

			int totalWorkFrame = timeline.getTotalFrames();
			int part_total_frames = currentPart.getFrameLength();
			int part_frame_count = 0;

			// The output rate divided by the part's rate. Example: 30 fps output and a part rate
			// of 15 give 2, so each frame moves the recorder timestamp by 2.
			float velocity = frameRate / currentPart.getFrameRate();

			// The audio clock restarts from the part's start time, converted from ms to µs.
			currentTimeMs = (long) (currentTime * 1000);
			long currentTimeSeconds = (long) currentTime;
			while (running && part_frame_count < part_total_frames) {

				checkTempo();
				if (!silent) {
					selectAudioPart(Math.round(currentTime));
				}

				// Marks whether the failing step came before the counters were advanced, which the
				// catch below uses.
				int startCount = part_frame_count;
				try {
					currentTrack.pushVideoFrame(buff);
					byteBuffer = ByteBuffer.wrap(buff);
					frameBitmap2.copyPixelsFromBuffer(byteBuffer);

					// With both flags set the frame is mirrored and flipped.
					if (currentPart.isMirror() || currentPart.isFlip()) {
						Matrix m = new Matrix();
						if (currentPart.isMirror()) {
							m.setScale(-1, 1);
						}
						if (currentPart.isFlip()) {
							m.postScale(1, -1);
						}
						// createBitmap returns a new transformed bitmap, so the old one is
						// recycled once it is no longer referenced.
						Bitmap bp = frameBitmap2;
						frameBitmap2 = Bitmap.createBitmap(frameBitmap2, 0, 0,
								frameBitmap2.getWidth(),
								frameBitmap2.getHeight(), m, true);
						if (bp != null && !bp.isRecycled()) {
							bp.recycle();
						}

					}

					drawFrame(frameBitmap2, timeStamp);

					// The canvas is copied into outBuffer and then into a private array under the
					// outBuffer lock, so the queued frame does not change when the next frame is
					// drawn.
					RecordCommand cmd = new RecordCommand();
					synchronized (outBuffer) {
						ByteBuffer byteBuffer = ByteBuffer.wrap(outBuffer);
						canvasBitmap.copyPixelsToBuffer(byteBuffer);
						cmd.type = 1;
						cmd.data = Arrays.copyOf(outBuffer, outBuffer.length);
						cmd.timestamp = timeStamp2;
					}
					// Blocks while the record thread is still busy with the previous command.
					queue.put(cmd);

					timeStamp++;
					part_frame_count++;
					frame++;
					timeStamp2 = timeStamp2 + velocity;

					currentTime += frameDuration;

					if (listener != null) {
						final int sf = frame;
						handler.post(new Runnable() {

							@Override
							public void run() {
								// Progress in thousandths of the whole project; for example frame
								// 150 of 300 reports 500.
								listener.codingProgress(Math
										.round(sf / (float) totalWorkFrame
												* 1000));
							}
						});
					}

					// Every 10 frames, audio is queued until it catches up with the video, which
					// keeps the two interleaved in the queue.
					if (part_frame_count % 10 == 0 && (!silent || useAudioParts)) {
						writeAudioUntil(currentTimeSeconds, part_frame_count);
					}

				} catch (Exception e) {
					// A frame that fails before it is queued is skipped, so it cannot stall the
					// loop.
					e.printStackTrace();
					if (part_frame_count == startCount) {
						part_frame_count++;
						currentTime += frameDuration;
					}
					continue;
				}
			}
			// Flushes the audio still owed for the part's last frames.
			try {
				if (!silent || useAudioParts) {
					writeAudioUntil(currentTimeSeconds, part_frame_count);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Sent even after cancel(), so the record thread always finishes.
		RecordCommand cmd = new RecordCommand();
		cmd.type = 3;// finish
		try {
			queue.put(cmd);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// Queues audio steps until the audio clock catches up with the video frames written so far
	private void writeAudioUntil(long startTime, int frameCount) {
		// Target in ms: the part's start plus the frames written so far, less 60 ms. Example:
		// start 0 and 10 frames at 40 ms give 340, so steps are queued while the clock is below
		// 340 ms.
		while (running
				&& (currentTimeMs / 1000) < startTime
						+ frameCount * frameDuration - 60) {
			boolean noAudio = false;
			if (!silent) {
				selectAudioPart(currentTimeMs / 1000);
				queueAudioStep();
			} else if (useAudioParts) {
				seekAudio(currentTimeMs / 1000);
				if (currentAudioPart != null) {
					queueAudioStep();
				} else {
					noAudio = true;
				}
			} else {
				noAudio = true;
			}
			// With nothing to write, the clock jumps one video frame (frameDuration in µs). A zero
			// frameDuration would never advance it, so the loop breaks.
			if (!noAudio) continue;
			if (frameDuration > 0) {
				currentTimeMs += frameDuration * 1000;
			} else {
				break;
			}
		}
	}

	/**
	 * Set in prepare() when the project has music parts.
	 */
	boolean useAudioParts;

	private void queueAudioStep() {
		RecordCommand cmd = new RecordCommand();
		cmd.type = 2;
		try {
			queue.put(cmd);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Each queued audio step moves the audio clock, kept in µs, by one audio frame
		// (timePerSample ms).
		currentTimeMs += timePerSample * 1000;
	}

	public void checkTempo() {
		VideoPlayerBase ad = currentPart.getSource();
		// The source's audio pan value holds the speed last applied. A speed change updates it and
		// queues a stop-audio command.
		if (currentPart.getPlaySpeed() != ad.getAudioPan()) {
			ad.setAudioPan(currentPart.getPlaySpeed());
			queueRefresh();
		}
	}

	public void queueRefresh() {
		// Type 4 makes the record thread call stopAudio() on the current track.
		RecordCommand cmd = new RecordCommand();
		cmd.type = 4;
		try {
			queue.put(cmd);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void selectAudioPart(long ts) {
		boolean f = false;
		// Finds the first music part containing ts, then walks its audio parts, adding up their
		// durations until one covers the offset.
		if (timeline.getMusicParts().size() > 0) {
			for (MusicPart vp : timeline.getMusicParts()) {
				if (!vp.contains(ts)) {
					continue;
				}

				long offset = ts - vp.getStartTime();
				long duration = 0;
				for (AudioPart apart : vp.getParts()) {
					duration += apart.getDuration();
					if (offset <= duration) {
						// The same part with no source change pending needs no reseek.
						if (!seekPending && currentAudioPart == apart) {
							break;
						}
						// The part being left is rewound to its own start.
						if (currentAudioPart != null
								&& currentAudioPart != apart) {
							currentAudioPart.getAudioSource().seekTo(
									currentAudioPart.getStartTime());
						}
						currentAudioPart = apart;

						long ss = currentAudioPart.getStartTime();
						// Position inside the chosen part. Example: parts of 3000 and 2000 with
						// offset 4000 give a running duration of 5000, so the part is entered at
						// 4000 - (5000 - 2000) = 1000 past its start.
						ss += Math.round(offset - (duration
								- currentAudioPart.getDuration()));
						currentAudioPart.getAudioSource().seekTo(ss);
						// The music is routed through the current track, the video and music
						// volumes are applied, and a stop-audio command is queued.
						currentTrack.setAudioSource(currentAudioPart
								.getAudioSource());
						currentTrack.setAudioVolume(timeline.getVideoVolume());
						currentAudioPart.getAudioSource().setVolume(
								timeline.getMusicVolume());
						queueRefresh();
						seekPending = false;
						break;
					}
				}
				// only the first music part covering ts is used
				f = true;
				break;
			}
		} else if (timeline.getVideoVolume() != 1
				&& currentTrack.getAudioVolume() != timeline.getVideoVolume()) {
			currentTrack.setAudioVolume(timeline.getVideoVolume());
			queueRefresh();
		}
		// When no music part covers ts, the track's music source is detached and the last audio
		// part is rewound and dropped.
		if (!f) {
			if (currentTrack.getAudioSource() != null) {
				currentTrack.setAudioSource((AudioPlayer) null);
				queueRefresh();
			}

			if (currentAudioPart != null) {
				currentAudioPart.getAudioSource().seekTo(
						currentAudioPart.getStartTime());
				currentAudioPart = null;
			}
		}
	}

	public void seekAudio(long ts) {
		if (timeline.getMusicParts() == null) {
			return;
		}
		// ts is already a long, so rounding leaves it unchanged.
		ts = Math.round(ts);
		boolean f = false;
		// Unlocked: the same lookup as selectAudioPart. A newly chosen part also hands its grabber
		// to the recorder and sets the audio step length.
		if (!timeline.isLocked()) {
			for (MusicPart vp : timeline.getMusicParts()) {
				if (!vp.contains(ts)) {
					continue;
				}

				long offset = ts - vp.getStartTime();
				long duration = 0;
				for (AudioPart apart : vp.getParts()) {
					duration += apart.getDuration();
					if (offset > duration) {
						continue;
					}
					f = true;
					if (currentAudioPart == apart) {
						break;
					}
					currentAudioPart = apart;
					Log.i("MyData", "nowAudioPart ..");
					long ss = currentAudioPart.getStartTime();
					ss += Math.round(offset - (duration
							- currentAudioPart.getDuration()));
					currentAudioPart.getAudioSource().seekTo(ss);
					AudioPlayer audio = currentAudioPart.getAudioSource();
					recorder.setAudioGrabber(audio.getAudioGrabber());
					if (audio.getAudioFrameCount() != -1) {
						timePerSample = audio.getDuration() / audio.getAudioFrameCount();
					}

					break;
				}
			}
		} else {
			// Locked: the first music part's audio loops. Example: a duration of 5000 and ts 12000
			// give i = 12000 - 5000*2 = 2000, so the audio is sought to start + 2000 and
			// lastSeekTime becomes 10000.
			MusicPart vp = timeline.getMusicPart(0);
			if (vp != null) {
				AudioPart ap = vp.getAudioPart();
				if (ap != currentAudioPart) {
					currentAudioPart = ap;
					double d = currentAudioPart.getDuration();
					int i = (int) (ts - (long) d * (int) (ts / d));
					long ss = currentAudioPart.getStartTime();
					ss += i;
					currentAudioPart.getAudioSource().seekTo(ss);
					lastSeekTime = ts - i;
				}
				f = true;
			}

			// Within 200 ms of the loop's end, playback restarts from the part's start. Example:
			// duration 5000, lastSeekTime 10000 and ts 14900 give 4900 > 4800, so it rewinds.
			if (currentAudioPart != null
					&& ts - lastSeekTime > currentAudioPart.getDuration() - 200) {
				currentAudioPart.getAudioSource().seekTo(
						currentAudioPart.getStartTime());
				lastSeekTime = ts;
			}
		}
		// In unlocked mode, no covering part clears the current one. In locked mode that happens
		// only when there is no first music part.
		if (!f) {
			currentAudioPart = null;
		}
	}

	private Bitmap backgroundBitmap;

	private byte[] outBuffer;

    private void drawFrame(Bitmap videoFrame, int frameCount) {
		if (videoFrame != null) {
			// The canvas bitmap is made once at the export size and reused for every frame.
			if (canvasBitmap == null) {
				canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight,
						Bitmap.Config.RGB_565);
				canvas = new Canvas(canvasBitmap);
			}
			canvas.drawColor(Color.BLACK);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			float canvasW = canvas.getWidth();
			float canvasH = canvas.getHeight();

			float vw = videoFrame.getWidth();
			float vh = videoFrame.getHeight();
			float rotateVw = vw;
			float rotateVh = vh;

			Matrix matrix = new Matrix();

			// Source rotation metadata and the part's own rotation add together.
			int rotate = currentTrack.getRotation() + currentPart.getRotate();
			// Only 90/270 swap width and height. The translate after the rotate moves the rotated
			// frame's bounds back to the origin.
			boolean f = rotate == 0 || rotate % 180 == 0;
			if (!f) {
				rotateVw = vh;
				rotateVh = vw;
			}

			if (rotate % 360 != 0) {
				matrix.postRotate(rotate);
				RectF bounds = new RectF(0, 0, vw, vh);
				matrix.mapRect(bounds);
				matrix.postTranslate(-bounds.left, -bounds.top);
			}

			// Fits the frame inside the canvas and centres it. Example: on a 1280x720 canvas a
			// 720x1280 frame gets a scale of 1280/720, so it is drawn 405x720 at x = 437.5.
			float ratioA = canvasH / canvasW;
			float ratioB = rotateVh / rotateVw;
			float scale = ratioA > ratioB ? rotateVw / canvasW : rotateVh
					/ canvasH;
			float inverseScale = 1f / scale;
			matrix.postScale(inverseScale, inverseScale);

			matrix.postTranslate((canvasW - inverseScale * rotateVw) / 2,
					(canvasH - inverseScale * rotateVh) / 2);

			//背景
			if (timeline.getVideoScale() != currentTrack.getAspectRatio()) {
				BackgroundRes backgroundRes = timeline.getBackground();
				if (backgroundRes instanceof BlurBackgroundRes) {

					BlurBackgroundRes b = (BlurBackgroundRes) backgroundRes;
					// The blur background is rebuilt every frame from a 200x200 copy of the frame,
					// blurred with radius 5, and rotated like the frame.
					Bitmap bm = BitmapUtil.scaleBitmap(videoFrame, 200, 200);
					Bitmap blurred = BlurUtil.blur(PlayerSettings.context, bm, 5.0f);
					if (bm != null && !bm.isRecycled()) {
						bm.recycle();
					}

					backgroundBitmap = blurred;

					if (rotate % 360 != 0) {
						Matrix tempMatrix = new Matrix();

						tempMatrix.postRotate(rotate);
						Bitmap bp = backgroundBitmap;
						backgroundBitmap = Bitmap.createBitmap(
								backgroundBitmap, 0, 0,
								backgroundBitmap.getWidth(),
								backgroundBitmap.getHeight(), tempMatrix, true);
						if (!bp.isRecycled()) {
							bp.recycle();
						}
					}
				} else if (backgroundRes instanceof ColorBackgroundRes) {
					canvas.drawColor(((ColorBackgroundRes) backgroundRes)
							.getColor());
					backgroundBitmap = null;
				} else if (backgroundRes instanceof BgShaderColorImageRes) {
					((BgShaderColorImageRes) backgroundRes)
							.drawInCanvas(canvas);
					backgroundBitmap = null;
				} else if (backgroundRes != null) {
					// An image background is loaded once as an ARGB_8888 copy and reused until it
					// is recycled.
					if (backgroundBitmap == null
							|| backgroundBitmap.isRecycled()) {
						Bitmap bg = backgroundRes.getLocalImageBitmap();
						backgroundBitmap = bg.copy(Bitmap.Config.ARGB_8888,
								true);
					}
				}
			}

			if (backgroundBitmap != null) {
				drawFitBitmap(canvas, backgroundBitmap);
			}

			// Filters run on the unrotated frame; the fit matrix is applied when it is drawn, and
			// overlays go on top.
			Bitmap processedFrameBitmap = applyFilterGroup(videoFrame, false);
			processedFrameBitmap = applyFilter(processedFrameBitmap, false);
            canvas.drawBitmap(processedFrameBitmap, matrix, paint);

            drawOverlays(canvas);
		}
	}

	@Override
	public void refreshEffect() {
		// The recorder is stopped and then nulled, so a second call does not stop it again.
		if (recorder != null) {
			recorder.stop();
			recorder = null;
		}
		Answers.getInstance().logCustom(new CustomEvent("Share").putCustomAttribute("recorder thread", "finish"));
		List<VideoPlayerBase> tracks = new ArrayList<VideoPlayerBase>();

		VideoPlayerBase track;
		// Every shared source is rewound once so the project can play or export again from time
		// zero.
		for (VideoPart vp : timeline.getVideoParts()) {
			track = vp.getSource();
			if (tracks.indexOf(track) < 0) {
				tracks.add(track);
			}
		}

		for (VideoPlayerBase t : tracks) {
			t.seekVideoFrame(0);
			t.seekAudioFrame(0);
		}

		if (timeline.getMusicPartCount() > 0) {
			// The first audio part of each non-empty music part is rewound to 0.
			for (MusicPart mp : timeline.getMusicParts()) {
				if (mp.getParts() == null || mp.getParts().size() <= 0) {
					continue;
				}
				mp.getParts().get(0).getAudioSource().seekTo(0L);
			}
		}

		// Deletes the output when recording was cancelled or the encoder failed.
		if (!running) {// 此时录制被人为停止，需要删除文件
			String path = timeline.getSaveVideoPath();
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		} else if (listener != null) {
            // On success, the listener's stop() is posted 3 s later.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    listener.stop();
                }
            }, 3000L);
        }
        running = false;
	}

	/**
	 * Types: 1 image frame, 2 audio step, 3 finish, 4 stop audio. The default type 3 makes a bare
	 * instance a finish command.
	 */
	public static class RecordCommand {
		public int type = 3;
		public byte[] data;
		/**
		 * Frame position in output frame units, rounded when recorded.
		 */
		public double timestamp;
	}
}
