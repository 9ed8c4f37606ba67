package com.obtanix.coloringbynumbersbible.category;

import com.braveren.coloringlib.model.ImageModel;

/**
 * Taps on the category screen: a picture of a grid, and the pages of the top slider.
 */
public interface CategoryImageListener {
    void onImageClick(ImageModel imageModel, String category);

    void onShareClick();

    void onRateClick();

    void onPromoClick(String url);

    void onPPLinkClick();
}
