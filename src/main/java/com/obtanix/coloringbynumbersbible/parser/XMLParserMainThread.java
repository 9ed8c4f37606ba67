/*
 * Parses the same two bundled XML assets synchronously on the calling thread, starting from the
 * constructor. readXMLData builds the picture list and then calls readXMLTags, which builds the
 * tab list and passes both to the ImageModelListGetter. Unlike the background version,
 * availability and a rewarded flag come from picture attributes, and every tag attribute is
 * treated as a language code. The fields hold the item being built and the shared isTag flag
 * between parser events.
 */
package com.obtanix.coloringbynumbersbible.parser;

import android.content.Context;
import android.graphics.Color;

import com.obtanix.coloringbynumbersbible.model.CategoryTab;
import com.obtanix.coloringbynumbersbible.model.ImageModelCustom;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressWarnings("ALL")
public class XMLParserMainThread {
    private ArrayList<ImageModelCustom> imageModels = new ArrayList<>();
    private ArrayList<CategoryTab> categoryTabs = new ArrayList<>();
    private CategoryTab categoryTab;
    private Context context;
    private ImageModelListGetter imageModelListGetter;
    private ImageModelCustom imageModel;
    private ArrayList<String> tags;
    private boolean isTag = false;

    /**
     * All parsing and the callback happen inside this constructor, so the getter receives the
     * lists before the caller gets the new object, and the calling thread blocks while the assets
     * are read.
     */
    public XMLParserMainThread(Context context, ImageModelListGetter imageModelListGetter) {
        this.context = context;
        this.imageModelListGetter = imageModelListGetter;
        readData();
    }

    private void readData() {
        readXMLData();
    }

    /**
     * Returns a parser even when the asset cannot be opened; in that case no input is set and the
     * error is only printed.
     */
    private XmlPullParser loadXMLFromAssets(String dir, String fileName) throws XmlPullParserException {
        // Create a new instance of the XML pull parser
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        // Open the file from assets
        InputStream is = null;
        try {
            is = context.getAssets().open(dir + "/" + fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Set the input stream for the parser
        if (is != null) {
            parser.setInput(is, null);
        }

        return parser;
    }

    /**
     * Reads tags elements holding tag elements; no attribute name is special here, so each one is
     * stored as a language entry. The localized title follows the attribute that matches the
     * device language, and otherwise the first attribute's value.
     */
    private void readXMLTags() {
        String deviceLanguage = Locale.getDefault().getLanguage();
        try {
            XmlPullParser parser = loadXMLFromAssets("xml_data", "my_tags.xml");
            ArrayList<CategoryTab.Language> languages = null;

            if (parser != null) {
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_DOCUMENT:
                        case XmlPullParser.END_DOCUMENT:
                            break;

                        case XmlPullParser.START_TAG:
                            switch (parser.getName()) {
                                case "tag":
                                    categoryTab = new CategoryTab();
                                    languages = new ArrayList<>();
                                    isTag = true;
                                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                                            languages.add(categoryTab.newLanguage(parser.getAttributeName(i), parser.getAttributeValue(i)));
                                            if (deviceLanguage.equals(new Locale(parser.getAttributeName(i)).getLanguage())) {
                                                categoryTab.setTitleLocalize(parser.getAttributeValue(i));
                                            } else if (categoryTab.getTitleLocalize() == null) {
                                                // Uses the element's first attribute value whatever
                                                // i is. Example: device "es", attributes
                                                // en="Animals" es="Animales": at i=0 "en" does not
                                                // match and the title is empty, so it becomes
                                                // "Animals"; at i=1 "es" matches and sets
                                                // "Animales".
                                                categoryTab.setTitleLocalize(parser.getAttributeValue(0));
                                            }
                                    }
                                    break;
                                case "tags":
                                    categoryTabs = new ArrayList<>();
                                    break;
                            }
                            break;

                        case XmlPullParser.TEXT:
                            if (isTag) {
                                categoryTab.setTitle(parser.getText());
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            switch (parser.getName()) {
                                case "tag":
                                    categoryTab.setAllLanguage(languages);
                                    categoryTabs.add(categoryTab);
                                    isTag = false;
                                    break;
                            }
                            break;
                    }
                    parser.next();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        // Runs even after a parse error, passing whatever pictures and tabs were collected.
        if (imageModelListGetter != null) {
            imageModelListGetter.getImageModels(imageModels, categoryTabs);
        }
    }

    /**
     * Same element layout as the background reader, except that "rewarded" and "available" are
     * read from attributes and "new" is not read.
     */
    private void readXMLData() {
        try {
            XmlPullParser parser = loadXMLFromAssets("xml_data", "my_data.xml");
            if (parser != null) {
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_DOCUMENT:
                        case XmlPullParser.END_DOCUMENT:
                            break;

                        case XmlPullParser.START_TAG:
                            switch (parser.getName()) {
                                case "picture":
                                    imageModel = new ImageModelCustom();
                                    break;
                                case "tags":
                                    tags = new ArrayList<>();
                                    break;
                                case "tag":
                                    isTag = true;
                                    break;
                            }
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                switch (parser.getAttributeName(i)) {
                                    case "picName":
                                        imageModel.setPicName(parser.getAttributeValue(i));
                                        break;
                                    case "pic_mName":
                                        imageModel.setPic_mName(parser.getAttributeValue(i));
                                        break;
                                    case "pic_colName":
                                        imageModel.setPic_colName(parser.getAttributeValue(i));
                                        break;
                                    case "zoneName":
                                        imageModel.setZoneName(parser.getAttributeValue(i));
                                        break;
                                    case "online":
                                        imageModel.setOnline(Boolean.parseBoolean(parser.getAttributeValue(i)));
                                        break;
                                    case "main_color":
                                        imageModel.setMainColor(Color.parseColor(parser.getAttributeValue(i)));
                                        break;
                                    case "rewarded":
                                        imageModel.setRewarded(Boolean.parseBoolean(parser.getAttributeValue(i)));
                                        break;
                                    case "available":
                                        // Availability is taken from the file rather than being
                                        // set on every picture when its element closes.
                                        imageModel.setAvailable(Boolean.parseBoolean(parser.getAttributeValue(i)));
                                        break;
                                }
                            }
                            break;

                        case XmlPullParser.TEXT:
                            if (isTag) {
                                tags.add(parser.getText());
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            switch (parser.getName()) {
                                case "picture":
                                    // The picture is stored exactly as its attributes set it.
                                    imageModels.add(imageModel);
                                    break;
                                case "tag":
                                    isTag = false;
                                    break;
                                case "tags":
                                    imageModel.setTags(tags);
                                    tags = null;
                                    break;
                            }
                            break;
                    }
                    parser.next();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        // Tabs are read only after pictures, even if picture parsing failed, and readXMLTags ends
        // by calling the getter, so this call is what delivers both lists.
        readXMLTags();
    }
}
