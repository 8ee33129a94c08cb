/* Stand-in for chatkit's IMessage: one chat message, as the chat stand-in's lists read it. */
package com.stfalcon.chatkit.commons.models;

public interface IMessage {
    String getId();

    String getText();

    IUser getUser();
}
