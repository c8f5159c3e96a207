/*
 * Tiles one template AudioPart across a span of video time: setRange fills a list with copies of
 * the template until their summed durations cover the span. contains treats the span as half-open.
 * The bounds, the template's state and the music resource travel through AddMusicPartMemento, and
 * restoreFromMemento rebuilds the copies from the restored template.
 */
package mobi.alriro.ffplayerlib.core;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.AddMusicPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.parts.AudioPart;
import mobi.alriro.ffplayerlib.resource.MusicRes;

/*
 * Wrapping class to hold several audioParts
 */
public class  MusicPart implements TimeRange, ObjectOriginator {
	private List<AudioPart> parts;
	private long startVideoTime;
	private long endVideoTime;
	private long lengthInTime;
	private long audioLength;
	private AudioPart audioPart;
	private MusicRes musicRes;
	private long originatorMark;

	public MusicPart(AudioPart audioPart) {
		this.audioPart = audioPart;
		this.parts = new ArrayList<AudioPart>();
	}

	/**
	 * For a span of 0 to 10000 and a duration of 4000, copies start at 0, 4000 and 8000, giving
	 * three, and the last one runs past the end. A template whose duration is 0 or less adds one
	 * copy and stops, since partTime would never grow.
	 */
	public void setRange(long start, long end) {
		startVideoTime = start;
		endVideoTime = end;
		lengthInTime = endVideoTime - startVideoTime;
		parts.clear();
		long partTime = 0;
		while (partTime < lengthInTime) {
			AudioPart p = audioPart.copy();
			parts.add(p);
			if (p.getDuration() <= 0)
				break;
			partTime += p.getDuration();
		}
	}

	public int getAudioLength() {
		return (int) audioLength;
	}

	@Override
	public boolean contains(long timeMillis) {
		return startVideoTime <= timeMillis && timeMillis < endVideoTime;
	}

	public List<AudioPart> getParts() {
		return parts;
	}

	@Override
	public long getStartTime() {
		return startVideoTime;
	}

	@Override
	public long getEndTime() {
		return endVideoTime;
	}

	public AudioPart getAudioPart() {
		return audioPart;
	}

	/**
	 * The new part shares the same template object but builds its own list of copies. musicRes and
	 * originatorMark are not carried over.
	 */
	public MusicPart copy() {
		MusicPart part = new MusicPart(audioPart);
		part.setRange(startVideoTime, endVideoTime);
		return part;
	}

	@Override
	public Object clone() {
		return copy();
	}

	public AddMusicPartMemento saveToMemento(){
		AddMusicPartMemento memento=new AddMusicPartMemento();
		memento.setMusicRes(musicRes);
		memento.setStartVideoTime(startVideoTime);
		memento.setEndVideoTime(endVideoTime);
		memento.setLengthInTime(lengthInTime);
		memento.setAudioPartMemento(audioPart.toMemento());
		memento.setOriginatorMark(originatorMark);
		return memento;
	}

	@Override
	public ObjectMemento createMemento() {
		return saveToMemento();
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		if(memento instanceof AddMusicPartMemento){
			AddMusicPartMemento addMusicPartMemento=(AddMusicPartMemento)memento;
			musicRes=addMusicPartMemento.getMusicRes();
			startVideoTime=addMusicPartMemento.getStartVideoTime();
			endVideoTime=addMusicPartMemento.getEndVideoTime();
			lengthInTime=addMusicPartMemento.getLengthInTime();
			originatorMark=addMusicPartMemento.getOriginatorMark();
			// The template is restored before setRange, so the rebuilt copies carry the restored
			// state.
			if(audioPart!=null)
				audioPart.restoreFromMemento(addMusicPartMemento.getAudioPartMemento());
			this.setRange(startVideoTime, endVideoTime);
		}
	}

	@Override
	public long getOriginatorMark() {
		return originatorMark;
	}


}
