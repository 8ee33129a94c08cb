/*
 * Chat message model for ChatKit that can carry text or an image URL. Its fields mirror
 * MessageFirebase, and the two classes convert into each other through their copy constructors.
 * The Author in user is set only by the constructors that take one.
 */
package br.com.galvonia;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

public class Message implements IMessage, MessageContentType.Image {


    public String id;

    public String to;

    public String autor;

    public String autorName;

    public String text;

    public Long createdAt;

    public String image;

    public Author user;


    public Message() { }

    public Message(String id, String text, Author user, Long createdAt) {
        this.id = id;
        this.text = text;
        this.user = user;
        this.createdAt = createdAt;
    }

    public Message(String id, String to, String autorName, Author user, Long createdAt, String image) {
        this.id = id;
        this.user = user;
        this.createdAt = createdAt;
        this.image = image;
        this.to = to;
        this.autorName = autorName;
    }

    public Message(String id, Author user, Long createdAt, String image) {
        this.id = id;
        this.user = user;
        this.createdAt = createdAt;
        this.image = image;
    }

    public Message(String id, String text, String to, String autorName, Author user, Long createdAt) {
        this.id = id;
        this.text = text;
        this.user = user;
        this.createdAt = createdAt;
        this.to = to;
        this.autorName = autorName;
    }

    /**
     * Copies the stored fields and takes the id separately. user stays null, so getUser returns
     * null for messages built this way unless user is set afterwards.
     */
    public Message(MessageFirebase model, String id) {
        this.id = id;
        this.text = model.text;
        this.autor = model.autor;
        this.to = model.to;
        this.autorName = model.autorName;
        this.createdAt = model.createdAt;
        this.image = model.image;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Author getUser() {
        return user;
    }

    /**
     * Unboxes createdAt, so a message with no createdAt throws NullPointerException here.
     */
    public Date getCreatedAt() {
        return new Date(createdAt.longValue());
    }

    @Override
    public String getImageUrl() {
        return image;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getAutorName() {
        return autorName;
    }

    public void setAutorName(String autorName) {
        this.autorName = autorName;
    }
}
