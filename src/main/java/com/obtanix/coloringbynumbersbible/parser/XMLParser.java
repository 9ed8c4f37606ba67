/*
 * Loads the app's picture catalogue and category tabs from two bundled XML assets on a background
 * thread, then hands both lists to the ImageModelListGetter on the UI thread unless the task was
 * cancelled. doInBackground runs readXMLData and then readXMLTags. Each reader walks a pull parser
 * event by event and keeps the item it is building in fields: imageModel and tags for pictures,
 * categoryTab for tabs, plus the shared isTag flag. Helpers also fetch an XML file from a main
 * server, then a backup server, then a private file of the same name, then the assets. Serializers
 * write picture and tab lists to private files in the same element layout the readers parse.
 */
package com.obtanix.coloringbynumbersbible.parser;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Xml;

import com.braveren.coloringlib.model.ImageModel;
import com.obtanix.coloringbynumbersbible.MyApplication;
import com.obtanix.coloringbynumbersbible.model.CategoryTab;
import com.obtanix.coloringbynumbersbible.model.ImageModelCustom;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

@SuppressWarnings("ALL")
public class XMLParser extends AsyncTask<Void, Void, Void> {
    /**
     * Connect timeout in milliseconds (five seconds), applied to each server attempt; only the
     * connect phase is bounded, as no read timeout is set here.
     */
    private static final int API_CONNECTION_TIME_OUT = 5000;
    /**
     * Filled by readXMLData, one entry per closed picture element, and passed unchanged to the
     * callback.
     */
    private ArrayList<ImageModelCustom> imageModels = new ArrayList<>();
    /**
     * Filled by readXMLTags; a start tag named tags replaces it with a new empty list.
     */
    private ArrayList<CategoryTab> categoryTabs = new ArrayList<>();
    private CategoryTab categoryTab;
    private Context context;
    private ImageModelListGetter imageModelListGetter;
    private ImageModelCustom imageModel;
    private ArrayList<String> tags;
    /**
     * Set when a tag element opens and cleared when it closes, so TEXT events such as whitespace
     * between elements are ignored; both readers share it.
     */
    private boolean isTag = false;

    /**
     * Only stores its arguments; parsing begins when the task is executed.
     */
    public XMLParser(Context context, ImageModelListGetter imageModelListGetter) {
        this.context = context;
        this.imageModelListGetter = imageModelListGetter;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        readXMLData();
        readXMLTags();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (imageModelListGetter != null && !isCancelled()) {
            imageModelListGetter.getImageModels(imageModels, categoryTabs);
        }
    }

