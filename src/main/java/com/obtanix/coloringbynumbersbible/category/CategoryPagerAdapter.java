/*
 * Turns the app-wide category tab list, read once when the adapter is built, into one
 * CategoryFragment per tab. Each fragment gets the tab's title as its category, and the tab shows
 * the localized title. getPageTitle also records where the tab localized as "offline" sits, which
 * getOfflineTabPosition reports.
 */
package com.obtanix.coloringbynumbersbible.category;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obtanix.coloringbynumbersbible.MyApplication;
import com.obtanix.coloringbynumbersbible.model.CategoryTab;

import java.util.ArrayList;

public class CategoryPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<CategoryTab> categoryTabs;
    /**
     * Stays 1 until getPageTitle has been asked for the "offline" tab.
     */
    private int offlineTabPosition=1;

    public CategoryPagerAdapter(FragmentManager fm) {
        super(fm);
        categoryTabs=MyApplication.getInstance().getCategoryTabs();
    }

    @Override
    public Fragment getItem(int position) {
        String titleTab="";

        // Without a tab list the fragment receives an empty category string.
        if(categoryTabs !=null)
            titleTab=categoryTabs.get(position).getTitle();

        return CategoryFragment.newInstance(titleTab);
    }

    @Override
    public int getCount() {
        if(categoryTabs !=null)
            return categoryTabs.size();
        return 0;
    }

    @Override
    public CharSequence getPageTitle(final int position) {

        if(categoryTabs !=null){
            String categoryName = categoryTabs.get(position).getTitleLocalize();

            if(categoryName.equals("offline")){
                offlineTabPosition=position;
            }
            return categoryName;
        }

        return "";
    }
    public int getOfflineTabPosition () {
        return offlineTabPosition;
    }
}
