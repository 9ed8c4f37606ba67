/*
 * Turns an XML stream into a tree of ItemNode objects with their attributes, and writes such a
 * tree back to a private app file. readXml keeps a stack of open elements: each start tag attaches
 * to the innermost open one, and each end tag pops it. It then returns only the children of the
 * first top-level element. writeXML wraps the given nodes under a new root and serialises them
 * recursively through write, so a file it writes reads back as the same list of nodes. Text
 * content is neither kept nor written.
 */
package com.braveren.coloringlib.utils;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Reads and writes small XML trees: elements with attributes and child elements, no text.
 */
public class XMLMonk {
    /**
     * The root element name used when writeXML is given none; readXml ignores the root's name.
     */
    private static final String DEFAULT_ROOT = "color_groups";

    /**
     * The children of the root element, or null when the stream is not well-formed XML.
     */
    public ArrayList<ItemNode> readXml(InputStream stream) {
        // The caller's stream is closed here on every path, including parse failures.
        try (InputStream in = stream) {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding from the document.
            parser.setInput(in, null);
            ArrayList<ItemNode> path = new ArrayList<>();
            // A node that stands for the document itself. It sits at the bottom of the stack, so
            // the first real element has a parent. It is never popped for well-formed input,
            // because each end tag matches a start tag pushed above it.
            ItemNode root = new ItemNode("document");
            path.add(root);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    ItemNode node = new ItemNode(parser.getName());
                    for (int i = 0; i < parser.getAttributeCount(); i++)
                        node.addAttr(new ItemNodeAtribute(parser.getAttributeName(i), parser.getAttributeValue(i)));
                    // Attach to the innermost open element, then push this one. For a containing b
                    // and then c, both become children of a, because b is popped on its end tag
                    // before c starts.
                    path.get(path.size() - 1).addChild(node);
                    path.add(node);
                } else if (event == XmlPullParser.END_TAG) {
                    path.remove(path.size() - 1);
                }
            }
            // Only the first top-level element's children are returned; an input with no elements
            // gives an empty list rather than null.
            return root.getChilds().isEmpty() ? new ArrayList<>() : root.getChilds().get(0).getChilds();
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            // Null tells a parse or read failure apart from an empty document.
            return null;
        }
    }

    /**
     * Writes the nodes under one root element (rootName, or "color_groups" when null) to the
     * app's private file fileName, replacing it.
     */
    public void writeXML(Context context, String fileName, String rootName, ArrayList<ItemNode> nodes) {
        // MODE_PRIVATE replaces any earlier file of that name rather than appending to it.
        try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            ItemNode root = new ItemNode(rootName == null ? DEFAULT_ROOT : rootName);
            // The root holds the caller's nodes themselves, not copies.
            root.getChilds().addAll(nodes);
            write(serializer, root);
            serializer.endDocument();
            // Errors are only printed, so the caller cannot tell whether the file was written.
            serializer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void write(XmlSerializer serializer, ItemNode node) throws IOException {
        // Empty namespace strings write names without a prefix. Attributes are written before any
        // child is started because the serializer accepts them only right after startTag.
        serializer.startTag("", node.getName());
        for (ItemNodeAtribute attr : node.getAttrs()) serializer.attribute("", attr.getName(), attr.getValue());
        for (ItemNode child : node.getChilds()) write(serializer, child);
        serializer.endTag("", node.getName());
    }

    public static class ItemNode {
        private final String name;
        private final ArrayList<ItemNodeAtribute> attrs = new ArrayList<>();
        private final ArrayList<ItemNode> childs = new ArrayList<>();

        public ItemNode(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public ArrayList<ItemNodeAtribute> getAttrs() {
            return attrs;
        }

        public ArrayList<ItemNode> getChilds() {
            return childs;
        }

        public void addAttr(ItemNodeAtribute attr) {
            attrs.add(attr);
        }

        public void addChild(ItemNode child) {
            childs.add(child);
        }
    }

    public static class ItemNodeAtribute {
        private final String name;
        private final String value;

        public ItemNodeAtribute(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
