/*
 * Wraps one Firebase Realtime Database root reference and turns app actions into reads and writes
 * under fixed child paths such as "posts/<id>", "comments/<postId>/<commentId>",
 * "positions/<userId>" and "profiles/<userId>". Writes are sent without waiting for their result,
 * except deletePost, which passes the task outcome to the caller. Reads come in two kinds.
 * loadPositions, loadPostComments and loadPosts attach listeners that fire on every change until
 * the caller removes them. The loadOnce methods read once and turn the snapshot into a plain value
 * for one of the nested callback interfaces.
 */
package br.com.galvonia;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Database {


    /**
     * Root of the whole database, set once in the constructor; every method below builds its path
     * relative to it.
     */
    private DatabaseReference mDatabase;


    public Database() {
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    public static Database newInstance() {
        return new Database();
    }

    public static FirebaseAuth getFirebaseAuth() {
        return FirebaseAuth.getInstance();
    }

    /**
     * Replaces the user's entire position node, so any field missing from position is dropped;
     * deletePosition removes the same node.
     */
    public void sendPosition(String userId, Position position) { mDatabase.child("positions/" + userId).setValue(position); }

    /**
     * Copies the post to "posts-expired" and then deletes it from "posts". These are two
     * independent writes rather than one multi-path update, and neither waits for the other to
     * finish.
     */
    public void expirePost(String postId, Post post) {
        mDatabase.child("posts-expired/" + postId).setValue(post);
        mDatabase.child("posts/" + postId).removeValue();
    }

    /**
     * The only write that reports back; the listeners receive the outcome of the remove task on
     * "posts/<postId>".
     */
    public void deletePost(String postId, OnSuccessListener<Void> onSuccessListener, OnFailureListener onFailureListener) {
        mDatabase.child("posts/" + postId).removeValue()
                .addOnSuccessListener(onSuccessListener)
                .addOnFailureListener(onFailureListener);
    }

    public void deletePostComment(String postId, String commentId) {
        mDatabase.child("comments/" + postId + "/" + commentId).removeValue();
    }

    public void deletePosition(String userId) {
        mDatabase.child("positions/" + userId).removeValue();
    }

    /**
     * push() creates a new unique child key under the post's comment list, so every call adds a
     * comment and never overwrites an existing one.
     */
    public void addPostComment(String postId, Comment comment) {
        mDatabase.child("comments/" + postId).push().setValue(comment);
    }


    /**
     * Writes only the "text" child, so the comment's other fields are left as they were.
     */
    public void editPostComment(String postId, String commentId, String newComment) {
        mDatabase.child("comments/" + postId + "/" + commentId + "/text").setValue(newComment);
    }

    /**
     * The listener stays attached and fires on every change under "positions" until
     * removePositionsListener is called with the same instance.
     */
    public void loadPositions(ValueEventListener eventListener) {
        mDatabase.child("positions").addValueEventListener(eventListener);
    }

    public void removePositionsListener(ValueEventListener eventListener) {
        mDatabase.child("positions").removeEventListener(eventListener);
    }

    /**
     * Must get the same postId and the listener instance that loadPostComments returned, or
     * nothing is detached.
     */
    public void removePostCommentsListener(String postId, ValueEventListener eventListener) {
        mDatabase.child("comments/" + postId).removeEventListener(eventListener);
    }

    /**
     * Returns the anonymous listener so the caller can later pass it to
     * removePostCommentsListener. Every change delivers the whole comment list again, in the
     * snapshot's child order, and an empty list when the post has no comments. onCancelled does
     * nothing, so a failed read never calls the callback.
     */
    public ValueEventListener loadPostComments(String postId, final OnLoadPostCommentsListener onLoadPostCommentsListener) {
        return mDatabase.child("comments/" + postId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                List<Comment> comments = new ArrayList<Comment>();
                if (dataSnapshot != null && dataSnapshot.getChildrenCount() > 0) {

                    for (DataSnapshot item : dataSnapshot.getChildren()) {
                        Comment itemComment = Comment.getFromDataSnapshot(item);
                        comments.add(itemComment);
                    }

                }

                onLoadPostCommentsListener.onLoad(comments);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * A non-negative estadoId keeps only posts whose "estado" child equals it; for example, 6
     * matches posts with estado 6. Any negative value loads every post ordered by
     * "timestampCreated". Either way the callback runs on every change with a freshly built list.
     */
    public void loadPosts(int estadoId, final OnLoadPostsListener onLoadPostsListener) {

        if(estadoId >= 0) {
            final Query query = mDatabase.child("posts").orderByChild("estado").equalTo(estadoId);

            query.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    List<Post> newPosts = new ArrayList<Post>();

                    if (dataSnapshot.exists()) {
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                            Post post = Post.getFromDataSnapshot(postSnapshot);

                            newPosts.add(post);

                        }
                    }

                    // Here this is the anonymous listener, passed with its query so the caller can
                    // detach it with query.removeEventListener(listener).
                    onLoadPostsListener.onLoad(newPosts, query, this);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        } else {
            final Query query = mDatabase.child("posts").orderByChild("timestampCreated");

            query.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    List<Post> newPosts = new ArrayList<Post>();

                    if (dataSnapshot.exists()) {
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                            Post post = Post.getFromDataSnapshot(postSnapshot);

                            newPosts.add(post);
                        }
                    }

                    onLoadPostsListener.onLoad(newPosts, query, this);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }


    /**
     * Writes the server-timestamp placeholder first and then reads the same node once, so the read
     * finds a value. A missing node reports (false, 1L). A cancelled read never calls the
     * callback.
     */
    public void loadOnceServerTime(final OnLoadServerTimeListener listener) {
        mDatabase.child("server/timestamp").setValue(ServerValue.TIMESTAMP);
        mDatabase.child("server/timestamp").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot != null && dataSnapshot.exists()) {
                    listener.onLoad(true, dataSnapshot.getValue(Long.class));
                } else {
                    listener.onLoad(false, 1l);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Downloads every post whose "uid" equals userUid just to count them, and casts the long count
     * to int. A missing node and a failed read both report 0, so the caller can't tell a failure
     * from zero posts.
     */
    public void loadOnceCountPosts(String userUid, final OnLoadCountPosts listener) {
        mDatabase.child("posts").orderByChild("uid").equalTo(userUid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot != null && dataSnapshot.exists()) {
                    listener.onLoad((int) dataSnapshot.getChildrenCount());
                } else {
                    listener.onLoad(0);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                listener.onLoad(0);
            }
        });
    }

    public void loadOnceProfile(String userId, final OnLoadProfileListener listener) {
        Query query = mDatabase.child("profiles/" + userId);
        // keepSynced(true) keeps this profile path cached and synced locally even after the single
        // read below has finished.
        query.keepSynced(true);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot != null && dataSnapshot.exists()) {
                    ProfileSerializable profile = dataSnapshot.getValue(ProfileSerializable.class);
                    listener.onLoad(true, profile);
                } else {
                    // A missing profile and a cancelled read both give (false, null), so callers
                    // must check the flag before using the profile.
                    listener.onLoad(false, null);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                listener.onLoad(false, null);
            }
        });
    }

    public void updateIsVip(String userUid, Boolean vip, Context context) {
        // The path comes from a string resource formatted with userUid; the context is needed only
        // to resolve that resource.
        mDatabase.child(context.getString(R.string.database_uri_is_vip, userUid)).setValue(vip);
    }

    public void loadOnceIsVip(String userUid, final OnLoadIsVip listener) {
        mDatabase.child("profiles/"+userUid+"/isVip").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Reports true only when the stored value exists and is Boolean true; a missing
                // node or false gives false.
                if (dataSnapshot != null && dataSnapshot.exists() && dataSnapshot.getValue(Boolean.class)) {
                    listener.onLoad(true);
                } else {
                    listener.onLoad(false);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                listener.onLoad(false);
            }
        });
    }

    public void loadOnceHasPostsFilter(final OnLoadHasPostsFilterListener listener) {
        // Keeps the config flag synced locally. The callback below reports true only for a stored
        // true, and is never called if the read is cancelled.
        mDatabase.child("config/hasPostsFilter").keepSynced(true);
        mDatabase.child("config/hasPostsFilter").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot != null && dataSnapshot.exists() && dataSnapshot.getValue(Boolean.class)) {
                    listener.onLoad(true);
                } else {
                    listener.onLoad(false);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Overload that hands the raw snapshot to the caller's listener, without keepSynced and
     * without any conversion.
     */
    public void loadOnceProfile(String userId, ValueEventListener listener) {
        mDatabase.child("profiles/"+userId).addListenerForSingleValueEvent(listener);
    }

    /**
     * Builds the subscription map and adds a "time" entry set to the server timestamp. setValue
     * replaces the whole subscription node, so earlier fields there are dropped.
     */
    public void setUserSubscription(String userUid, String purchaseToken, SubscriptionType type, Context context) {
        Subscription subscription = new Subscription(purchaseToken, type.getCode());

        Map<String, Object> values = subscription.toMap();
        values.put("time", ServerValue.TIMESTAMP);

        mDatabase.child(context.getString(R.string.database_uri_user_subscription, userUid)).setValue(values);
    }

    public void loadOnceIsAdmin(final OnLoadIsAdminListener onLoadIsAdminListener) {

        FirebaseAuth auth = getFirebaseAuth();

        // With no signed-in user the callback runs at once, synchronously, with false, and no read
        // is made.
        if (auth.getCurrentUser() != null) {
            mDatabase.child("config/admin/" + auth.getCurrentUser().getUid()).keepSynced(false);
            mDatabase.child("config/admin/" + auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // The catch turns a NullPointerException from unboxing the snapshot value into
                    // false, so the listener is called exactly once on every path.
                    try {
                        if (dataSnapshot != null && dataSnapshot.exists() && dataSnapshot.getValue(Boolean.class)) {
                            onLoadIsAdminListener.onLoad(true);
                        } else {
                            onLoadIsAdminListener.onLoad(false);
                        }
                    } catch (NullPointerException e) {
                        onLoadIsAdminListener.onLoad(false);
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    onLoadIsAdminListener.onLoad(false);
                }
            });
        } else {
            onLoadIsAdminListener.onLoad(false);
        }

    }

    public interface OnLoadPostCommentsListener {
        void onLoad(List<Comment> comments);
    }

    public interface OnLoadCountPosts {
        void onLoad(int qtde);
    }

    public interface OnLoadProfileListener {
        void onLoad(boolean exists, ProfileSerializable profile);
    }

    /**
     * Receives the list together with the query and listener that produced it, because loadPosts
     * gives the caller no other handle for detaching.
     */
    public interface OnLoadPostsListener {
        void onLoad(List<Post> newPosts, Query query, ValueEventListener listener);
    }

    public interface OnLoadServerTimeListener {
        void onLoad(boolean exists, Long time);
    }

    public interface OnLoadHasPostsFilterListener {
        void onLoad(boolean hasFilter);
    }

    public interface OnLoadIsVip{
        void onLoad(boolean isVip);
    }

    public interface OnLoadIsAdminListener {
        void onLoad(boolean isAdmin);
    }
}
