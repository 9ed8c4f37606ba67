package com.obtanix.coloringbynumbersbible.parser;

import com.obtanix.coloringbynumbersbible.model.CategoryTab;
import com.obtanix.coloringbynumbersbible.model.ImageModelCustom;

import java.util.ArrayList;

/**
 * Receives the catalogue once a parser has read it.
 */
public interface ImageModelListGetter {
    void getImageModels(ArrayList<ImageModelCustom> imageModels, ArrayList<CategoryTab> categoryTabs);
}
