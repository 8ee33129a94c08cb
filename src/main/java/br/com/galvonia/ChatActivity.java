/*
 * One chat screen: onCreate reads the other user's uid and name from the intent, builds both
 * Authors and points conversation at the signed-in user's copy. A text from the input, or an image
 * picked and uploaded through sendImage, reaches send. send writes the message under one push key
 * into both copies. The listener attached in onStart redraws the whole list on every change and
 * marks the other's unread messages through markMessage. onStop detaches it. If there is no user
 * or no uid, onCreate ends early and leaves conversation null.
 */
package br.com.galvonia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The conversation between the signed-in user and the user of the "uid" extra ("autor" is that
 * user's name; the signed-in user's own profile is the App's). Each user keeps a copy of every
 * conversation under user-messages/<uid>/<otherUid>/<pushKey> (MessageFirebase), and a message is
 * written to both copies. While the screen is visible the list follows both sides' writes, oldest
 * first, and the other's messages are marked readed (and received).
 */
public class ChatActivity extends AppCompatActivity {

    private String mUid;
    private String otherUid;
    private Author me;
    private Author other;
    private MessagesListAdapter<Message> adapter;
    /**
     * The signed-in user's own copy. It stays null when onCreate finished early, which is why
     * onStart and onStop check it.
     */
    private DatabaseReference conversation;
    /**
     * Created once in onCreate and attached only between onStart and onStop, so the list does not
     * follow writes while the screen is hidden.
     */
    private ValueEventListener conversationListener;
    private AlertDialog.Builder alertDialog;

    public static void startActivity(Context context, ProfileSerializable profile, String uid, String autor) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("autor", autor);
        context.startActivity(intent);
    }

    /**
     * The path of uid's copy of the conversation with otherUid. For example, uid a and otherUid b
     * give user-messages/a/b, while b's copy is user-messages/b/a.
     */
    public static DatabaseReference conversation(String uid, String otherUid) {
        return FirebaseDatabase.getInstance().getReference().child("user-messages/" + uid + "/" + otherUid);
    }

    /**
     * Sets flags ("readed", "received") of a message in both users' copies.
     */
    public static void markMessage(String uid, String otherUid, String key, String... flags) {
        // Each flag costs two writes, one per copy. With "readed" and "received" that is four
        // setValue calls under the same key.
        for (String flag : flags) {
            conversation(uid, otherUid).child(key + "/" + flag).setValue(true);
            conversation(otherUid, uid).child(key + "/" + flag).setValue(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without a signed-in user or the other's uid there is no conversation to show.
        otherUid = getIntent().getStringExtra("uid");
        if (FirebaseAuth.getInstance().getCurrentUser() == null || otherUid == null) {
            finish();
            return;
        }
        mUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        ProfileSerializable profile = ((App) getApplication()).getProfileSerializable();
        // The name shown on and sent with your own messages comes from the App's profile. Without
        // a profile it is null.
        me = new Author(mUid, profile != null ? profile.getFullName() : null);
        other = new Author(otherUid, getIntent().getStringExtra("autor"));
        getSupportActionBar().setTitle(other.name);
        conversation = conversation(mUid, otherUid);
        alertDialog = Utils.getAlertDialog(this);

        // mUid is given as the sender id, so messages whose user id equals it are laid out as your
        // own.
        adapter = new MessagesListAdapter<>(mUid, new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url) {
                Picasso.with(ChatActivity.this).load(url).placeholder(R.drawable.ic_image).into(imageView);
            }
        });
        ((RecyclerView) findViewById(R.id.messagesList)).setAdapter(adapter);

        MessageInput input = findViewById(R.id.input);
        input.setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence text) {
                // An empty text sends nothing and stays in the field.
                if (text.toString().trim().isEmpty()) {
                    return false;
                }
                // push() makes the key locally, and send uses that key in both copies. Returning
                // true lets the input clear.
                send(conversation.push(), text.toString().trim(), null);
                return true;
            }
        });
        input.setAttachmentsListener(new MessageInput.AttachmentsListener() {
            @Override
            public void onAddAttachments() {
                CropImage.startPickImageActivity(ChatActivity.this);
            }
        });

        // Every change rebuilds the list from the snapshot. Children come in key order and push
        // keys grow with time, so the loop runs oldest first, and each addToStart puts a newer
        // message ahead of the older ones.
        conversationListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                adapter.clear();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    MessageFirebase messageFirebase = child.getValue(MessageFirebase.class);
                    Message message = new Message(messageFirebase, child.getKey());
                    // Any author other than mUid is shown as the other user.
                    message.user = mUid.equals(messageFirebase.autor) ? me : other;
                    adapter.addToStart(message, true);
                    // Seen here means read; a read message needs no notification either.
                    if (otherUid.equals(messageFirebase.autor) && !Boolean.TRUE.equals(messageFirebase.readed)) {
                        // Marking writes into this same conversation and fires the listener again.
                        // By then readed is true, so the second pass marks nothing and the cycle
                        // stops.
                        markMessage(mUid, otherUid, child.getKey(), "readed", "received");
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (conversation != null) {
            conversation.addValueEventListener(conversationListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (conversation != null) {
            conversation.removeEventListener(conversationListener);
        }
    }

    /**
     * Writes the message under the same key in the sender's and the receiver's copies.
     */
    private void send(DatabaseReference messageRef, String text, String image) {
        Message message = new Message(messageRef.getKey(), text, otherUid, me.name, me, System.currentTimeMillis());
        message.autor = mUid;
        message.image = image;
        MessageFirebase messageFirebase = new MessageFirebase(message);
        messageFirebase.id = messageRef.getKey();
        messageRef.setValue(messageFirebase);
        conversation(otherUid, mUid).child(messageRef.getKey()).setValue(messageFirebase);
    }

    /**
     * Sends the picked image as a JPEG of at most 800 pixels a side, stored under chat-images/.
     */
    private void sendImage(Uri imageUri) {
        Bitmap bitmap;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
        } catch (IOException e) {
            alertDialog.setMessage(R.string.chat_image_error).show();
            return;
        }
        // Only an image larger than 800 on either side is resized. For example, 1600x600 is
        // resized, while 800x600 is sent as it is.
        if (bitmap.getWidth() > 800 || bitmap.getHeight() > 800) {
            bitmap = Utils.resizeBitmap(bitmap, 800, 800);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The JPEG at quality 75 is built in memory, and the bytes are uploaded whole.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);

        // The key is reserved before the upload so the stored file chat-images/<mUid>/<key>.jpg
        // and the message share it. If the upload fails, nothing is written to the database.
        final DatabaseReference messageRef = conversation.push();
        FirebaseStorage.getInstance().getReference()
                .child("chat-images/" + mUid + "/" + messageRef.getKey() + ".jpg")
                .putBytes(baos.toByteArray())
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        alertDialog.setMessage(R.string.chat_image_error).show();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // The message carries only the download URL as image, with null text,
                        // which MyChatsFragment and MessagesJobService show as the photo string.
                        send(messageRef, null, taskSnapshot.getDownloadUrl().toString());
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the image chooser started by the attachment button is handled. A cancelled pick
        // does nothing.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            if (imageUri != null) {
                sendImage(imageUri);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
