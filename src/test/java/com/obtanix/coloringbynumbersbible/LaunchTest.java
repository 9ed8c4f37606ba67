/*
 * Checks start-up: the splash screen parses the bundled catalogue into the app's picture and tab
 * lists, sets up the interstitial singleton and the music resource, deletes the seeded saved
 * progress of one picture, leaves a zones_pic_7.xml where only an online zone file existed, and
 * starts the category screen after about two seconds. A second test shows that an empty catalogue
 * keeps the splash on screen and leaves the app's lists alone.
 */
package com.obtanix.coloringbynumbersbible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.obtanix.coloringbynumbersbible.util.InterstitialManager;
import com.popkovanton.utils.music.MusicDefault;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

public class LaunchTest extends AppTestBase {
    @Test
    public void splashLoadsCatalogueAndOpensCategoriesAfterTwoSeconds() throws Exception {
        File bitmaps = app.getDir("bitmaps", Context.MODE_PRIVATE);
        // Seeds saved zones and a bitmap for pic_40, plus an online zone file for pic_7, so the
        // start-up clean-up has something to act on.
        assertTrue(new File(app.getFilesDir(), "zones_pic_40.xml").createNewFile());
        assertTrue(new File(bitmaps, "pic_40_m.png").createNewFile());
        assertTrue(new File(app.getFilesDir(), "online_zones_pic_7.xml").createNewFile());
        // Clearing both lists makes the splash fill them again.
        app.setImageModels(null);
        app.setCategoryTabs(null);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(4, app.getImageModels().size());
        assertEquals(3, app.getCategoryTabs().size());
        // The interstitial manager's static instance exists once the splash has run.
        assertNotNull(ReflectionHelpers.getStaticField(InterstitialManager.class, "instance"));
        assertEquals(R.raw.music, (int) ReflectionHelpers.getField(MusicDefault.getInstance(app), "musicRes"));
        // the one-time clean-up of 1.1.0
        assertFalse(new File(app.getFilesDir(), "zones_pic_40.xml").exists());
        assertFalse(new File(bitmaps, "pic_40_m.png").exists());
        // The online zone file for pic_7 now also exists under the plain zone-file name.
        assertTrue(new File(app.getFilesDir(), "zones_pic_7.xml").exists());

        // At 1900 ms no screen has started yet; 100 ms later the category intent appears, which
        // puts the delay between the two.
        idle(1900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idle(100);
        // Unlike peek, this takes the intent off the queue.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The category screen is built from the splash's own intent.
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, next).setup().get();
        TabLayout tabs = categories.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        // The tab order follows the catalogue, with "My works" first.
        assertEquals("My works", tabs.getTabAt(0).getText().toString());
        assertEquals("Nature", tabs.getTabAt(1).getText().toString());
        assertEquals("Animals", tabs.getTabAt(2).getText().toString());
    }

    @Test
    public void anEmptyCatalogueKeepsTheSplashOpen() {
        // Built without setup, so no lifecycle step runs and only the direct call below acts.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).get();
        splash.getImageModels(new ArrayList<>(), new ArrayList<>());
        idle(3000);
        // With empty lists, nothing starts even after three seconds.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // The empty lists are not stored, so the app keeps its four pictures.
        assertEquals(4, app.getImageModels().size());
    }
}
