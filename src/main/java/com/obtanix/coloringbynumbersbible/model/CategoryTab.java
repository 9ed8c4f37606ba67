/*
 * Holds one category tab's display data: a title, a localized title, a text color that starts as
 * black, and a list of key/value Language entries. Language is an inner class tied to its
 * CategoryTab, and because its constructor is package-private, code outside this package creates
 * entries through newLanguage.
 */
package com.obtanix.coloringbynumbersbible.model;

import android.graphics.Color;

import java.util.ArrayList;

public class CategoryTab {
    private String title;
    private String titleLocalize;
    private int titleColor = Color.BLACK;
    /**
     * Stays null until setAllLanguage is called, and the getter returns this same list object, so
     * changes made through it affect this tab.
     */
    private ArrayList<Language> allLanguage;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleLocalize() {
        return titleLocalize;
    }

    public void setTitleLocalize(String titleLocalize) {
        this.titleLocalize = titleLocalize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public ArrayList<Language> getAllLanguage() {
        return allLanguage;
    }

    public void setAllLanguage(ArrayList<Language> allLanguage) {
        this.allLanguage = allLanguage;
    }


    public Language newLanguage(String key, String value){
        return new Language(key, value);
    }

    public class Language{
        private String key;
        private String value;

        Language(String key, String value){
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

}
