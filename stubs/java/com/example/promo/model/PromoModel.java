/*
 * Stand-in for the promo library's model (not served by any registry here): the list of
 * promoted apps, each a title and a store package name.
 */
package com.example.promo.model;

import java.util.ArrayList;

public class PromoModel {
    private final ArrayList<PromoApp> apps = new ArrayList<>();

    public ArrayList<PromoApp> getApps() {
        return apps;
    }

    public static class PromoApp {
        private final String title;
        private final String packageName;

        public PromoApp(String title, String packageName) {
            this.title = title;
            this.packageName = packageName;
        }

        public String getTitle() {
            return title;
        }

        public String getPackageName() {
            return packageName;
        }
    }
}
