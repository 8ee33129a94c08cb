/*
 * Models a post kept in Firebase Realtime Database, with separate write and read paths. The
 * seven-argument constructor builds a new post and leaves its creation time for the server to
 * fill. The nine-argument constructor and getFromDataSnapshot build posts that already carry a key
 * and a numeric timestamp. The creation time has two fields because it is written as a map
 * placeholder and read back as a Long. getPostsTest builds a fixed list of sample posts for a
 * given user and profile, and isPostsTest returns a constant false.
 */
package br.com.galvonia;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ServerValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Post {
    public String title;
    public String autor;
    public String description;
    public String imageURL;
    public String uid;
    public Long estado;
    public Long cidade;
    /**
     * Database key of the post; only the read paths set it, so a post from the seven-argument
     * constructor has a null key.
     */
    public String key;
    /**
     * Creation time in epoch milliseconds, filled only when a post is read back; the write path
     * leaves it null.
     */
    public Long timestampCreatedLong;
    /**
     * Write-side form of the creation time; it holds ServerValue.TIMESTAMP, which the server
     * replaces with its own clock on write, so the stored child is read back as a number.
     */
    public Map<String, String> timestampCreated;

    /**
     * Leaves every field null; getFromDataSnapshot starts from this empty post and fills it in.
     */
    public Post() {}
    public Post(
            String title,
            String autor,
            String description,
            String imageURL,
            String uid,
            Long estado,
            Long cidade) {
        this.title = title;
        this.autor = autor;
        this.description = description;
        this.imageURL = imageURL;
        this.uid = uid;
        this.estado = estado;
        this.cidade = cidade;
        // Only timestampCreated is set here, with the server placeholder, so key and
        // timestampCreatedLong stay null until the post is read again.
        this.timestampCreated = ServerValue.TIMESTAMP;
    }

    public Post(
            String key,
            String title,
            String autor,
            String description,
            String imageURL,
            String uid,
            Long estado,
            Long cidade,
            Long timestampCreatedLong) {
        this.key = key;
        this.title = title;
        this.autor = autor;
        this.description = description;
        this.imageURL = imageURL;
        this.uid = uid;
        this.estado = estado;
        this.cidade = cidade;
        this.timestampCreatedLong = timestampCreatedLong;
    }
    /**
     * Reads each child by its name, so these names must match the ones written; a missing child
     * gives null for that field.
     */
    public static Post getFromDataSnapshot(DataSnapshot postSnapshot) {
        Post p = new Post();
        if (postSnapshot != null && postSnapshot.exists()) {
            p.key = postSnapshot.getKey();
            p.title = postSnapshot.child("title").getValue(String.class);
            p.autor = postSnapshot.child("autor").getValue(String.class);
            p.description = postSnapshot.child("description").getValue(String.class);
            p.imageURL = postSnapshot.child("imageURL").getValue(String.class);
            p.uid = postSnapshot.child("uid").getValue(String.class);
            // The child written from the timestampCreated map is read as a Long, because by then
            // the server has stored a number.
            p.timestampCreatedLong = postSnapshot.child("timestampCreated").getValue(Long.class);
            // Estado and cidade are read only as a pair; if either child is missing, both stay
            // null.
            if (postSnapshot.hasChild("estado") && postSnapshot.hasChild("cidade")) {
                p.estado = postSnapshot.child("estado").getValue(Long.class);
                p.cidade = postSnapshot.child("cidade").getValue(Long.class);
            }
        } else {
            // Missing snapshot: fill with placeholder values
            p.key = "err";
            p.title = "err";
            p.autor = "err";
            p.description = "err";
            p.imageURL = "err";
            p.uid = "err";
            // A timestamp of 1 keeps timestampCreatedLong non-null, while estado and cidade stay
            // null on this path.
            p.timestampCreatedLong = 1L;
        }
        return p;
    }
    public static boolean isPostsTest() {
        return false;
    }
    /**
     * Builds nine posts keyed p9 down to p1, with timestamps that rise as the key number falls, so
     * p1 is the newest. Every post uses the given uid and the profile's full name, estado and
     * cidade, so profile must not be null.
     */
    public static List<Post> getPostsTest(String uid, ProfileSerializable profile) {
        List<Post> postsTest = new ArrayList<>();
        postsTest.add(new Post("p9", "Lorem ipsum dolor sit amet", profile.getFullName(), "Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur", "https://www.w3schools.com/w3css/img_riomaggiore.jpg", uid, profile.estado, profile.cidade, 1514516176922L));
        postsTest.add(new Post("p8", "Lorem ipsum dolor sit amet", profile.getFullName(), "Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur", "https://www.w3schools.com/w3css/img_corniglia.jpg", uid, profile.estado, profile.cidade, 1514516201780L));
        postsTest.add(new Post("p7", "Lorem ipsum dolor sit amet", profile.getFullName(), "Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur", "https://www.w3schools.com/w3css/img_manarola.jpg", uid, profile.estado, profile.cidade, 1514516220447L));
        postsTest.add(new Post("p6", "Lorem ipsum dolor sit amet", profile.getFullName(), "Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur", "https://www.w3schools.com/w3css/img_monterosso.jpg", uid, profile.estado, profile.cidade, 1514516235032L));
        postsTest.add(new Post("p5", "Lorem ipsum dolor sit amet", profile.getFullName(), "Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur", "https://www.w3schools.com/w3css/img_5terre.jpg", uid, profile.estado, profile.cidade, 1514516248133L));
        postsTest.add(new Post("p4", "Lorem ipsum dolor sit amet", profile.getFullName(), "Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur", "https://www.w3schools.com/w3css/img_forest.jpg", uid, profile.estado, profile.cidade, 1514516257694L));
        postsTest.add(new Post("p3", "Lorem ipsum dolor sit amet", profile.getFullName(), "Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur", "https://www.w3schools.com/w3css/img_lights.jpg", uid, profile.estado, profile.cidade, 1514516269639L));
        postsTest.add(new Post("p2", "Lorem ipsum dolor sit amet", profile.getFullName(), "Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur", "https://www.w3schools.com/w3css/img_fjords.jpg", uid, profile.estado, profile.cidade, 1514516284668L));
        postsTest.add(new Post("p1", "Lorem ipsum dolor sit amet", profile.getFullName(), "Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur", "https://s-i.huffpost.com/gen/2455818/images/n-HAPPY-WOMAN-628x314.jpg", uid, profile.estado, profile.cidade, 1514516294748L));

        return postsTest;
    }
}
