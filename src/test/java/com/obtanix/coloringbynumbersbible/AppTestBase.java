/*
 * Loads the bundled picture catalogue into the real MyApplication before each test, which puts the
 * app where the splash would leave it, and resets static singletons after each test so the next
 * test starts with none of them. The parser's callback stores the models and category tabs on the
 * application, and both screens under test read them from there. Subclasses drive the main looper
 * through idle and waitFor. They open screens through startCategory, which skips the first-launch
 * behaviour, and openColoring, which selects a picture by index and returns only once it has
 * loaded.
 */
package com.obtanix.coloringbynumbersbible;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.obtanix.coloringbynumbersbible.parser.XMLParserMainThread;
import com.obtanix.coloringbynumbersbible.sound.Sound;
import com.obtanix.coloringbynumbersbible.ui.ToastCustom;
import com.obtanix.coloringbynumbersbible.util.InterstitialManager;
import com.popkovanton.utils.music.MusicDefault;

import hotchemi.android.rate.AppRate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app as the splash leaves it: the bundled catalogue loaded into MyApplication. Singletons
 * are dropped after each test, as a new process would have none.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Set in loadCatalogue before every test; subclasses reach the application and its catalogue
     * through it.
     */
    protected MyApplication app;
    /**
     * The private preferences file named after the package; tests write first_launch into it and
     * read music_enabled back from it.
     */
    protected SharedPreferences prefs;

    @Before
    public void loadCatalogue() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // Any catalogue index that openColoring uses must exist in the list that this callback
        // stores.
        new XMLParserMainThread(app, (models, tabs) -> {
            app.setImageModels(models);
            app.setCategoryTabs(tabs);
        });
    }

    @After
    public void dropSingletons() {
        // Releases Glide's singleton, so the next test builds a new one against that test's
        // application.
        Glide.tearDown();
        // Clears the static flag in ViewTarget that records whether a view tag has been used;
        // otherwise its value would carry over into later tests.
        ReflectionHelpers.setStaticField(ViewTarget.class, "isTagUsedAtLeastOnce", false);
        // Clearing each class's static instance field means the next getInstance call in a later
        // test cannot return an object bound to an earlier test's application.
        for (Class<?> type : new Class<?>[]{MusicDefault.class, Sound.class, ToastCustom.class, InterstitialManager.class})
            ReflectionHelpers.setStaticField(type, "instance", null);
        // AppRate holds its singleton in a field named singleton rather than instance, so the loop
        // above cannot clear it.
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that falls due within
     * that span, delayed posts included; no real time passes.
     */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs the main looper while background work (loading, images) finishes.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Makes up to 500 rounds of roughly 20 ms real sleep each, about ten seconds in all,
        // before failing. The real sleep lets background threads progress, and idle() then runs
        // whatever they posted back to the main thread.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after idling, so results that were posted but not yet run
            // are counted.
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /**
     * The category screen after its first launch, as the user sees it from then on.
     */
    protected CategoryActivity startCategory() {
        // Has to be stored before the activity is built, because setup runs onCreate, which would
        // otherwise treat the start as a first launch and open the first picture.
        prefs.edit().putBoolean("first_launch", false).apply();
        return Robolectric.buildActivity(CategoryActivity.class).setup().get();
    }

    /**
     * Opens picture i as CategoryActivity does, and waits until it has loaded.
     */
    protected ActivityController<ColoringActivity> openColoring(int index) throws InterruptedException {
        // The colouring screen learns which picture to show from the application, so the selection
        // must come before setup runs onCreate.
        app.setImageModel(app.getImageModels().get(index));
        ActivityController<ColoringActivity> controller = Robolectric.buildActivity(ColoringActivity.class).setup();
        waitFor(controller.get()::isLoadComplete);
        // Runs another second of looper time, so delayed work queued once loading has finished has
        // already happened when the test begins.
        idle(1000);
        return controller;
    }

    /**
     * For tests that don't drive the activity's lifecycle further.
     */
    protected ColoringActivity startColoring(int index) throws InterruptedException {
        return openColoring(index).get();
    }
}
