/*
 * Stored form of a chat message: the Message fields without the Author object, plus received and
 * readed flags.
 */
package br.com.galvonia;

public class MessageFirebase {

    public Boolean received;

    public Boolean readed;

    public String id;

    public String to;

    public String autor;

    public String autorName;

    public String text;

    public Long createdAt;

    public String image;


    public MessageFirebase() { }

    /**
     * Copies the content fields; id is left null and user isn't carried over, and both flags start
     * as false for a new message.
     */
    public MessageFirebase(Message model) {

        this.text = model.text;
        this.autor = model.autor;
        this.autorName = model.autorName;
        this.to = model.to;
        this.createdAt = model.createdAt;
        this.image = model.image;

        this.readed = false;
        this.received = false;

    }

}
