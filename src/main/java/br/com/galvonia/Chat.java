/*
 * Data holder for one chat entry, whose public fields Firebase Realtime Database maps by name,
 * plus an all-fields constructor for building entries in code.
 */
package br.com.galvonia;

import java.util.Date;

public class Chat {

    public String title;
    public String lastMessage;
    public String image;
    public String uid;
    public Date time;
    public int count;
    public String key;

    public Chat(){
        // constructor for firebase
    }

    public Chat(String title, String lastMessage, String image, String uid, Date time, int count, String key) {
        this.title = title;
        this.lastMessage = lastMessage;
        this.image = image;
        this.uid = uid;
        this.time = time;
        this.count = count;
        this.key = key;
    }
}
