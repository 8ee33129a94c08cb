/* Stand-in for chatkit's MessageContentType: a message that may carry an image. */
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType {

    interface Image {
        /** The image's URL, or null for a text message. */
        String getImageUrl();
    }
}
