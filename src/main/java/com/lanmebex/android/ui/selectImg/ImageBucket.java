/*
 * Plain holder for a named group of images and their count.
 */
package com.lanmebex.android.ui.selectImg;

import java.util.List;

public class ImageBucket {
    public String bucketName;
    public int count = 0;
    public List<ImageItem> imageList;
}
