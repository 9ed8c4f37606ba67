/*
 * Checks the two catalogue parsers against the bundled XML: XMLParser runs as an async task and
 * reports later through its callback, while XMLParserMainThread has already reported by the time
 * its constructor returns. Each callback appends its lists to models and tabs, so index 0 holds
 * the first delivery. The splash-parsed catalogue already in the app is read directly to check
 * each picture's names, flags, tags and colour.
 */
package com.obtanix.coloringbynumbersbible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.obtanix.coloringbynumbersbible.model.CategoryTab;
import com.obtanix.coloringbynumbersbible.model.ImageModelCustom;
import com.obtanix.coloringbynumbersbible.parser.XMLParser;
import com.obtanix.coloringbynumbersbible.parser.XMLParserMainThread;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ParserTest extends AppTestBase {
    /**
     * One entry per callback call, in call order.
     */
    private final List<ArrayList<ImageModelCustom>> models = new ArrayList<>();
    private final List<ArrayList<CategoryTab>> tabs = new ArrayList<>();

    @Test
    public void backgroundLoaderHandsOverEveryPictureAvailableWithTabColours() throws Exception {
        new XMLParser(app, (imageModels, categoryTabs) -> {
            models.add(imageModels);
            tabs.add(categoryTabs);
        }).execute();
        // The task reports asynchronously, so the test waits for the first delivery.
        waitFor(() -> !models.isEmpty());

        assertEquals(4, models.get(0).size());
        // The background load marks every picture available, whereas the app's own list below
        // keeps pictures 0 and 2 unavailable.
        for (ImageModelCustom model : models.get(0)) assertTrue(model.isAvailable());
        assertEquals(Arrays.asList("nature", "animals"), models.get(0).get(3).getTags());
        assertEquals(Color.parseColor("#2E9E4F"), tabs.get(0).get(1).getTitleColor());
        assertEquals("Nature", tabs.get(0).get(1).getTitleLocalize());
        // Tab 1 carries titles in three languages.
        assertEquals(3, tabs.get(0).get(1).getAllLanguage().size());
    }

    @Test
    public void splashParserKeepsEachPicturesFlagsTagsAndColour() {
        ArrayList<ImageModelCustom> pictures = app.getImageModels();
        assertEquals("pic_1.png", pictures.get(0).getPicName());
        assertEquals("zones_pic_1.xml", pictures.get(0).getZoneName());
        assertEquals("pic_1_m.png", pictures.get(0).getPic_mName());
        assertEquals(Color.parseColor("#E0503A"), pictures.get(0).getMainColor());
        // The first picture is neither rewarded nor available.
        assertFalse(pictures.get(0).isRewarded() || pictures.get(0).isAvailable());
        assertTrue(pictures.get(2).isRewarded());
        assertFalse(pictures.get(2).isAvailable());
        assertTrue(pictures.get(3).isAvailable());
        assertEquals(Arrays.asList("nature"), pictures.get(0).getTags());
        assertEquals(Arrays.asList("nature", "animals"), pictures.get(3).getTags());
        assertEquals("my", app.getCategoryTabs().get(0).getTitle());
    }

    @Test
    public void tabTitlesFollowTheDeviceLanguageAndFallBackToTheFirst() {
        // The default locale is restored in finally, so later tests never see Russian or Japanese.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("ru"));
            // The tabs are read right after construction, so this parser has already called back
            // when the constructor returns.
            new XMLParserMainThread(app, (imageModels, categoryTabs) -> tabs.add(categoryTabs));
            // No Japanese title exists, so the tab falls back to the first language listed.
            Locale.setDefault(Locale.JAPANESE);
            new XMLParserMainThread(app, (imageModels, categoryTabs) -> tabs.add(categoryTabs));
        } finally {
            Locale.setDefault(saved);
        }
        assertEquals("Природа", tabs.get(0).get(1).getTitleLocalize());
        assertEquals("Nature", tabs.get(1).get(1).getTitleLocalize());
        // The raw title stays lower-case; only the localized title changes with the locale.
        assertEquals("nature", tabs.get(1).get(1).getTitle());
    }
}
