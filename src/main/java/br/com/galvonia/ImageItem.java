/*
 * Pairs a URL with the bitmap loaded from it. The URL is fixed at construction, while the bitmap
 * can be replaced through setImage.
 */
package br.com.galvonia;

import android.graphics.Bitmap;

/**
 * A bitmap kept in memory by ImageManager under the URL it was loaded from.
 */
public class ImageItem {

    private String url;
    private Bitmap image;

    public ImageItem(String url, Bitmap image) {
        this.url = url;
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
