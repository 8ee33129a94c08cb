/*
 * A flat serializable copy of a post, passed between activities as an Intent extra; the Post
 * constructor copies all seven fields. The no-argument constructor leaves every field null.
 */
package br.com.galvonia;

import java.io.Serializable;

public class PostSerializable implements Serializable {

    public static final long serialVersionUID = 536871009L;

    public String title;
    public String autor;
    public String description;
    public String imageURL;
    public Long timestampCreatedLong;
    public String uid;
    public String key;

    public PostSerializable () {}

    public PostSerializable (Post post) {
        title = post.title;
        autor = post.autor;
        description = post.description;
        imageURL = post.imageURL;
        timestampCreatedLong = post.timestampCreatedLong;
        uid = post.uid;
        key = post.key; }

}
