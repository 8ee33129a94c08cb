/*
 * Keeps bitmaps in memory keyed by URL, using a plain list with linear search. There is no
 * eviction, so the list grows with every new URL.
 */
package br.com.galvonia;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ImageManager {

    private ArrayList<ImageItem> imageList;

    public ImageManager() {
        imageList = new ArrayList<ImageItem>();
    }

    /**
     * An existing URL gets its bitmap replaced in place, so each URL appears at most once.
     */
    public void addImage(String imageUrl, Bitmap image) {

        boolean hasImage = false;

        for(int i = 0; i < imageList.size(); i++) {
            if(imageList.get(i).getUrl().equals(imageUrl)) {

                hasImage = true;
                imageList.get(i).setImage(image);

                break;
            }
        }

        if(!hasImage) {

            imageList.add(new ImageItem(imageUrl, image));

        }

    }

    /**
     * Returns null when the URL was never added.
     */
    public Bitmap getImage(String imageUrl) {

        Bitmap image = null;

        for(int i = 0; i < imageList.size(); i++) {

            if(imageList.get(i).getUrl().equals(imageUrl)) {

                image = imageList.get(i).getImage();

                break;
            }

        }

        return image;
    }

}
