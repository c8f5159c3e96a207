/*
 * Tests how the filter manager turns effect kinds into parts and how it keeps and finds those
 * parts by time. Each test starts from a fresh project and manager. The manager adds parts through
 * addPart, and insertPart cuts an inserted part out of the part it lands in. After seekTo,
 * getCurrentPart and getCurrentFilter report what plays at that moment, checked here by exact
 * instance where a part owns its filter.
 */
package mobi.alriro.ffplayerlib.parts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import mobi.alriro.ffplayerlib.core.MultipleFilterPart;
import mobi.alriro.ffplayerlib.core.SpotlightFilterPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.effects.BulgeEffectPart;
import mobi.alriro.ffplayerlib.effects.KeyframeEffectPart;
import mobi.alriro.ffplayerlib.effects.SwirlEffectPart;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * The rules the effect parts rest on: which part each effect kind makes, and the time ranges the
 * manager keeps and finds them by.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterManagerTest {
    /**
     * A new project and manager are made before each test, so parts never carry over.
     */
    private VideoProject project;
    private FilterManager manager;

    @Before
    public void setUp() {
        // The plain Application skips the app's start-up, so the context the manager is built with
        // is set here.
        PlayerSettings.context = RuntimeEnvironment.getApplication();
        project = new VideoProject();
        project.setVideoScale(16 / 9f);
        manager = new FilterManager(project, PlayerSettings.context);
    }

    @Test
    public void insertedPartSplitsThePartItFallsIn() {
        FilterPart whole = manager.addPart(GPUFilterType.VIDEO_RGB, 0, 5000);
        // Inserting 1000 to 2000 into 0 to 5000 leaves 0 to 999, the insert, and a new tail from
        // 2001 to 5000.
        FilterPart inserted = manager.insertPart(new FilterPart(GPUFilterType.VIDEO_BLUR, 1000, 2000));

        assertEquals(3, project.getFilterPartCount());
        assertEquals(999, whole.getEndTime());
        // End times are inclusive, so 2000 still belongs to the insert and 2001 to the tail.
        manager.seekTo(2000);
        assertSame(inserted, manager.getCurrentPart());
        manager.seekTo(2001);
        assertEquals(GPUFilterType.VIDEO_RGB, manager.getCurrentPart().getFilterType());
        assertEquals(5000, manager.getCurrentPart().getEndTime());
    }

    @Test
    public void aFlickerPartSplitByAnInsertKeepsItsFilterItemsAfterIt() {
        // VIDEO_INVERT makes a flicker part, so the tail cut off by the insert is one too.
        manager.addPart(GPUFilterType.VIDEO_INVERT, 0, 5000);
        manager.insertPart(new FilterPart(GPUFilterType.VIDEO_BLUR, 1000, 2000));

        manager.seekTo(3000);
        FilterPart tail = manager.getCurrentPart();
        assertEquals(MultipleFilterPart.class, tail.getClass());
        assertEquals(2001, tail.getStartTime());
        // The tail keeps the whole list of two filter items, not a share of it.
        assertEquals(2, ((MultipleFilterPart) tail).toMultipleMemento().getFilterItemList().size());
    }

    @Test
    public void eachEffectKindMakesItsPart() {
        // The exact class, not a subclass, for a plain colour effect.
        assertEquals(FilterPart.class, manager.addPart(GPUFilterType.VIDEO_RGB, 0, 999).getClass());
        FilterPart flicker = manager.addPart(GPUFilterType.VIDEO_BIG1, 1000, 1999);
        SpotlightFilterPart spotlight = (SpotlightFilterPart) manager.addPart(GPUFilterType.SPOTLIGHT, 2000, 2999);
        KeyframeEffectPart bulge = (KeyframeEffectPart) manager.addPart(GPUFilterType.VIDEO_BULGE, 3000, 3999);
        KeyframeEffectPart swirl = (KeyframeEffectPart) manager.addPart(GPUFilterType.VIDEO_SWIRL, 4000, 4999);
        // One part for each of the five calls, since the ranges do not overlap.
        assertEquals(5, project.getFilterPartCount());

        // A flicker part steps through its list: 120 ms of VIDEO_BIG1, 50 of none, 120 of VIDEO_BIG1_1.
        assertTrue(flicker instanceof MultipleFilterPart);
        // 1000 is 0 ms in, within the first 120 ms of VIDEO_BIG1.
        manager.seekTo(1000);
        assertEquals(GPUFilterType.VIDEO_BIG1, flicker.getFilterType());
        // 130 ms in, inside the gap from 120 to 170.
        manager.seekTo(1130);
        assertEquals(GPUFilterType.NOFILTER, flicker.getFilterType());
        // 200 ms in, inside the VIDEO_BIG1_1 span from 170 to 290.
        manager.seekTo(1200);
        assertEquals(GPUFilterType.VIDEO_BIG1_1, flicker.getFilterType());

        // Spotlight and key-frame parts keep their own filter, which the manager hands on.
        manager.seekTo(2500);
        // The manager returns the part's own filter object, not a copy.
        assertSame(spotlight.getFilter(), manager.getCurrentFilter());
        manager.seekTo(3500);
        assertTrue(bulge instanceof BulgeEffectPart);
        assertSame(bulge.getFilter(), manager.getCurrentFilter());
        manager.seekTo(4500);
        assertTrue(swirl instanceof SwirlEffectPart);
        assertSame(swirl.getFilter(), manager.getCurrentFilter());

        // A key-frame part ends 100 ms after its last point.
        swirl.addPoint(0.5f, 0.5f, 4200);
        // A point at 4200 moves the end from 4999 to 4300.
        assertEquals(4300, swirl.getEndTime());
    }

    @Test
    public void nextKeyframePartOfTheSameKindHandsOnItsOwnFilter() {
        // Two parts of the same kind, back to back.
        KeyframeEffectPart first = (KeyframeEffectPart) manager.addPart(GPUFilterType.VIDEO_SWIRL, 0, 999);
        KeyframeEffectPart second = (KeyframeEffectPart) manager.addPart(GPUFilterType.VIDEO_SWIRL, 1000, 1999);

        manager.seekTo(500);
        assertSame(first.getFilter(), manager.getCurrentFilter());
        manager.seekTo(1500);
        // Crossing into the second part switches to its own filter instance rather than keeping
        // the first one.
        assertSame(second.getFilter(), manager.getCurrentFilter());
    }
}
