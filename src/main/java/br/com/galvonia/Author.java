/*
 * A chat participant for ChatKit lists, built by ChatActivity from a uid and display name.
 * getAvatar always returns null, so the lists are never asked to load an avatar image.
 */
package br.com.galvonia;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * The author of a chat message: a user's uid and the name shown for it. No avatar is kept.
 */
public class Author implements IUser {

    public String id;

    public String name;

    public Author() { }

    public Author(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return null;
    }
}
