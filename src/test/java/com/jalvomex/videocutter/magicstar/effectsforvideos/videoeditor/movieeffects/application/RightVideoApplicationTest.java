/*
 * Checks that Robolectric starts the manifest's application class and that its start-up fills
 * PlayerSettings with the application context, the app name and a text font. It also checks the
 * low and medium phone flags, which are chosen from the screen width each test sets through
 * qualifiers. Both flag sets are static and outlive a single test, so they are cleared before the
 * class and after each test.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import mobi.alriro.ffplayerlib.player.PlayerSettings;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Robolectric builds the application for each test before the test body runs, so each method's
 * qualifiers decide the screen its start-up sees.
 */
@RunWith(RobolectricTestRunner.class)
public class RightVideoApplicationTest {

    @BeforeClass
    public static void clearFlagsOfEarlierTests() {
        // other test classes in the same sandbox start the app with the default small screen
        RightVideoApplication.isLowPhone = false;
        RightVideoApplication.isMediumPhone = false;
    }

    @After
    public void resetFlags() {
        // onCreate only ever sets the flags, so each start begins from false.
        RightVideoApplication.isLowPhone = false;
        RightVideoApplication.isMediumPhone = false;
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void manifestApplicationStartsAndSetsThePlayerSettings() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof RightVideoApplication);
        // The player library's context must be the application object itself.
        assertEquals(app, PlayerSettings.context);
        assertEquals(app.getString(com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R.string.app_name),
                PlayerSettings.appName);
        assertNotNull(RightVideoApplication.TextFont);
        // below 540 px the phone counts as low
        assertTrue(PlayerSettings.isLowPhone);
        assertFalse(PlayerSettings.isMediumPhone);
    }

    @Test
    @Config(qualifiers = "w640dp-h1000dp")
    public void mediumScreenUpTo640() {
        assertFalse(PlayerSettings.isLowPhone);
        assertTrue(PlayerSettings.isMediumPhone);
    }

    @Test
    @Config(qualifiers = "w720dp-h1280dp")
    public void wideScreenIsNeither() {
        assertFalse(RightVideoApplication.isLowPhone);
        assertFalse(RightVideoApplication.isMediumPhone);
        assertFalse(PlayerSettings.isLowPhone);
    }
}
