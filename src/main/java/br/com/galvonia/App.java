/*
 * Sets up Firebase Remote Config and the Realtime Database once per process, then schedules or
 * cancels a recurring MessagesJobService job depending on a remote flag. It also holds
 * process-wide state for other code: one ImageManager, the current ProfileSerializable and a post
 * list. These are handed out and replaced through getters and setters that store and return the
 * references directly. The doAd flag is read from the database node config/doAd by prepareDoAd.
 */
package br.com.galvonia;

import android.support.multidex.MultiDexApplication;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;

public class App extends MultiDexApplication{

    private ImageManager imageManager = new ImageManager();
    private FirebaseDatabase firebaseDatabase;
    private FirebaseRemoteConfig remoteConfig;
    private ProfileSerializable profileSerializable;
    private ArrayList<Post> postList;
    public static final boolean ENCRYPTED = false;
    /**
     * Starts true, so getDoAd reports true until prepareDoAd's listener assigns the stored value.
     */
    private Boolean doAd = true;

    @Override
    public void onCreate() {
        super.onCreate();

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // The defaults are set before the flag is read below, so getBoolean falls back to the
        // values in remote_config_defaults when nothing has been fetched and activated.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        firebaseDatabase = FirebaseDatabase.getInstance();
        // Firebase requires persistence to be enabled before any other use of the database
        // instance, which is why this runs right after getInstance, once per process.
        firebaseDatabase.setPersistenceEnabled(true);

        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        if(remoteConfig.getBoolean(RemoteConfigKeys.ENABLE_LOCAL_MSG_NOTIFICATION)) {
            // Builds a recurring job tagged messages-tag that lives forever and whose execution
            // window both opens and closes at 180 seconds (60 * 3). It retries linearly, and
            // replaceCurrent swaps out any job already scheduled under that tag instead of adding
            // a second one.
            Job myJob = dispatcher.newJobBuilder()
                    .setService(MessagesJobService.class)
                    .setTag("messages-tag")
                    .setRecurring(true)
                    .setLifetime(Lifetime.FOREVER)
                    .setTrigger(Trigger.executionWindow(60 * 3, (60 * 3)))
                    .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                    .setReplaceCurrent(true)
                    .build();
            dispatcher.mustSchedule(myJob);
        } else {
            // Cancelling by the same tag removes a job scheduled on an earlier launch when the
            // flag is now off.
            dispatcher.cancel("messages-tag");
        }
    }

    private void prepareDoAd() {
        final DatabaseReference databaseReference = firebaseDatabase.getReference();
        // keepSynced keeps config/doAd cached locally, so the single-value read can be answered
        // from the persisted copy.
        databaseReference.child("config/doAd").keepSynced(true);
        databaseReference.child("config/doAd").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node leaves doAd at its current value.
                if(dataSnapshot != null && dataSnapshot.exists())
                    doAd = dataSnapshot.getValue(Boolean.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public boolean getDoAd() {
        return doAd;
    }

    public ProfileSerializable getProfileSerializable() {
        return profileSerializable;
    }

    public void setProfileSerializable(ProfileSerializable profileSerializable) {
        this.profileSerializable = profileSerializable;
    }

    public ImageManager getImageManager() {
        return imageManager;
    }

    public FirebaseDatabase getFirebaseDatabase() {
        return firebaseDatabase;
    }

    public void setPostList(ArrayList<Post> postList) {
        this.postList = postList;
    }

    public ArrayList<Post> getPostList() {
        return postList;
    }
}
