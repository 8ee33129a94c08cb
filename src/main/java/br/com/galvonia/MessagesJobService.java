/*
 * A background job. onStartJob reads all of the signed-in user's conversations once. For each
 * incoming message not yet received, it marks the message received in both copies through
 * ChatActivity.markMessage and posts a notification through showNotification. It calls jobFinished
 * when the read ends.
 */
package br.com.galvonia;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * The job that App schedules: for the signed-in user, every message not yet received is marked
 * received and announced in a notification (one per sender, showing the latest), whose tap opens
 * MainActivity on the chats.
 */
public class MessagesJobService extends JobService {

    private static final String CHANNEL_ID = "messages";

    @Override
    public boolean onStartJob(final JobParameters job) {
        // Without a signed-in user there is nothing to read, and false tells the dispatcher that
        // no work is pending.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            return false;
        }
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Reads once rather than listening, because the job ends after one pass.
        FirebaseDatabase.getInstance().getReference().child("user-messages/" + uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        for (DataSnapshot conversation : dataSnapshot.getChildren()) {
                            for (DataSnapshot child : conversation.getChildren()) {
                                MessageFirebase message = child.getValue(MessageFirebase.class);
                                // Only messages addressed to this user count. Your own messages in
                                // the same copy carry the other's uid as to.
                                if (uid.equals(message.to) && !Boolean.TRUE.equals(message.received)) {
                                    // Marking the message received in both copies lets the next
                                    // run skip it. ChatActivity also sets received when it marks a
                                    // message read.
                                    ChatActivity.markMessage(uid, conversation.getKey(), child.getKey(), "received");
                                    showNotification(conversation.getKey(), message);
                                }
                            }
                        }
                        // false means the job is done and need not be rescheduled. On cancel, true
                        // asks for a retry.
                        jobFinished(job, false);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        jobFinished(job, true);
                    }
                });
        // true means the work continues in the listener, which must end it with jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // A stopped job asks to be retried.
        return true;
    }

    private void showNotification(String autorUid, MessageFirebase message) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists changes nothing, so doing it on every
        // notification is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.chat_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("new_message", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Every notification uses request code 0, so they share one PendingIntent that
        // FLAG_UPDATE_CURRENT refreshes. Its extras are the same for every sender.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_comment_white_24dp)
                .setContentTitle(message.autorName)
                .setContentText(message.text != null ? message.text : getString(R.string.chat_photo))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, flags));
        // The id is the hash of the sender's uid, so a later message from the same sender replaces
        // the notification. Children come in key order, so the last one posted is the newest.
        manager.notify(autorUid.hashCode(), builder.build());
    }
}
