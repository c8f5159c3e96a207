/*
 * Carries the source clip's size, rotation and rates from startRecord into the subclass steps
 * through shared protected fields. startPlaybackThread posts listener.start() to handler, runs the
 * chosen steps, and then runs finishPlayback and releaseAudio on the same worker thread. timeline,
 * mediaInfo, clip, handler, playOrder and musicMode are used without null checks in startRecord
 * and the worker. They must therefore be set before startRecord is called.
 */
package mobi.alriro.ffplayerlib.reverse;

import android.graphics.Matrix;
import android.os.Handler;

import mobi.alriro.ffplayerlib.core.AudioPlayer;
import mobi.alriro.ffplayerlib.core.FrameSize;
import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.core.PlaybackControl;
import mobi.alriro.ffplayerlib.core.RecordListener;
import mobi.alriro.ffplayerlib.core.VideoPlayerBase;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.parts.AudioPart;
import mobi.alriro.ffplayerlib.parts.VideoPart;

/**
 * Base for reverse exports: startRecord() sizes the output, sets timing values, then runs the subclass
 * steps on a worker thread in the order that playOrder and musicMode pick.
 */
public abstract class AbstractReversePlayback implements PlaybackControl {
	protected VideoProject timeline;

	public static enum PlayOrder {
		NONE, REVERSE, REVERSE_ORIGINAL, ORIGINAL_REVERSE
	}

	public static enum MusicMode {
		NONE, REVERSE, ADD_MUSIC
	}

	protected PlayOrder playOrder;

	protected MusicMode musicMode;

	protected VideoPlayerBase mediaInfo;
	protected int videoWidth, videoHeight;
	protected VideoPart clip;
	protected int scaledWidth, scaledHeight;
	protected int cropWidth, cropHeight;
	protected MusicPart sourceGroup;
	protected double durationSeconds;
	protected int frameOffset;
	protected int mediaRotation;
	protected float speedFactor;
	protected long elapsedTime;
	protected double frameRate;

	protected RecordListener listener;
	protected Handler handler;

	@Override
	public void startRecord(RecordListener listener) {
		this.listener = listener;
		timeline.prepareOutputFile();

		videoWidth = mediaInfo.getWidth();
		videoHeight = mediaInfo.getHeight();
		mediaRotation = mediaInfo.getRotation();

		// The short side becomes resolution.size. Example: size 720 with ar 1.78 gives 1280x720;
		// ar 0.5625 gives 720x1280. A side that is not a multiple of 16 is rounded to the nearest
		// one, so 1279 becomes 1280.
		scaledWidth = videoWidth;
		scaledHeight = videoHeight;
		FrameSize resolution = timeline.getResolution();
		float ar = clip.getSource().getAspectRatio();
		if (ar > 1) {
			scaledWidth = (int) (resolution.size * ar);
			scaledHeight = resolution.size;
		} else {
			scaledHeight = (int) (resolution.size / ar);
			scaledWidth = resolution.size;
		}
		if (scaledWidth % 16 > 0) {
			scaledWidth = Math.round(scaledWidth / 16.0f) * 16;
		}
		if (scaledHeight % 16 > 0) {
			scaledHeight = Math.round(scaledHeight / 16.0f) * 16;
		}

		frameOffset = (int) (mediaInfo.getFps() + 0.5f); //四舍五入
		frameRate = mediaInfo.getFrameDuration();
		// With added music, speedFactor is audio frames per video frame, scaled by video over
		// audio duration. Example: 430 audio frames, durations 5000 and 10000, 150 video frames
		// gives 430*0.5/150=1.43.
		if (sourceGroup != null) {
			AudioPlayer audioPlayer = sourceGroup.getParts().get(0).getAudioSource();
			audioPlayer.getAudioFrameCount();
			durationSeconds = audioPlayer.getDuration() / audioPlayer.getAudioFrameCount(); // duration: ms
			durationSeconds = durationSeconds / 1000; // 时长: s

			double totalScaleDuration = mediaInfo.getDuration()/(double)audioPlayer.getDuration();

			double scale  = (audioPlayer.getAudioFrameCount() * totalScaleDuration) / mediaInfo.getFrameCount();

			speedFactor = (float) scale;
		} else {
			// A count of -1 means no audio frame count; in that case, as with MusicMode.NONE,
			// speedFactor and durationSeconds keep their earlier values.
			if (musicMode != MusicMode.NONE && mediaInfo.getAudioFrameCount()!=-1) {
				durationSeconds = mediaInfo.getDuration() / mediaInfo.getAudioFrameCount();
				durationSeconds = durationSeconds / 1000;
				speedFactor = (float) mediaInfo.getAudioFrameCount()/mediaInfo.getFrameCount();
			}
		}

		// Adds one frame length per video pass: one pass for REVERSE and two for the other orders.
		// Reversed music adds frame length times speedFactor per pass, and ADD_MUSIC adds the
		// audio length once. Example: 150 frames, speedFactor 1.5, two passes with reversed music
		// gives 300+450=750 added. ADD_MUSIC reads sourceGroup, so it must be set for that mode.
		if (playOrder == PlayOrder.REVERSE) {
			elapsedTime += clip.getFrameLength();
			if (musicMode == MusicMode.REVERSE) {
				elapsedTime += clip.getFrameLength() * speedFactor;
			} else if (musicMode == MusicMode.ADD_MUSIC) {
				elapsedTime += sourceGroup.getAudioLength();
			}
		} else {
			elapsedTime += clip.getFrameLength() * 2;
			if (musicMode == MusicMode.REVERSE) {
				elapsedTime += clip.getFrameLength() * speedFactor * 2;
			} else if (musicMode == MusicMode.ADD_MUSIC) {
				elapsedTime += sourceGroup.getAudioLength();
			}
		}

		// The crop size needs scaledWidth from above, and initPlayer runs after both and before
		// the worker starts.
		computeScaledSize();
		initPlayer();
		startPlaybackThread();
	}

