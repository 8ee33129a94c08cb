/*
 * A post's comment as read from or written to the database. getFromDataSnapshot copies each child
 * field, reads the timestamp as a Long, and leaves the timestampCreated map null. The constructor
 * takes the map used when writing. getCommentsTest builds one fixed comment from the given
 * profile.
 */
package br.com.galvonia;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A comment stored under comments/<postKey>/<key>. timestampCreated is the map sent on write, and
 * timestampCreatedLong holds the same child read back as a number.
 */
public class Comment {
    public String autor;
    public String uid;
    public String text;
    public String image;
    public Map<String, String> timestampCreated;
    public Long timestampCreatedLong;
    public String key;

    public Comment() {}

    public Comment(String autor, String uid, String text, String image, Map<String, String> timestampCreated) {
        this.autor = autor;
        this.uid = uid;
        this.text = text;
        this.image = image;
        this.timestampCreated = timestampCreated;
    }

    /**
     * A null or absent snapshot still yields a Comment, never null. In that case uid is left null
     * and the timestamp is 1.
     */
    public static Comment getFromDataSnapshot(DataSnapshot commentSnapshot) {
        Comment c = new Comment();
        if (commentSnapshot != null && commentSnapshot.exists()) {
            c.key = commentSnapshot.getKey();
            c.autor = commentSnapshot.child("autor").getValue(String.class);
            c.uid = commentSnapshot.child("uid").getValue(String.class);
            c.text = commentSnapshot.child("text").getValue(String.class);
            c.image = commentSnapshot.child("image").getValue(String.class);
            // The stored timestamp is a number, so it is read into the Long field; the write-side
            // map stays null.
            c.timestampCreatedLong = commentSnapshot.child("timestampCreated").getValue(Long.class);
        } else {
            // Missing snapshot: fill with placeholder values
            c.key = "err";
            c.autor = "err";
            c.text = "err";
            c.image = "err";
            c.timestampCreatedLong = 1L;
        }
        return c;
    }

    /**
     * A fixed comment by the given user, for the test mode of Post.isPostsTest. profile must not be
     * null.
     */
    public static List<Comment> getCommentsTest(String uid, ProfileSerializable profile) {
        // It carries the profile's photo URL as its image and no timestamp map. The creation time
        // is set directly below.
        Comment c = new Comment(profile.getFullName(), uid, "Lorem ipsum dolor sit amet", profile.imageURL, null);
        c.key = "c1";
        c.timestampCreatedLong = 1514516300000L;
        List<Comment> commentsTest = new ArrayList<>();
        commentsTest.add(c);
        return commentsTest;
    }
}
