/*
 * Serializable record of one image: id, file path, thumbnail path and a selection flag.
 */
package com.lanmebex.android.ui.selectImg;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String imageId;
    public String imagePath;
    public String thumbnailPath;
    public boolean isSelected = false;
}
