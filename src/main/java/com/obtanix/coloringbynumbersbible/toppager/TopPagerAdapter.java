/*
 * Feeds the top slider from a list of argument Bundles, one per page, each holding a kind, a title
 * and a package. The constructor adds the fixed pages. subscribed and promoInit edit the list and
 * then notify, and because getItemPosition returns POSITION_NONE the pager rebuilds every page
 * after each change. getItem passes a page's Bundle to a new PageFragment, which builds one button
 * and sends its click to the hosting activity.
 */
package com.obtanix.coloringbynumbersbible.toppager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.example.promo.RetrofitCustom.NetworkService;
import com.example.promo.model.PromoModel;
import com.obtanix.coloringbynumbersbible.CategoryActivity;
import com.obtanix.coloringbynumbersbible.MyApplication;
import com.obtanix.coloringbynumbersbible.R;
import com.obtanix.coloringbynumbersbible.category.CategoryImageListener;

import java.util.ArrayList;

/**
 * The pages of the top slider: share, rate, privacy policy, remove ads while ads are on, and one
 * page per promoted app once the promo list has loaded.
 */
public class TopPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Keys of each page Bundle; PageFragment reads back the same keys.
     */
    private static final String KIND = "kind", TITLE = "title", PACKAGE = "package";
    /**
     * Values for the kind key. PageFragment's switch treats any kind not named first, PROMO
     * included, as a promo page.
     */
    private static final String SHARE = "share", RATE = "rate", PRIVACY = "privacy", NO_ADS = "no_ads", PROMO = "promo";

    private final ArrayList<Bundle> pages = new ArrayList<>();

    public TopPagerAdapter(FragmentManager fm) {
        // Only the visible page is resumed; the others are held at most at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        pages.add(page(SHARE, null, null));
        pages.add(page(RATE, null, null));
        pages.add(page(PRIVACY, null, null));
        // Ad state is read once, here. If ads are turned off later, subscribed removes the page.
        if (MyApplication.getInstance().getShowAds()) pages.add(page(NO_ADS, null, null));
    }

    /**
     * Fixed pages pass null for both the title and the package.
     */
    private static Bundle page(String kind, String title, String packageName) {
        Bundle page = new Bundle();
        page.putString(KIND, kind);
        page.putString(TITLE, title);
        page.putString(PACKAGE, packageName);
        return page;
    }

    private void removePages(String kind) {
        // Walks backwards so a removal doesn't shift the entries still to be checked. Every match
        // is removed, duplicates included.
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (kind.equals(pages.get(i).getString(KIND))) pages.remove(i);
        }
    }

    /**
     * Ads are off: the remove-ads page goes.
     */
    public void subscribed() {
        removePages(NO_ADS);
        notifyDataSetChanged();
    }

    /**
     * Replaces the promo pages with one per app of the last promo list loaded.
     */
    public void promoInit() {
        // Old promo pages go first, so calling this twice doesn't double them. With no promo list
        // (null), the slider is left with no promo pages.
        removePages(PROMO);
        PromoModel promoModel = NetworkService.getLastPromoModel();
        if (promoModel != null) {
            for (PromoModel.PromoApp app : promoModel.getApps())
                pages.add(page(PROMO, app.getTitle(), app.getPackageName()));
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        PageFragment fragment = new PageFragment();
        fragment.setArguments(pages.get(position));
        return fragment;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page counts as changed, so after notifyDataSetChanged the pager drops and
        // recreates all fragments. Otherwise pages that were removed or replaced could stay on
        // screen.
        return POSITION_NONE;
    }

    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Throws if there are no arguments; pages built by getItem always have them.
            Bundle page = requireArguments();
            Button button = new Button(requireContext());
            // The hosting activity must implement CategoryImageListener, or this cast throws.
            CategoryImageListener listener = (CategoryImageListener) requireActivity();
            // A switch on a null String throws, but every page made by page() has a non-null kind.
            switch (page.getString(KIND)) {
                case SHARE:
                    button.setText(R.string.page_share);
                    button.setOnClickListener(v -> listener.onShareClick());
                    break;
                case RATE:
                    button.setText(R.string.page_rate);
                    button.setOnClickListener(v -> listener.onRateClick());
                    break;
                case PRIVACY:
                    button.setText(R.string.page_privacy);
                    button.setOnClickListener(v -> listener.onPPLinkClick());
                    break;
                case NO_ADS:
                    button.setText(R.string.page_no_ads);
                    // This page also needs the host to be CategoryActivity itself.
                    button.setOnClickListener(v -> ((CategoryActivity) requireActivity()).onPurchaseClick(v));
                    break;
                // PROMO lands here, and so would any kind not named above. The button shows the
                // app's title and passes its package on click.
                default:
                    button.setText(page.getString(TITLE));
                    button.setOnClickListener(v -> listener.onPromoClick(page.getString(PACKAGE)));
            }
            return button;
        }
    }
}
