package com.braveren.coloringlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braveren.coloringlib.model.ColorGroup;
import com.braveren.coloringlib.model.ColorZone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The picture being coloured. Zones are areas of the colour key; each zone belongs to one group
 * (one palette colour). The working bitmap is the outline with every zone painted: its group's
 * colour once coloured, the empty colour before, and a checker of the two highlight colours while
 * its group is the chosen one.
 */
public class Coloring {
    /**
     * Smallest number size, in pixels of a 480 px wide display, that is still shown.
     */
    private static final float MIN_NUMBER_SIZE = 9;

    private final int width;
    private final int height;
    private final int[] outline;
    private final int[] pixels;
    private Bitmap bitmap;
    private final int[] zoneMap;
    private final int[] fillQueue;

    private final ArrayList<ColorZone> zones = new ArrayList<>();
    private final ArrayList<ColorGroup> groups = new ArrayList<>();
    private final ArrayList<TextView> numbers = new ArrayList<>();
    private boolean numbersOfColoredZones;

    private int colorEmpty = Color.WHITE;
    private int colorHighlight = Color.LTGRAY;
    private int colorHighlightBright = Color.WHITE;
    private int currGroup = -1;

    private int[] texture;
    private int textureWidth;
    private ArrayList<Bitmap> stars;
    private boolean useGlitter;
    private float scaleCoef = 1;

    public Coloring(Bitmap original) {
        width = original.getWidth();
        height = original.getHeight();
        outline = new int[width * height];
        original.getPixels(outline, 0, width, 0, 0, width, height);
        pixels = outline.clone();
        bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        zoneMap = new int[width * height];
        fillQueue = new int[width * height];
        Arrays.fill(zoneMap, -1);
    }

    public Coloring setColorEmpty(int color) {
        colorEmpty = color;
        return this;
    }

    public Coloring setColorHighlight(int color) {
        colorHighlight = color;
        return this;
    }

