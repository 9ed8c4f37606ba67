/*
 * Shows one category's images in a two-column grid and keeps that grid current when the user comes
 * back to it. The category string comes from newInstance's arguments or, after recreation, from
 * saved state, and must be set in onCreate before onCreateView builds the adapter and onResume
 * refreshes it. The category "my" lists the images named in the saved-images list. Any other value
 * lists the images of the app-wide list that carry that tag. The host activity must implement
 * CategoryImageListener, which is handed to the adapter to receive image clicks.
 */
package com.obtanix.coloringbynumbersbible.category;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtanix.coloringbynumbersbible.MyApplication;
import com.obtanix.coloringbynumbersbible.R;
import com.obtanix.coloringbynumbersbible.model.ImageModelCustom;
import com.obtanix.coloringbynumbersbible.util.Common;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {
    private View rootView;
    private String gCategory = null;
    private CategoryImageListener categoryImageListener;
    private CategoryRecyclerAdapter mAdapter;
    /**
     * Size of the app-wide image list, taken in initRV and getRVData; both filters loop up to this
     * count instead of re-reading the size, so while that list is null it stays 0 and the filters
     * return empty lists.
     */
    private int imageModelsSize = 0;

    /**
     * Casts the host once so the adapter can report clicks to it; a host without
     * CategoryImageListener fails here with a message naming it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            categoryImageListener = (CategoryImageListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CategoryImageListener");
        }
    }

    static CategoryFragment newInstance(final String gCategory) {
        CategoryFragment fragmentFirst = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString("gCategory", gCategory);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            gCategory = getArguments().getString("gCategory");
        }

        if (savedInstanceState != null) {
            gCategory = savedInstanceState.getString("gCategory");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is refreshed when no category arrived, because onCreateView then skipped initRV
        // and mAdapter is still null.
        if (gCategory != null) {
            updateRVAdapter();
        }
    }

    private void updateRVAdapter() {
        // Saved images may have changed while the user was away, so "my" rebuilds the whole list,
        // while other tabs only re-bind the last clicked card to update its progress.
        if (gCategory.equals("my")) {
            mAdapter.swap(getRVData());
        } else {
            mAdapter.onlyRefresh();
        }

    }

    private ArrayList<ImageModelCustom> getRVData() {
        if (MyApplication.getInstance().getImageModels() != null)
            imageModelsSize = MyApplication.getInstance().getImageModels().size();
        ArrayList<ImageModelCustom> imageModels;

        if (gCategory.equals("my")) { // offline photos tab
            imageModels = getImageModelsFromSaveImages();
        } else {
            imageModels = getImageModelsWithSelectedTag(gCategory);
        }
        return imageModels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.category_fragment, container, false);
        if (gCategory != null) {
            initRV();
        }
        return rootView;
    }

    private void initRV() {
        if (MyApplication.getInstance().getImageModels() != null)
            imageModelsSize = MyApplication.getInstance().getImageModels().size();

        RecyclerView mRecyclerView = rootView.findViewById(R.id.rvSelection);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(layoutManager);

        ArrayList<ImageModelCustom> imageModels;

        if (gCategory.equals("my")) { // offline photos tab
            imageModels = getImageModelsFromSaveImages();
        } else {
            imageModels = getImageModelsWithSelectedTag(gCategory);
        }

        // The adapter keeps this very list object, and later swap calls clear and refill it in
        // place.
        mAdapter = new CategoryRecyclerAdapter(getContext(), categoryImageListener, imageModels, gCategory);

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("gCategory", gCategory);
    }

    /* sorting images by tag */
    private ArrayList<ImageModelCustom> getImageModelsWithSelectedTag(String tag) {
        // A model is added once per tag equal to the requested one, so a tags list holding the tag
        // twice yields the model twice; order follows the app-wide list, e.g. models [A(x,y),
        // B(y), C(x)] with tag "x" give [A, C].
        ArrayList<ImageModelCustom> imageModels = new ArrayList<>();

        for (int i = 0; i < imageModelsSize; i++) { // each image

            ImageModelCustom model = MyApplication.getInstance().getImageModels().get(i);

            for (int j = 0; j < model.getTags().size(); j++) { // each tag of the image
                if (model.getTags().get(j).equals(tag)) {// if tag exist
                    imageModels.add(model); // then add to imageModels
                }
            }

        }
        return imageModels;
    }

    /*sorting all images for offline category*/
    private ArrayList<ImageModelCustom> getImageModelsFromSaveImages() {
        // Order follows the saved-names list: names ["b","a"] against models [a, b, c] give [b,
        // a]. A name with no matching model is skipped, and every model sharing a name is added.
        ArrayList<ImageModelCustom> imageModels = new ArrayList<>();
        ArrayList<String> imagesSavedNames = Common.loadListOfSaveImages(getActivity());

        for (int i = 0; i < imagesSavedNames.size(); i++) {  // each saved image

            for (int j = 0; j < imageModelsSize; j++) { // each image

                ImageModelCustom model = MyApplication.getInstance().getImageModels().get(j);

                if (model.getPic_mName().equals(imagesSavedNames.get(i))) { // if image found by name
                    imageModels.add(model); // then add to imageModels
                }
            }
        }
        return imageModels;
    }
}