    /**
     * If the asset cannot be opened, the error is printed and the parser is still returned,
     * without input; it is never null. A null encoding in setInput lets the parser detect the
     * encoding from the document.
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
        if (is != null){
            parser.setInput(is, null);
        }

        return parser;
    }

    //dir - directory name on server,
    //fileName - name of xml file
    private XmlPullParser loadXmlFromOnline(String dir, String fileName) throws XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        InputStream tempIn = httpUrlConnect("http://data-main.example/coloring-by-numbers-super-data/",
                "http://data-backup.example/coloring-by-numbers-super-data/", "2_0/" + dir + "/" + fileName);
        // No server answered, so try a private app file named fileName, the same storage that
        // openFileOutput writes in writeXmlData and writeXmlTags.
        if (tempIn == null){
            try {
                tempIn = context.openFileInput(fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (tempIn == null) {
                // Last fallback: the bundled asset dir/fileName.
                return loadXMLFromAssets(dir, fileName);
            }
        }
        parser.setInput(tempIn, null);

        return parser;
    }

    //dir - directory name in assets,
    //fileName - name of xml file,
    //newPath - path to file on server
    private XmlPullParser loadXmlFromOnline(String dir, String fileName, String newPath) throws XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        InputStream tempIn = httpUrlConnect("http://data-main.example/coloring-by-numbers-super-data/",
                "http://data-backup.example/coloring-by-numbers-super-data/", newPath);
        if (tempIn == null){
            try {
                tempIn = context.openFileInput(fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (tempIn == null) {
                return loadXMLFromAssets(dir, fileName);
            }
        }
        parser.setInput(tempIn, null);

        return parser;
    }

    /**
     * Tries the main root, then the backup root, and returns the first response stream, or null
     * when both fail. The server that served the request is recorded in MyApplication as the
     * current API, and null is recorded when neither answered.
     */
    private static InputStream httpUrlConnect(String mainServer, String backup_server, String newPath){
        InputStream tempIn = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mainServer + newPath).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setConnectTimeout(API_CONNECTION_TIME_OUT);
            // Recorded before the request runs; getInputStream opens the connection, and if it
            // fails the catch block overwrites this value with the backup root or null.
            MyApplication.getInstance().setCurrentApi(mainServer);
            tempIn = connection.getInputStream();
        } catch (IOException e) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(backup_server + newPath).openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                connection.setConnectTimeout(API_CONNECTION_TIME_OUT);
                MyApplication.getInstance().setCurrentApi(backup_server);
                tempIn = connection.getInputStream();
            } catch (IOException ex) {
                // Both servers failed: the current API is cleared and tempIn stays null, so
                // callers fall back to local copies.
                MyApplication.getInstance().setCurrentApi(null);
            }
        }
        return tempIn;
    }
    
    /**
     * Reads tags elements holding tag elements. Every tag attribute except titleColor is treated
     * as a language code mapped to a title. The localized title is the value whose attribute name
     * matches the device language; otherwise the first language value is kept. Example: device
     * "de", attributes en="Animals" de="Tiere": en fills the empty title with "Animals", then de
     * matches and overrides it with "Tiere". On a device set to "fr" the title stays "Animals".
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
                                    for (int i = 0; i < parser.getAttributeCount(); i++){
                                        if (parser.getAttributeName(i).equals("titleColor")){
                                            // Color.parseColor throws IllegalArgumentException for
                                            // an unparsable value; the catch at the end of this
                                            // method handles only XmlPullParserException and
                                            // IOException.
                                            categoryTab.setTitleColor(Color.parseColor(parser.getAttributeValue(i)));
                                        } else {
                                            languages.add(categoryTab.newLanguage(parser.getAttributeName(i), parser.getAttributeValue(i)));
                                            // Wrapping the attribute name in a Locale lowercases
                                            // it, so a name such as "DE" still matches the device
                                            // language "de".
                                            if (deviceLanguage.equals(new Locale(parser.getAttributeName(i)).getLanguage())){
                                                categoryTab.setTitleLocalize(parser.getAttributeValue(i));
                                            }else if (categoryTab.getTitleLocalize() == null){
                                                categoryTab.setTitleLocalize(parser.getAttributeValue(i));
                                            }
                                        }
                                    }
                                    break;
                                case "tags":
                                    // Any tabs gathered before this element are discarded.
                                    categoryTabs = new ArrayList<>();
                                    break;
                            }
                            break;

                        case XmlPullParser.TEXT:
                            if (isTag){
                                // Title comes from the element's text; if the text arrives as
                                // several events, the last one wins.
                                categoryTab.setTitle(parser.getText());
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            switch (parser.getName()) {
                                case "tag":
                                    // The tab is attached and stored only when its element closes,
                                    // once all attributes and text have been read.
                                    categoryTab.setAllLanguage(languages);
                                    categoryTabs.add(categoryTab);
                                    isTag = false;
                                    break;
                            }
                            break;
                    }
                    // Advancing past the last event makes getEventType return END_DOCUMENT, which
                    // ends the loop.
                    parser.next();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a data root whose picture elements carry attributes and contain a tags element of tag
     * text entries. Attributes are matched on every start tag, whichever element carries them, and
     * are written into the picture currently being built. Each picture is added when its element
     * closes.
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
                                    // Each tags block starts its own list.
                                    tags = new ArrayList<>();
                                    break;
                                case "tag":
                                    isTag = true;
                                    break;
                            }
                            for (int i = 0; i < parser.getAttributeCount(); i++){
                                switch (parser.getAttributeName(i)){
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
                                        // Boolean.parseBoolean returns true only for "true",
                                        // ignoring case; any other value, including an empty one,
                                        // gives false.
                                        imageModel.setOnline(Boolean.parseBoolean(parser.getAttributeValue(i)));
                                        break;
                                    case "new":
                                        imageModel.setNewPicture(Boolean.parseBoolean(parser.getAttributeValue(i)));
                                        break;
                                    case "main_color":
                                        // Color.parseColor accepts forms such as "#RRGGBB",
                                        // "#AARRGGBB" or a colour name, and throws
                                        // IllegalArgumentException otherwise.
                                        imageModel.setMainColor(Color.parseColor(parser.getAttributeValue(i)));
                                        break;
                                }
                            }
                            break;

                        case XmlPullParser.TEXT:
                            if (isTag){
                                tags.add(parser.getText());
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            switch (parser.getName()) {
                                case "picture":
                                    // Every picture read from this file is marked available before
                                    // being stored.
                                    imageModel.setAvailable(true);
                                    imageModels.add(imageModel);
                                    break;
                                case "tag":
                                    isTag = false;
                                    break;
                                case "tags":
                                    // The list is handed to the picture and the field is cleared,
                                    // so the next tags block cannot add to it.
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
    }

    /**
     * Writes a data root with one picture element per model, carrying six attributes and a nested
     * tags list, which is the layout readXMLData parses; main_color is not written. MODE_PRIVATE
     * replaces any existing file of that name. Serializer errors are rethrown as RuntimeException.
     */
    private void  writeXmlData(ArrayList<ImageModel> imageModelsFromServer, String fileName) throws FileNotFoundException {
        FileOutputStream myImageDataXmlFile = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(myImageDataXmlFile, "UTF-8");
            serializer.startDocument("UTF-8", true);
            String ns = "";

            serializer.startTag(ns, "data");
            for (ImageModel currentImageModel: imageModelsFromServer){
                serializer.startTag(ns, "picture");
                serializer.attribute(ns, "picName", currentImageModel.getPicName());
                serializer.attribute(ns, "pic_mName", currentImageModel.getPic_mName());
                serializer.attribute(ns, "pic_colName", currentImageModel.getPic_colName());
                serializer.attribute(ns, "zoneName", currentImageModel.getZoneName());
                // Booleans are written as "true" or "false", which Boolean.parseBoolean reads back
                // unchanged.
                serializer.attribute(ns, "online", String.valueOf(currentImageModel.isOnline()));
                serializer.attribute(ns, "new", String.valueOf(currentImageModel.isNewPicture()));
                serializer.startTag(ns, "tags");
                for (String currentTag: currentImageModel.getTags()){
                    serializer.startTag(ns, "tag");
                    serializer.text(currentTag);
                    serializer.endTag(ns, "tag");
                }
                serializer.endTag(ns, "tags");
                serializer.endTag(ns, "picture" );
            }
            serializer.endTag(ns, "data");
            serializer.endDocument();
            serializer.flush();
            myImageDataXmlFile.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes a tags root with one tag element per tab, each language entry as a key="value"
     * attribute and the tab title as text, which is the layout readXMLTags reads. Serializer
     * errors are rethrown as RuntimeException.
     */
    private void writeXmlTags(ArrayList<CategoryTab> categoryTabs, String fileName) throws FileNotFoundException {
        FileOutputStream myImageTagsXmlFile = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(myImageTagsXmlFile, "UTF-8");
            serializer.startDocument("UTF-8", true);
            String ns = "";

            serializer.startTag(ns, "tags");
            for (CategoryTab currentTab: categoryTabs){
                ArrayList<CategoryTab.Language> alLanguages = currentTab.getAllLanguage();
                serializer.startTag(ns, "tag");
                // Attributes must be written before the text call below; XmlSerializer rejects an
                // attribute added after element content.
                for (CategoryTab.Language currentLanguage: alLanguages){
                    serializer.attribute(ns, currentLanguage.getKey(), currentLanguage.getValue());
                }
                serializer.text(currentTab.getTitle());
                serializer.endTag(ns, "tag");
            }
            serializer.endTag(ns, "tags");
            serializer.endDocument();
            serializer.flush();
            myImageTagsXmlFile.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