    public Coloring setColorHighlightBright(int color) {
        colorHighlightBright = color;
        return this;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getBtmWidth() {
        return width;
    }

    public int getBtmHeight() {
        return height;
    }

    public ArrayList<ColorZone> getZones() {
        return zones;
    }

    public ArrayList<ColorGroup> getGroups() {
        return groups;
    }

    public int getGroupsSize() {
        return groups.size();
    }

    //region building
    public void addColorZone(short x, short y, byte centerMass, boolean colored, boolean glitter) {
        zones.add(new ColorZone(x, y, centerMass, colored, glitter));
    }

    /**
     * The group's finished state follows from its zones' own flags, so notFinished is not kept.
     */
    public void addGroup(ArrayList<ColorZone> groupZones, int color, int txtColor, short firstZoneId, short zonesCount, boolean notFinished) {
        for (ColorZone zone : groupZones) {
            zone.setGroupId((short) groups.size());
        }
        groups.add(new ColorGroup(groupZones, color, txtColor, firstZoneId, zonesCount));
    }

    /**
     * Finds every zone's pixels in the colour key: the connected area of the key's colour around
     * the zone's centre. With no zones yet (building mode), each connected area of one colour in
     * the key becomes a zone, and each colour a group.
     */
    public void buildColorZones(Bitmap colors) {
        Bitmap key = colors.getWidth() == width && colors.getHeight() == height
                ? colors : Bitmap.createScaledBitmap(colors, width, height, false);
        int[] keyPixels = new int[width * height];
        key.getPixels(keyPixels, 0, width, 0, 0, width, height);
        Arrays.fill(zoneMap, -1);

        if (zones.isEmpty()) {
            buildZonesFromKey(keyPixels);
            return;
        }
        for (int i = 0; i < zones.size(); i++) {
            ColorZone zone = zones.get(i);
            if (zone.getCenterX() < 0 || zone.getCenterX() >= width || zone.getCenterY() < 0 || zone.getCenterY() >= height)
                continue;
            zone.setPixels(floodFill(keyPixels, zone.getCenterY() * width + zone.getCenterX(), i));
        }
    }

    private void buildZonesFromKey(int[] keyPixels) {
        Map<Integer, ArrayList<int[]>> areasByColor = new LinkedHashMap<>();
        for (int p = 0; p < keyPixels.length; p++) {
            int color = keyPixels[p];
            if (zoneMap[p] >= 0 || color == Color.BLACK || Color.alpha(color) == 0) continue;
            ArrayList<int[]> areas = areasByColor.get(color);
            if (areas == null) areasByColor.put(color, areas = new ArrayList<>());
            areas.add(floodFill(keyPixels, p, Integer.MAX_VALUE));
        }
        Arrays.fill(zoneMap, -1);
        for (Map.Entry<Integer, ArrayList<int[]>> entry : areasByColor.entrySet()) {
            short firstId = (short) zones.size();
            ArrayList<ColorZone> groupZones = new ArrayList<>();
            for (int[] area : entry.getValue()) {
                for (int p : area) zoneMap[p] = zones.size();
                int center = findCenter(area);
                int weight = Math.min(127, Math.max(1, distanceToBorder(center, area)));
                ColorZone zone = new ColorZone((short) (center % width), (short) (center / width), (byte) weight, false, false);
                zone.setPixels(area);
                zones.add(zone);
                groupZones.add(zone);
            }
            int color = entry.getKey();
            int txtColor = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 128000
                    ? Color.BLACK : Color.WHITE;
            addGroup(groupZones, color, txtColor, firstId, (short) groupZones.size(), true);
        }
    }

    /**
     * Marks the 4-connected area of the start pixel's key colour with the zone id and returns its
     * pixel indices.
     */
    private int[] floodFill(int[] keyPixels, int start, int zoneId) {
        int color = keyPixels[start];
        int top = 0, count = 0;
        fillQueue[top++] = start;
        zoneMap[start] = zoneId;
        // Each pixel is queued once, so the queue ends up holding the whole area.
        while (top > count) {
            int p = fillQueue[count++];
            int x = p % width;
            if (x > 0) top = enqueue(keyPixels, color, p - 1, zoneId, top);
            if (x < width - 1) top = enqueue(keyPixels, color, p + 1, zoneId, top);
            if (p >= width) top = enqueue(keyPixels, color, p - width, zoneId, top);
            if (p < keyPixels.length - width) top = enqueue(keyPixels, color, p + width, zoneId, top);
        }
        return Arrays.copyOf(fillQueue, count);
    }

    private int enqueue(int[] keyPixels, int color, int p, int zoneId, int top) {
        if (zoneMap[p] < 0 && keyPixels[p] == color) {
            zoneMap[p] = zoneId;
            fillQueue[top++] = p;
        }
        return top;
    }

    /**
     * The area's pixel farthest from its border, so a number drawn there stays inside.
     */
    private int findCenter(int[] area) {
        int best = area[0], bestDistance = -1;
        int step = Math.max(1, area.length / 400);
        for (int i = 0; i < area.length; i += step) {
            int distance = distanceToBorder(area[i], area);
            if (distance > bestDistance) {
                bestDistance = distance;
                best = area[i];
            }
        }
        return best;
    }

    private int distanceToBorder(int p, int[] area) {
        int id = zoneMap[area[0]];
        int x = p % width, y = p / width, d = 0;
        while (inZone(x + d + 1, y, id) && inZone(x - d - 1, y, id) && inZone(x, y + d + 1, id) && inZone(x, y - d - 1, id))
            d++;
        return d;
    }

    private boolean inZone(int x, int y, int id) {
        return x >= 0 && y >= 0 && x < width && y < height && zoneMap[y * width + x] == id;
    }

    public int getPixelsCount() {
        int count = 0;
        for (ColorZone zone : zones) count += zone.getPixels().length;
        return count;
    }

    public void addTexture(Bitmap textureBitmap) {
        textureWidth = textureBitmap.getWidth();
        texture = new int[textureWidth * textureBitmap.getHeight()];
        textureBitmap.getPixels(texture, 0, textureWidth, 0, 0, textureWidth, textureBitmap.getHeight());
    }

    public void setStars(ArrayList<Bitmap> stars) {
        this.stars = stars;
    }

    public void setUseGlitter(boolean useGlitter) {
        this.useGlitter = useGlitter;
    }

    /**
     * Numbers are sized for a 480 px wide display and scaled to this one.
     */
    public void setScaleCoef(Point display) {
        scaleCoef = Math.max(1, Math.min(display.x, display.y)) / 480f;
    }
    //endregion building

    //region state
    private ColorGroup groupOf(short groupId) {
        return groupId >= 0 && groupId < groups.size() ? groups.get(groupId) : null;
    }

    public int getColoredZoneById(short groupId) {
        ColorGroup group = groupOf(groupId);
        return group == null ? 0 : group.getColoredCount();
    }

    public boolean checkGroup(short groupId) {
        ColorGroup group = groupOf(groupId);
        return group != null && group.isFinished();
    }

    public int getColoredGroup() {
        int count = 0;
        for (ColorGroup group : groups) {
            if (group.isFinished()) count++;
        }
        return count;
    }

    public boolean checkColorsEnd() {
        return getColoredGroup() == groups.size();
    }

    /**
     * True when the group of this colour is fully coloured.
     */
    public boolean checkColor(int color) {
        for (ColorGroup group : groups) {
            if (group.getColor() == color) return group.isFinished();
        }
        return false;
    }

    /**
     * The colour of the largest group, by pixels.
     */
    public int getMainPictureColor() {
        int mainColor = colorEmpty, mainPixels = -1;
        for (ColorGroup group : groups) {
            int count = 0;
            for (ColorZone zone : group.getZones()) count += zone.getPixels().length;
            if (count > mainPixels) {
                mainPixels = count;
                mainColor = group.getColor();
            }
        }
        return mainColor;
    }

    public void resetZones() {
        currGroup = -1;
        for (ColorZone zone : zones) zone.setColored(false);
    }
    //endregion state

    //region colouring
    /**
     * Chooses the group of this colour (0 or an unknown colour chooses none) and highlights its
     * zones that are still empty.
     */
    public void colorSet(int color) {
        hideHighlight();
        currGroup = -1;
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getColor() == color) currGroup = i;
        }
        paintGroup(currGroup);
        commit();
    }

    public void colorDrop() {
        hideHighlight();
        currGroup = -1;
    }

    /**
     * Paints the chosen group's empty zones plain again; the choice itself stays.
     */
    public void hideHighlight() {
        int group = currGroup;
        currGroup = -1;
        paintGroup(group);
        currGroup = group;
        commit();
    }

    /**
     * Colours the zone under the tap when it belongs to the chosen group. A tap on a line takes
     * the nearest zone within the radius. Returns the group id, or -1 when nothing was coloured.
     */
    public short tryFillZone(short x, short y, short radius) {
        if (currGroup < 0) return -1;
        ColorZone zone = findZone(x, y, radius);
        if (zone == null || zone.isColored() || zone.getGroupId() != currGroup) return -1;
        colorZone(zones.indexOf(zone));
        commit();
        return zone.getGroupId();
    }

    /**
     * Colours every zone of the tapped zone's group. Returns the group id, or -1 on a miss or a
     * group that is already done.
     */
    public short tryUseWand(short x, short y, short radius) {
        ColorZone zone = findZone(x, y, radius);
        if (zone == null || checkGroup(zone.getGroupId())) return -1;
        ColorGroup group = groups.get(zone.getGroupId());
        for (int i = 0; i < group.getZonesCount(); i++) colorZone(group.getFirstZoneId() + i);
        commit();
        return zone.getGroupId();
    }

    /**
     * Colours every empty zone with a pixel within the radius, whatever its group. Returns the
     * ids of the groups that changed.
     */
    public ArrayList<Short> tryDropBomb(short x, short y, short radius) {
        ArrayList<Short> changedGroups = new ArrayList<>();
        for (int dy = -radius; dy <= radius; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                int px = x + dx, py = y + dy;
                if (dx * dx + dy * dy > radius * radius || px < 0 || py < 0 || px >= width || py >= height) continue;
                int id = zoneMap[py * width + px];
                if (id < 0 || zones.get(id).isColored()) continue;
                colorZone(id);
                if (!changedGroups.contains(zones.get(id).getGroupId())) changedGroups.add(zones.get(id).getGroupId());
            }
        }
        commit();
        return changedGroups;
    }

    private ColorZone findZone(int x, int y, int radius) {
        if (x >= 0 && y >= 0 && x < width && y < height && zoneMap[y * width + x] >= 0)
            return zones.get(zoneMap[y * width + x]);
        ColorZone nearest = null;
        int nearestDistance = radius * radius + 1;
        for (int py = Math.max(0, y - radius); py < Math.min(height, y + radius + 1); py++) {
            for (int px = Math.max(0, x - radius); px < Math.min(width, x + radius + 1); px++) {
                int id = zoneMap[py * width + px];
                int distance = (px - x) * (px - x) + (py - y) * (py - y);
                if (id >= 0 && distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = zones.get(id);
                }
            }
        }
        return nearest;
    }

    private void colorZone(int id) {
        zones.get(id).setColored(true);
        paintZone(zones.get(id));
        if (id < numbers.size() && !numbersOfColoredZones) numbers.get(id).setVisibility(View.INVISIBLE);
    }

    /**
     * The centre of an empty zone of the chosen group, in picture pixels, or x = -1 when there is none.
     */
    public Point getHintPoint() {
        ColorGroup group = groupOf((short) currGroup);
        if (group != null) {
            for (ColorZone zone : group.getZones()) {
                if (!zone.isColored()) return new Point(zone.getCenterX(), zone.getCenterY());
            }
        }
        return new Point(-1, -1);
    }
    //endregion colouring

    //region painting
    public void fillColoredZones() {
        for (ColorZone zone : zones) paintZone(zone);
        commit();
    }

    public void updateBitmap() {
        fillColoredZones();
    }

    private void paintGroup(int groupId) {
        if (groupId < 0) return;
        for (ColorZone zone : groups.get(groupId).getZones()) paintZone(zone);
    }

    private void paintZone(ColorZone zone) {
        int color = zone.isColored() ? groups.get(zone.getGroupId()).getColor() : colorEmpty;
        boolean highlight = !zone.isColored() && zone.getGroupId() == currGroup;
        for (int p : zone.getPixels()) {
            int x = p % width, y = p / width;
            int c = color;
            if (highlight) c = ((x >> 2) + (y >> 2)) % 2 == 0 ? colorHighlight : colorHighlightBright;
            else if (zone.isColored() && texture != null)
                c = multiply(c, texture[(y % (texture.length / textureWidth)) * textureWidth + x % textureWidth]);
            pixels[p] = multiply(c, outline[p]);
        }
    }

    private static int multiply(int color, int shade) {
        if (Color.alpha(shade) == 0) return color;
        return Color.rgb(Color.red(color) * Color.red(shade) / 255,
                Color.green(color) * Color.green(shade) / 255,
                Color.blue(color) * Color.blue(shade) / 255);
    }

    /**
     * Writes the pixels into the bitmap, then the stars over coloured glitter zones.
     */
    private void commit() {
        if (bitmap == null || bitmap.isRecycled()) return;
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (!useGlitter || stars == null || stars.isEmpty()) return;
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < zones.size(); i++) {
            ColorZone zone = zones.get(i);
            Bitmap star = stars.get(i % stars.size());
            if (!zone.isGlitter() || !zone.isColored() || star == null) continue;
            int r = Math.max(2, zone.getCenterWeight() / 2);
            canvas.drawBitmap(star, null, new Rect(zone.getCenterX() - r, zone.getCenterY() - r, zone.getCenterX() + r, zone.getCenterY() + r), null);
        }
    }

    public void recycleBitmap() {
        if (bitmap != null) bitmap.recycle();
        bitmap = null;
    }
    //endregion painting

    //region numbers
    /**
     * Puts each zone's palette number over the picture, in the picture's parent. In building mode
     * coloured zones keep their numbers too.
     */
    public void addNumbers(Context context, RelativeLayout parent, boolean buildingMode) {
        for (TextView number : numbers) parent.removeView(number);
        numbers.clear();
        numbersOfColoredZones = buildingMode;
        for (ColorZone zone : zones) {
            TextView number = new TextView(context);
            number.setText(String.valueOf(zone.getGroupId() + 1));
            number.setTextColor(Color.DKGRAY);
            number.setGravity(Gravity.CENTER);
            number.setIncludeFontPadding(false);
            number.setVisibility(View.INVISIBLE);
            parent.addView(number, new RelativeLayout.LayoutParams(1, 1));
            numbers.add(number);
        }
    }

    /**
     * Places the numbers for the picture drawn imgW x imgH from pos; a number too small to read
     * at this size is hidden.
     */
    public void updateNumbers(float imgW, float imgH, PointF pos, float zoom) {
        float scale = imgW / width;
        for (int i = 0; i < numbers.size(); i++) {
            ColorZone zone = zones.get(i);
            TextView number = numbers.get(i);
            float size = zone.getCenterWeight() * scale * 1.2f;
            boolean shown = (!zone.isColored() || numbersOfColoredZones) && size >= MIN_NUMBER_SIZE * scaleCoef;
            number.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
            if (!shown) continue;
            int box = Math.round(size * 1.5f);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) number.getLayoutParams();
            if (params.width != box) {
                params.width = box;
                params.height = box;
                number.setLayoutParams(params);
                number.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
            number.setX(pos.x + zone.getCenterX() * scale - box / 2f);
            number.setY(pos.y + zone.getCenterY() * scale - box / 2f);
        }
    }
    //endregion numbers
}
