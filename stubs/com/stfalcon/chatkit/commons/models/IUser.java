/* Stand-in for chatkit's IUser: the author of a chat message, as the chat stand-in's lists read it. */
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
