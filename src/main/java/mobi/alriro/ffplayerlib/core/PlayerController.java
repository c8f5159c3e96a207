/*
 * Lets a caller seek playback in milliseconds and set transitions, on top of part change
 * notifications.
 */
package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.parts.PartChangeListener;
import mobi.alriro.ffplayerlib.parts.VideoPart;

public interface PlayerController extends PartChangeListener {
	void seekTo(long ms);

	void setTransition(TransitionOriginator trans);

	void setTransitionWithParams(TransitionOriginator sourceTrans, VideoPart sourceVideo);
}
