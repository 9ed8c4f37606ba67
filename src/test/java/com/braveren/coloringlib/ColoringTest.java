/*
 * Robolectric tests for the coloring library's Coloring class and its XML zone files, run in
 * native graphics mode so bitmap pixels hold real values. Each test starts from the same setup: a
 * coloured key picture, a black-on-white outline, three zones added by hand and two groups, then
 * zones built from the key. The tests tap, fill, ask for hints, use the wand and the bomb, add
 * textures and glitter, and then check pixels of getBitmap and the counts Coloring reports.
 * Returned ids are group ids: filling blue zone 2 returns group 1.
 */
package com.braveren.coloringlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import com.braveren.coloringlib.model.ColorZone;
import com.braveren.coloringlib.utils.XMLMonk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A 60 x 20 picture: red | line | blue | line | red, the lines 2 px wide at x 19-20 and 39-40.
 * Red is group 0 (zones 0 and 1), blue group 1 (zone 2).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoringTest {
    /**
     * Three distinct greys, so empty, highlighted and bright-highlighted pixels each read back as
     * their own colour.
     */
    private static final int EMPTY = Color.WHITE, HIGHLIGHT = Color.GRAY, BRIGHT = Color.LTGRAY;
    private static final int RED = Color.RED, BLUE = Color.BLUE;
    private Bitmap key;
    private Bitmap outline;
    private Coloring coloring;

    /**
     * Columns 19, 20, 39 and 40 take the line colour, columns 21 to 38 blue, and the rest red.
     * That leaves red areas at 0-18 and 41-59. Example: x 30 is blue and x 45 is red.
     */
    private static Bitmap picture(int red, int blue, int line) {
        Bitmap bitmap = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 60; x++) {
            int color = x == 19 || x == 20 || x == 39 || x == 40 ? line : x > 20 && x < 39 ? blue : red;
            for (int y = 0; y < 20; y++) bitmap.setPixel(x, y, color);
        }
        return bitmap;
    }

    @Before
    public void zonesFromTheFile() {
        // The key holds the real colours. The outline has the same lines with white areas, so the
        // picture starts blank.
        key = picture(RED, BLUE, Color.BLACK);
        outline = picture(Color.WHITE, Color.WHITE, Color.BLACK);
        coloring = new Coloring(outline).setColorEmpty(EMPTY).setColorHighlight(HIGHLIGHT).setColorHighlightBright(BRIGHT);
        // Seed points lie inside each area: x 9 in the left red area, x 49 in the right red one,
        // and later x 29 in blue.
        coloring.addColorZone((short) 9, (short) 10, (byte) 8, false, false);
        coloring.addColorZone((short) 49, (short) 10, (byte) 8, false, false);
        // The red group takes both zones added so far, with first zone id 0 and a count of 2. The
        // list is copied, so the blue zone added next does not join it.
        coloring.addGroup(new ArrayList<>(coloring.getZones()), RED, Color.WHITE, (short) 0, (short) 2, true);
        coloring.addColorZone((short) 29, (short) 10, (byte) 8, false, true);
        // subList(2, 3) holds only the blue zone, so that group starts at zone 2 and has one zone.
        coloring.addGroup(new ArrayList<>(coloring.getZones().subList(2, 3)), BLUE, Color.WHITE, (short) 2, (short) 1, true);
        coloring.buildColorZones(key);
        coloring.fillColoredZones();
    }

    @Test
    public void aTapFillsItsZoneOnlyInTheChosenColourAndALineTakesTheNearestZone() {
        // With no colour chosen, a tap fills nothing and returns -1.
        assertEquals(-1, coloring.tryFillZone((short) 9, (short) 10, (short) 3)); // no colour chosen
        coloring.colorSet(RED);
        // Once red is chosen, the empty red pixels show the highlight: (0,0) reads HIGHLIGHT and
        // (4,0) reads BRIGHT.
        assertEquals(HIGHLIGHT, coloring.getBitmap().getPixel(0, 0));
        assertEquals(BRIGHT, coloring.getBitmap().getPixel(4, 0));
        // A blue zone tapped while red is chosen stays empty.
        assertEquals(-1, coloring.tryFillZone((short) 29, (short) 10, (short) 3)); // blue zone
        assertEquals(EMPTY, coloring.getBitmap().getPixel(29, 10));
        // A tap on the line finds no zone with radius 0. With radius 3 the nearest zone pixel is
        // red x 18, 1 px away, against blue x 21, 2 px away, so group 0 is filled.
        assertEquals(-1, coloring.tryFillZone((short) 19, (short) 10, (short) 0)); // the line, no radius
        assertEquals(0, coloring.tryFillZone((short) 19, (short) 10, (short) 3)); // the line, red at 1 px
        assertEquals(RED, coloring.getBitmap().getPixel(0, 0));
        // Line pixels keep the outline's black after the fill.
        assertEquals(Color.BLACK, coloring.getBitmap().getPixel(19, 0));
        // Filling a zone that is already coloured returns -1.
        assertEquals(-1, coloring.tryFillZone((short) 9, (short) 10, (short) 3)); // already coloured
        assertEquals(1, coloring.getColoredZoneById((short) 0));
        // Group 0 is not done with only one of its two zones coloured, and -1, which is no group,
        // also reads false.
        assertFalse(coloring.checkGroup((short) 0));
        assertFalse(coloring.checkGroup((short) -1));
    }

    @Test
    public void groupsAndThePictureFinishWhenAllTheirZonesAreColoured() {
        coloring.colorSet(RED);
        coloring.tryFillZone((short) 9, (short) 10, (short) 3);
        coloring.tryFillZone((short) 49, (short) 10, (short) 3);
        assertTrue(coloring.checkGroup((short) 0));
        // Both red zones are coloured, so group 0, the colour red and the coloured-group count all
        // report done.
        assertTrue(coloring.checkColor(RED));
        assertEquals(1, coloring.getColoredGroup());
        // The picture is not finished while the blue zone is empty.
        assertFalse(coloring.checkColorsEnd());
        coloring.colorSet(BLUE);
        assertEquals(1, coloring.tryFillZone((short) 29, (short) 10, (short) 3));
        assertTrue(coloring.checkColorsEnd());

        // resetZones clears the fills, and updateBitmap redraws them before the pixels are read.
        coloring.resetZones();
        coloring.updateBitmap();
        assertEquals(0, coloring.getColoredGroup());
        assertEquals(EMPTY, coloring.getBitmap().getPixel(0, 0));
        // The reset also clears the chosen colour, so tapping blue fails without a new colorSet.
        assertEquals(-1, coloring.tryFillZone((short) 29, (short) 10, (short) 3)); // the choice is gone too
    }

    @Test
    public void theHintPointsAtTheCentreOfAnEmptyZoneOfTheChosenColour() {
        // With no colour chosen, the hint point's x is -1.
        assertEquals(-1, coloring.getHintPoint().x);
        coloring.colorSet(RED);
        coloring.tryFillZone((short) 9, (short) 10, (short) 3);
        // With zone 0 filled, the hint is the other red zone at (49, 10).
        assertEquals(new Point(49, 10), coloring.getHintPoint());
        coloring.tryFillZone((short) 49, (short) 10, (short) 3);
        // With every red zone coloured, there is no hint.
        assertEquals(-1, coloring.getHintPoint().x);
    }

    @Test
    public void theWandColoursAWholeGroupAndTheBombEveryZoneInItsRadius() {
        // The wand needs no chosen colour: a tap on either red zone colours the whole group and
        // returns group id 0, so pixel (0,0) in the other zone turns red.
        assertEquals(0, coloring.tryUseWand((short) 49, (short) 10, (short) 3));
        assertEquals(RED, coloring.getBitmap().getPixel(0, 0));
        // The group is already done, so the wand returns -1.
        assertEquals(-1, coloring.tryUseWand((short) 9, (short) 10, (short) 3)); // done already
        coloring.resetZones();
        // A bomb at x 29 with radius 5 reaches only the blue zone, because red begins 11 px away
        // at x 18. It returns the ids of the groups it coloured.
        assertEquals(Arrays.asList((short) 1), coloring.tryDropBomb((short) 29, (short) 10, (short) 5));
        assertEquals(0, coloring.getColoredZoneById((short) 0));
        // Radius 11 reaches x 18 in zone 0 but not x 41, which is 12 px away. Blue is already
        // coloured, so only group 0 is returned.
        assertEquals(Arrays.asList((short) 0), coloring.tryDropBomb((short) 29, (short) 10, (short) 11));
        assertEquals(1, coloring.getColoredZoneById((short) 0)); // the far red zone is 12 px away
    }

    @Test
    public void texturesShadeFillsAndGlitterZonesGetAStar() {
        Bitmap texture = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // A mid-grey texture halves each channel of the fill: red 255 becomes 128.
        texture.eraseColor(Color.rgb(128, 128, 128));
        coloring.addTexture(texture);
        Bitmap star = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        star.eraseColor(Color.YELLOW);
        // One yellow 4x4 star is the only glitter image.
        coloring.setStars(new ArrayList<>(Arrays.asList(star)));
        coloring.setUseGlitter(true);
        coloring.tryUseWand((short) 9, (short) 10, (short) 3);
        assertEquals(Color.rgb(128, 0, 0), coloring.getBitmap().getPixel(0, 0));
        coloring.tryUseWand((short) 29, (short) 10, (short) 3);
        // In the blue zone, the only zone added with its last flag true, the star covers the point
        // (29,10).
        assertEquals(Color.YELLOW, coloring.getBitmap().getPixel(29, 10)); // the blue zone glitters
        // Away from the star, the blue zone is shaded like red: blue 255 becomes 128.
        assertEquals(Color.rgb(0, 0, 128), coloring.getBitmap().getPixel(22, 1));
    }

    @Test
    public void buildingModeMakesAZonePerAreaAndAGroupPerColour() {
        // No zones or groups are added by hand, so buildColorZones makes them from the key.
        Coloring built = new Coloring(outline);
        built.buildColorZones(key);
        // There are two groups, one per key colour, and three zones, one per enclosed area.
        assertEquals(2, built.getGroupsSize());
        assertEquals(3, built.getZones().size());
        assertEquals(RED, built.getGroups().get(0).getColor());
        assertEquals(0, built.getGroups().get(0).getFirstZoneId());
        assertEquals(2, built.getGroups().get(0).getZonesCount());
        assertEquals(2, built.getGroups().get(1).getFirstZoneId());
        ColorZone blue = built.getZones().get(2);
        // The blue zone's centre lies between the two lines.
        assertTrue(blue.getCenterX() > 20 && blue.getCenterX() < 39);
        assertEquals(8, blue.getCenterWeight());
        // Red is the main colour: it covers 2 × 19 × 20 = 760 pixels, against 18 × 20 = 360 for
        // blue.
        assertEquals(RED, built.getMainPictureColor());
        // Only non-line pixels count: 60 - 4 = 56 columns times 20 rows gives 1120.
        assertEquals(20 * 56, built.getPixelsCount());
    }

    @Test
    public void zoneFilesRoundTripAndABrokenOneReadsAsNull() throws Exception {
        // Builds one color_group node holding one color_zone child, each with a single attribute.
        XMLMonk.ItemNode group = new XMLMonk.ItemNode("color_group");
        group.addAttr(new XMLMonk.ItemNodeAtribute("color", "#FF0000"));
        XMLMonk.ItemNode zone = new XMLMonk.ItemNode("color_zone");
        zone.addAttr(new XMLMonk.ItemNodeAtribute("colored", "true"));
        group.addChild(zone);
        XMLMonk monk = new XMLMonk();
        // Written to the app's private files under this name, then read back from the same file.
        monk.writeXML(RuntimeEnvironment.getApplication(), "zones_test.xml", null, new ArrayList<>(Arrays.asList(group)));
        ArrayList<XMLMonk.ItemNode> read = monk.readXml(RuntimeEnvironment.getApplication().openFileInput("zones_test.xml"));
        assertEquals(1, read.size());
        assertEquals("color_group", read.get(0).getName());
        // Attribute values come back as the same strings, both on the group and on its child.
        assertEquals("#FF0000", read.get(0).getAttrs().get(0).getValue());
        assertEquals("true", read.get(0).getChilds().get(0).getAttrs().get(0).getValue());
        // A color_group left unclosed makes readXml return null instead of a partial tree.
        assertNull(monk.readXml(new ByteArrayInputStream("<color_groups><color_group></color_groups>".getBytes())));
    }
}
