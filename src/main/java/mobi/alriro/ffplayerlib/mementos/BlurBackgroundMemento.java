package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;

/**
 * Saved blurred-video background. Only the name is kept; the blur comes from the video itself.
 */
public class BlurBackgroundMemento extends BackgroundMemento {
    private static final long serialVersionUID = 1L;

    @Override
    public BackgroundRes createBackgroundRes() {
        return new BlurBackgroundRes();
    }
}
