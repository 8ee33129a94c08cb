/* Stand-in for chatkit's ImageLoader: the app loads the images that the chat stand-in's rows show. */
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url);
}
