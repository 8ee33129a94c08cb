/* Stand-in for chatkit's IDialog: one conversation in the dialogs list of the chat stand-in. */
package com.stfalcon.chatkit.commons.models;

public interface IDialog {
    String getId();

    String getDialogPhoto();

    String getDialogName();

    IMessage getLastMessage();

    int getUnreadCount();
}
