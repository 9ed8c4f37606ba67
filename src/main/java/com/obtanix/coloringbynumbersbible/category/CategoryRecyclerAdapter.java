/*
 * Binds each image model into a grid card showing its thumbnail, its colouring progress and its ad
 * or bonus badges. Progress comes from a progress XML file named after the model's zone name, read
 * afresh on every bind. A click passes the model and category to the listener and remembers the
 * position. onlyRefresh can later re-bind just that card, while swap replaces the whole list.
 */
package com.obtanix.coloringbynumbersbible.category;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.braveren.coloringlib.ImageSaver;
import com.braveren.coloringlib.progresswheel.ProgressView;
import com.obtanix.coloringbynumbersbible.MyApplication;
import com.obtanix.coloringbynumbersbible.R;
import com.obtanix.coloringbynumbersbible.model.ImageModelCustom;
import com.obtanix.coloringbynumbersbible.util.Common;
import com.obtanix.coloringbynumbersbible.util.delegate.PreferencesDelegate;

import java.util.ArrayList;

public class CategoryRecyclerAdapter extends RecyclerView.Adapter<CategoryRecyclerAdapter.ViewHolder> {
    private Context context;
    private CategoryImageListener categoryImageListener;
    private ArrayList<ImageModelCustom> imageModels;
    private String gCategory;
    private ImageSaver mImageSaver;
    private PreferencesDelegate mPreferencesDelegate;
    /**
     * Defaults to 0, so onlyRefresh before any click re-binds the first card.
     */
    private int lastClickPosition;

    CategoryRecyclerAdapter(Context context, CategoryImageListener categoryImageListener, ArrayList<ImageModelCustom> imageModels, String gCategory) {
        this.context = context;
        this.categoryImageListener = categoryImageListener;
        this.imageModels = imageModels;
        this.gCategory = gCategory;
        mImageSaver = new ImageSaver(context);
        mImageSaver.setDirectoryName("bitmaps");
        mPreferencesDelegate = new PreferencesDelegate(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Clears and refills the list object the fragment handed to the constructor, then redraws
     * every card.
     */
    void swap(ArrayList<ImageModelCustom> mData) {
        imageModels.clear();
        imageModels.addAll(mData);
        notifyDataSetChanged();
    }

    void onlyRefresh() {
        notifyItemChanged(lastClickPosition);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_recycler_item, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final ImageModelCustom image = imageModels.get(position);

        // Once a saved bitmap for this picture exists in the "bitmaps" directory, false is stored
        // under the picture name.
        if (mImageSaver.setFileName(image.getPic_mName()).isImageExist()) {
            mPreferencesDelegate.setValue(image.getPicName(), false);
        }

        // Rewarded and available are both checked against that one key, with the model's current
        // flag as fallback, so after a stored false both flags are cleared and neither badge
        // shows; a rewarded image stays rewarded until its bitmap is saved.
        if (!mPreferencesDelegate.getValue(image.getPicName(), image.isRewarded())) {
            image.setRewarded(false);
        }

        if (!mPreferencesDelegate.getValue(image.getPicName(), image.isAvailable())) {
            image.setAvailable(false);
        }

        Common.loadBitmapToImageSelection(context, image, viewHolder.imgCategoryItem, viewHolder.loadingIndicator);

        //===== show progress_wheel


        ProgressCheckerXML mXmlReader = new ProgressCheckerXML(context);

        viewHolder.cardView.setBackgroundResource(R.drawable.vector_whitebox);

        // A new checker is made per bind because its counters only grow; a missing progress file
        // hides both the wheel and the check mark.
        if (mXmlReader.checkProgress(image.getZoneName())) {

            int total = mXmlReader.getZonesCount();
            int painted = mXmlReader.getColoredZones();

            // With 40 zones and 12 painted, the wheel shows 12 of 40; 40 of 40 swaps the wheel for
            // a check mark, and a file with no zones also counts as complete.
            if (painted == total) {
                viewHolder.progressWheel.setVisibility(View.GONE);
                viewHolder.checkMark.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkMark.setVisibility(View.GONE);
                viewHolder.progressWheel.setVisibility(View.VISIBLE);
                viewHolder.progressWheel.setMaxValue(total);
                viewHolder.progressWheel.setProgress(painted);
            }

        } else {
            viewHolder.progressWheel.setVisibility(View.GONE);
            viewHolder.checkMark.setVisibility(View.GONE);
        }
        // show badge
        viewHolder.badgeAd.setVisibility(View.INVISIBLE);
        // Both badges are hidden first because a recycled holder may still show the previous
        // card's badges.
        viewHolder.badgeBonus.setVisibility(View.INVISIBLE);

        // Badges appear only while ads are on, and one model can show both at once.
        if (image.isRewarded() && MyApplication.getInstance().getShowAds()) {
            viewHolder.badgeAd.setVisibility(View.VISIBLE);
        }
        if (image.isAvailable() && MyApplication.getInstance().getShowAds()) {
            viewHolder.badgeBonus.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return imageModels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgCategoryItem;
        CardView cardView;
        ProgressBar loadingIndicator;
        ProgressView progressWheel;
        ImageView checkMark;
        ImageView badgeAd;
        ImageView badgeBonus;

        ViewHolder(View itemView) {
            super(itemView);
            imgCategoryItem = itemView.findViewById(R.id.imgCategoryItem);
            cardView = itemView.findViewById(R.id.cardView);
            loadingIndicator = itemView.findViewById(R.id.loadingIndicator);
            progressWheel = itemView.findViewById(R.id.progressWheel);
            checkMark = itemView.findViewById(R.id.checkMark);
            // The position is read at tap time, not bind time, so the card reports its current
            // place after list changes; it is stored only when a listener is set.
            imgCategoryItem.setOnClickListener(v -> {
                if (categoryImageListener != null) {
                    categoryImageListener.onImageClick(imageModels.get(getLayoutPosition()), gCategory);
                    lastClickPosition = getLayoutPosition();
                }
            });

            badgeAd = itemView.findViewById(R.id.badge_ad);
            badgeBonus = itemView.findViewById(R.id.badge_bonus);

        }

    }
}
