/*
 * Counts the zones and coloured zones recorded in a progress XML file in the app's internal
 * storage. checkProgress must run before the getters. The counters are never reset, so a second
 * call on one instance adds to the first call's totals.
 */
package com.obtanix.coloringbynumbersbible.category;

import android.content.Context;

import com.braveren.coloringlib.utils.XMLMonk;
import com.braveren.coloringlib.utils.XMLMonk.ItemNode;
import com.braveren.coloringlib.utils.XMLMonk.ItemNodeAtribute;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class ProgressCheckerXML {
    int zonesCount = 0;
    int coloredZones = 0;
    private Context context;

    public ProgressCheckerXML(Context context) {
        this.context = context;
    }


    public boolean checkProgress(String nameFile) {
        XMLMonk xmlMonk = new XMLMonk();

        FileInputStream progressFile = null;

        try {

            // A missing file is printed and reported as false, leaving both counts at 0.
            progressFile = context.openFileInput(nameFile);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (progressFile != null) {

            ArrayList<ItemNode> items = xmlMonk.readXml(progressFile);
            readNode(items);

            return true;
        } else {
            return false;
        }
    }

    private void readNode(ArrayList<ItemNode> items) {
        for (ItemNode in : items) {

            // Each child of a "color_group" node in the list readXml returns is one zone, coloured
            // when its "colored" attribute parses as true ignoring case: children marked "true",
            // "TRUE" and "false" give 3 zones and 2 coloured.
            if (in.getName().equals("color_group")) {
                for (ItemNode child : in.getChilds()) {
                    zonesCount++;
                    for (ItemNodeAtribute attr :
                            child.getAttrs()) {

                        if ((attr.getName()).equals("colored")) {
                            if (Boolean.parseBoolean(attr.getValue())) {
                                coloredZones++;
                            }
                        }
                    }// end of for attrs
                }// end of for Zones
            }
        }
    }

    public int getZonesCount() {
        return zonesCount;
    }

    public int getColoredZones() {
        return coloredZones;
    }
}
