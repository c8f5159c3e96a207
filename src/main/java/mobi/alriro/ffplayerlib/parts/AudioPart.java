/*
 * Clip of an audio source between a start and an end time, with duration and a sample length
 * derived from them. It saves to and restores from an AudioPartMemento. copy, copyAsPart and clone
 * all build a new part over the same source and the same range.
 */
package mobi.alriro.ffplayerlib.parts;

import mobi.alriro.ffplayerlib.core.AudioPlayer;
import mobi.alriro.ffplayerlib.mementos.AudioPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * 音乐的剪辑段
 * <p></p>
 * 
 */
public class AudioPart extends TimelinePart {
	
	private AudioPlayer audioSource;
	private long startTime;
	private long endTime;
	private int samplesLength;
	
	/**
	 * Start and end stay 0 and duration is not computed.
	 */
	public AudioPart(AudioPlayer audioSource) {
		super();
		this.audioSource = audioSource;
	}
	
	public AudioPart(AudioPlayer audioSource, long startTime, long endTime) {
		super();
		this.audioSource = audioSource;
		this.startTime = startTime;
		this.endTime = endTime;
		// Duration is end minus start, in the units the times are given in.
		this.duration = endTime - startTime;
		// The sample length is the duration divided by the source's getDurationSec, truncated to
		// an int; for example, 3000 over 10 gives 300.
		this.samplesLength = (int) ((duration) / this.audioSource.getDurationSec());
	}
	
	public long getStartTime() {
		return startTime;
	}

	public AudioPart copy() {
		// The copy shares the source object, gets a new id from TimelinePart, and recomputes
		// duration and sample length from the times.
		AudioPart ret = new AudioPart(audioSource, startTime, endTime);
		return ret;
	}

	public AudioPlayer getAudioSource() {
		return audioSource;
	}
	
	@Override
	public ObjectMemento createMemento() {
		return toMemento();
	}

	public AudioPartMemento toMemento() {
		AudioPartMemento mememto = new AudioPartMemento();
		// Without a source, the memento is returned with none of its fields set.
		if (this.audioSource != null) {
			// 当前音频片段
			mememto.setAuidoPath(this.audioSource.getPath());
			mememto.setStartTime(this.startTime);
			mememto.setEndTime(this.endTime);
			mememto.setSamplesLength(this.samplesLength);
		}
		return mememto;
	}

	@Override
	public void restoreFromMemento(ObjectMemento m) {
		// Only the times and the sample length are restored; the audio source stays as it was, and
		// other memento types are ignored.
		if (m instanceof AudioPartMemento) {
			AudioPartMemento mato = (AudioPartMemento)m;
			//当前音频
			this.startTime = mato.getStartTime();
			this.endTime = mato.getEndTime();
			this.samplesLength = mato.getSamplesLength();
			this.duration = this.endTime - this.startTime;
		}
	}

	@Override
	public long getOriginatorMark() {
		return 0;
	}

	@Override
	public TimelinePart copyAsPart() {
		return copy();
	}

	@Override
	public Object clone() {
		return copy();
	}
}