	// Runs the processing steps for the chosen play order and music mode on a worker thread
	protected void startPlaybackThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.start();
						}
					});
				}

				// Each pair of play order and music mode runs a fixed sequence of steps. NONE, or
				// a music mode matching no branch, runs no steps, but finishPlayback and
				// releaseAudio still run.
				switch (playOrder) {
					case REVERSE: {
						processReverseVideo();
						if (musicMode == MusicMode.REVERSE) {
							processReverseMusic();
						} else if (musicMode == MusicMode.ADD_MUSIC) {
							processMusic();
						}
					}
					break;
					case REVERSE_ORIGINAL: {
						if (musicMode == MusicMode.ADD_MUSIC) {
							processReverseVideo();
							processOriginal();
							processMusic();
						} else if (musicMode == MusicMode.REVERSE) {
							processReverseVideo();
							processReverseMusic();
							processOriginal();
							processReverseAudio();
						} else if (musicMode == MusicMode.NONE) {
							processReverseVideo();
							processOriginal();
						}
					}
					break;
					case ORIGINAL_REVERSE: {
						if (musicMode == MusicMode.ADD_MUSIC) {
							processOriginal();
							processReverseVideo();
							processMusic();
						} else if (musicMode == MusicMode.REVERSE) {
							processOriginal();
							processReverseAudio();
							processReverseVideo();
							processReverseMusic();
						} else if (musicMode == MusicMode.NONE) {
							processOriginal();
							processReverseVideo();
						}
					}
					break;
					default:
						break;
				}

				finishPlayback();
				releaseAudio();
			}
		}).start();
	}

	/**
	 * Runs on the calling thread, after the scaled and crop sizes are set and before any process
	 * step.
	 */
	protected abstract void initPlayer();
	/**
	 * 具体关闭操作，由其子类实现
	 */
	protected abstract void finishPlayback();
	/**
	 * 视频倒放
	 */
	protected abstract void processReverseVideo();
	/**
	 * 正放视频
	 */
	protected abstract void processOriginal();
	/**
	 * Runs only when musicMode is ADD_MUSIC, after the video steps.
	 */
	protected abstract void processMusic();
	/**
	 * 音频倒放
	 */
	protected abstract void processReverseMusic();
	/**
	 * Runs only with reversed music in the two-pass orders, next to processOriginal.
	 */
	protected abstract void processReverseAudio();

	/**
	 * Runs on the worker after finishPlayback. When sourceGroup is set, it also calls getAudioData
	 * on the first part's audio source.
	 */
	private void releaseAudio() {
		if (timeline != null && clip != null) {
			VideoPlayerBase source = clip.getSource();
			// the source is released only when no video part of the project still uses it
			boolean shouldRelease = true;
			for (VideoPart part : timeline.getVideoParts()) {
				if (source == part.getSource()) {
					shouldRelease = false;
					break;
				}
			}
			if (shouldRelease) {
				source.release();
			}
		}
		if (sourceGroup != null) {
			AudioPlayer audioPlayer = sourceGroup.getParts().get(0).getAudioSource();
			audioPlayer.getAudioData();
		}
	}

	/**
	 * Maps the unrotated source size through the scale scaledWidth over displayed width, swapping
	 * axes for rotated sources. Example: 1920x1080 rotated, scaledWidth 720 gives scale 0.667. The
	 * points map to 1280x720, so the crop is 720 wide by 1280 high.
	 */
	private void computeScaledSize() {
		int destWidth = scaledWidth;
		int destHeight = scaledHeight;

		float videoWidth = this.videoWidth;
		float videoHeight = this.videoHeight;

		if (mediaInfo.getRotation() != 0) {
			videoWidth = this.videoHeight;
			videoHeight = this.videoWidth;
		}

		Matrix matrix = new Matrix();
		float scaleX = destWidth / videoWidth;
		float scaleY = destWidth / videoWidth;
		matrix.postScale(scaleX, scaleY);
		float[] values = {
				0, 0,
				this.videoWidth, this.videoHeight
		};
		matrix.mapPoints(values);
		if (mediaInfo.getRotation() != 0) {
			cropWidth = (int) values[3];
			cropHeight = (int) values[2];
		} else {
			cropWidth = (int) values[2];
			cropHeight = (int) values[3];
		}
		// Odd crop sides are cut by one to stay even, so 721 becomes 720.
		if (cropWidth % 2 == 1) {
			cropWidth--;
		}
		if (cropHeight % 2 == 1) {
			cropHeight--;
		}
	}
}
