/*
 * Runs the app's main screen: a navigation drawer swaps post, chat and map fragments into one
 * frame, a header shows the user's profile and VIP button, and a floating button acts according to
 * fabCtrl. On create, a signed-out user is sent to login; otherwise the messaging token is saved
 * and the profile is taken from the launching intent or loaded from the database. Once a profile
 * is in place, initialize shows the first fragment, publishes presence and loads the VIP state.
 * The map flow goes from getLocation through permission and settings checks to getLastLocation,
 * whose callback hands one fix to the map fragment. Results from child screens refresh the header,
 * the VIP label or the location flow.
 */
package br.com.galvonia;

import android.Manifest;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.ui.auth.AuthUI;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;

import mehdi.sakout.fancybuttons.FancyButton;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, MyPostsFragment.OnFragmentInteractionListener, PostsFragment.OnFragmentInteractionListener, MyChatsFragment.OnFragmentInteractionListener, MyAccountFragment.OnFragmentInteractionListener, MyMapFragment.OnFragmentInteractionListener {
    private final int RC_CREATE_POST = 2;
    private final int RC_EDIT_PROFILE = 3;
    public final int RC_OPEN_POST = 4;
    /**
     * Shares the value 4 with RC_OPEN_POST, so any result arriving with request code 4 is handled
     * by the RC_OPEN_PROFILE branch of onActivityResult.
     */
    private final int RC_OPEN_PROFILE = 4;
    private final static int RC_PERMISSION_GPS = 34;
    /**
     * Request code passed to the location-settings resolution dialog; its result goes to
     * onActivityResult, both on acceptance and on refusal.
     */
    private final static int RC_ENABLE_GPS = 44;
    private final int RP_WRITE_EXTERNAL_STORAGE = 18;
    private NavigationView navigationView;
    private FirebaseAuth auth;
    private FirebaseRemoteConfig remoteConfig;
    private DatabaseReference mDatabase;
    private ProfileSerializable profileSerializable;
    private ProgressDialog progressDialog;
    private String mUid;
    private Database newDatabase;
    private ActionBar actionBar;
    private CircleImageView profileImage;
    private TextView profileName;
    private TextView profileSubtitle;
    private Fragment myPostsFragment;
    private Fragment myChatsFragment;
    private Fragment postsFragment;
    private AlertDialog.Builder alertDialog;
    private LocationCallback locationCallback;
    private FloatingActionButton fab;
    /**
     * Selects the floating button's action: 1 opens post creation, 2 starts a location lookup, 3
     * opens the profile held in profileMap, and any other value deletes the user's stored
     * position. Drawer navigation and setFabCtrl change it.
     */
    private int fabCtrl = 1;
    /**
     * Newest fix from the latest location batch; it stays null until the first callback arrives.
     */
    private Location mLastLocation;
    private MyMapFragment myMapFragment;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    /**
     * Uid that the floating button opens in mode 3; it stays empty until setProfileMap is called.
     */
    private String profileMap = "";
    /**
     * VIP flag written by loadIsVip, by a failed subscription check and by the billing result; it
     * is also sent in the verification request body.
     */
    private Boolean mIsVip = false;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();

        auth = FirebaseAuth.getInstance();
        mDatabase = ((App) getApplication()).getFirebaseDatabase().getReference();
        newDatabase = Database.newInstance();
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Bundled defaults supply the remote config values until fetched values are activated.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        alertDialog = Utils.getAlertDialog(this);

        // One dialog is shared by profile loading, opening profiles, the settings check and
        // location lookup; each caller sets its own message before showing it, and the download
        // starts with this initial one.
        progressDialog = Utils.getProgressDialog(this, "Buscando perfil...");

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                // Posts are created with the current profile attached, and the request code routes
                // nothing special in onActivityResult.
                if (fabCtrl == 1) {
                    Intent intent = new Intent(MainActivity.this, CreatePostActivity.class);
                    intent.putExtra("profile", profileSerializable);
                    startActivityForResult(intent, RC_CREATE_POST);
                } else if (fabCtrl == 2) {
                    getLocation();
                } else if (fabCtrl == 3) {
                    openProfile(profileMap);
                } else {
                    // Any value other than 1 to 3 deletes the user's node under positions and
                    // switches the button back to the locate action, so the next tap runs
                    // getLocation.
                    mDatabase.child("positions/" + mUid).removeValue();
                    fab.setImageResource(R.drawable.ic_person_pin_circle_white_24dp);
                    fabCtrl = 2;
                }
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle's listener keeps the hamburger icon in step with the drawer; syncState sets
        // the icon for the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Without a signed-in user, doLogin finishes this activity and no profile or token work is
        // started.
        if (null != auth.getCurrentUser()) {
            mUid = auth.getCurrentUser().getUid();
            prepareMsgToken();
            prepareProfile();
        } else {
            doLogin();
        }

        // Runs in both branches, so mLocationRequest and locationCallback exist before getLocation
        // uses them or onDestroy removes updates.
        prepareLocation();
    }

    /**
     * Stores the messaging token under user-message-tokens keyed by uid; nothing is written when
     * the token has not been generated yet (null).
     */
    private void prepareMsgToken () {
        String token = FirebaseInstanceId.getInstance().getToken();

        if (null != token && null != auth && null != auth.getCurrentUser() && null != mDatabase) {
            mDatabase.child("user-message-tokens/" + auth.getCurrentUser().getUid()).setValue(token);
        }
    }

    /**
     * Updates arrive about every 10 s, never faster than every 5 s, at high accuracy; the request
     * is also used for the settings check in getLocation.
     */
    private void prepareLocation () {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult (LocationResult locationResult) {
                // The first result closes the "Localizando..." dialog, whether or not the map
                // fragment exists yet.
                progressDialog.dismiss();

                // Locations in a result are ordered oldest first, so after the loop mLastLocation
                // holds the newest one.
                for (Location location : locationResult.getLocations()) {
                    mLastLocation = location;
                }

                // The fix, full name, image URL, uid, dialog and this activity go to the map
                // fragment, and updates then stop, so each lookup delivers one fix; without a map
                // fragment updates keep running.
                if (null != myMapFragment && null != mLastLocation) {
                    myMapFragment.setLocation(mLastLocation, profileSerializable.getNome() + " " + profileSerializable.getSobrenome(), profileSerializable.getImageURL(), mUid, progressDialog, MainActivity.this);
                    removeLocationUpdates();
                }
            }
        };
    }

    /**
     * Finishing removes this screen so back from login does not return to a signed-out main
     * screen.
     */
    private void doLogin () {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void removeLocationUpdates () {
        mFusedLocationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Builds new fragment instances on each call. A "new_message" extra in the launching intent
     * opens chats (drawer item 1); any other launch opens new posts (item 0).
     */
    public void initialize () {
        actionBar.setTitle("Novas postagens");

        myChatsFragment = new MyChatsFragment();
        myPostsFragment = new MyPostsFragment();
        postsFragment = new PostsFragment();
        myMapFragment = new MyMapFragment();

        Intent intent = getIntent();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!intent.hasExtra("new_message")) {
            transaction.replace(R.id.frame, postsFragment);
            navigationView.getMenu().getItem(0).setChecked(true);
        } else {
            actionBar.setTitle("Conversas");
            transaction.replace(R.id.frame, myChatsFragment);
            navigationView.getMenu().getItem(1).setChecked(true);
        }
        transaction.addToBackStack(null);
        // Reached from asynchronous database callbacks, which may arrive after the activity state
        // is saved; this commit does not throw in that case.
        transaction.commitAllowingStateLoss();

        // Presence: isOnline is set true now, and the server is told to set it false and stamp
        // lastTimeOnline with server time when this client disconnects. Without a profile none of
        // this is registered.
        if (null != profileSerializable) {
            DatabaseReference reference = mDatabase.child("profiles/" + mUid + "/isOnline");
            reference.keepSynced(false);

            DatabaseReference lastTimeOnlineReference = mDatabase.child("profiles/" + mUid + "/lastTimeOnline");
            lastTimeOnlineReference.keepSynced(false);

            reference.setValue(true);

            reference.onDisconnect().setValue(false);
            lastTimeOnlineReference.onDisconnect().setValue(ServerValue.TIMESTAMP);
        }

        // The VIP button stays hidden until this load completes and sets its label.
        loadIsVip();
    }

    private void loadIsVip () {
        // Only a VIP result triggers the subscription check; a non-VIP result just sets the "be
        // VIP" label.
        newDatabase.loadOnceIsVip(mUid, new Database.OnLoadIsVip() {
            @Override
            public void onLoad (boolean isVip) {
                mIsVip = isVip;
                String stringResource = getString(R.string.bt_be_vip);
                if (isVip) {
                    stringResource = getString(R.string.bt_vip);
                    checkSubscription();
                }

                if (null != navigationView) {
                    ((FancyButton) navigationView.getHeaderView(0).
                            findViewById(R.id.bt_vip)).setText(stringResource);

                    // Made visible only after the label is set, so the button never shows a stale
                    // text.
                    navigationView.getHeaderView(0).findViewById(R.id.bt_vip).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Re-verifies VIP status with the server when the last recorded check is older than a week.
     */
    private void checkSubscription () {
        SharedPreferences sharedPreferences = getSharedPreferences("swg-ideal-preferences", MODE_PRIVATE);
        Date now = new Date();
        // A missing key defaults to one week plus 10 ms ago. With now = T and week = W, the
        // default T - W - 10 is below T - W, so a first run always verifies.
        Long lastVerificationMillis = sharedPreferences.getLong(BillingActivity.SP_LAST_SUBS_VERIFY, now.getTime() - (Utils.TIME_MS_ONE_WEEK + 10));

        if (lastVerificationMillis < (now.getTime() - Utils.TIME_MS_ONE_WEEK)) {
            RetrofitClient.getInstance().create(ApiService.class)
                    .verifyIsVip(new IsVipBody(mUid, mIsVip))
                    .enqueue(new retrofit2.Callback<IsVipResponse>() {
                        @Override
                        public void onResponse (Call<IsVipResponse> call, Response<IsVipResponse> response) {
                            // Codes 7 and 4 keep the VIP state
                            if (null != response.body() && null != response.body().getCode() && (
                                    response.body().getCode().equals(7) ||
                                            response.body().getCode().equals(4))) {
                            } else {
                                ((FancyButton) navigationView.getHeaderView(0).
                                        findViewById(R.id.bt_vip)).setText(getString(R.string.bt_be_vip));
                                // A null body, a null code or any other code drops the VIP label
                                // and flag; a failed call leaves both as they were.
                                mIsVip = false;
                            }
                        }

                        @Override
                        public void onFailure (Call<IsVipResponse> call, Throwable t) {

                        }
                    });
        }
    }

    /**
     * Reads min-version once per call and compares it with this build's versionName; a true result
     * from compareVersions opens the update dialog.
     */
    private void checkVersion () {
        DatabaseReference reference = mDatabase.child("min-version");
        // Disables local caching for this node, so the minimum version is read fresh rather than
        // kept from a synced copy.
        reference.keepSynced(false);

        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange (@NonNull DataSnapshot dataSnapshot) {
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String version = pInfo.versionName;

                    boolean needUpdate = Utils.compareVersions(dataSnapshot.getValue(String.class), version);

                    if (needUpdate) {
                        doUpdate();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Lookup of this app's own package info; the error is only printed and no
                    // update check happens.
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled (@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void doUpdate () {
        // The dialog cannot be cancelled and points to the Play Store listing.
        AppUpdater appUpdater = new AppUpdater(this)
                .setDisplay(Display.DIALOG)
                .setCancelable(false)
                .setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
                .setTitleOnUpdateAvailable(getString(R.string.dialog_update_title))
                .setContentOnUpdateAvailable(getString(R.string.dialog_update_content))
                .setTitleOnUpdateNotAvailable(getString(R.string.dialog_update_title_not_available))
                .setContentOnUpdateNotAvailable(getString(R.string.dialog_update_content_not_available))
                .setButtonUpdate(getString(R.string.dialog_update_bt))
                .setButtonDismiss(null)
                .setButtonDoNotShowAgain(null);

        appUpdater.start();
    }

    /**
     * Header views are bound first because every branch below, and downloadProfile, writes into
     * them.
     */
    public void prepareProfile () {
        Intent intent = getIntent();

        profileImage = navigationView.getHeaderView(0).findViewById(R.id.profile_image);
        profileName = navigationView.getHeaderView(0).findViewById(R.id.profile_name);
        profileSubtitle = navigationView.getHeaderView(0).findViewById(R.id.profile_subtitle);

        // A profile passed by the launching intent is used directly and initialize runs at once,
        // without the state check done in downloadProfile. A null or wrongly typed extra falls
        // back to a database load.
        if (intent.hasExtra("profile")) {
            try {
                profileSerializable = (ProfileSerializable) intent.getSerializableExtra("profile");

                if (null != profileSerializable) {
                    ((App) getApplication()).setProfileSerializable(profileSerializable);

                    if (null != profileSerializable.imageURL) {
                        prepareImage(profileSerializable.imageURL);
                    }

                    profileName.setText(profileSerializable.getNome() + " " + profileSerializable.getSobrenome());
                    profileSubtitle.setText(profileSerializable.getStatus());

                    initialize();
                } else {
                    downloadProfile();
                }
            } catch (ClassCastException e) {
                downloadProfile();
            }
        } else {
            downloadProfile();
        }

        // Both header listeners are attached on every path, even before a profile exists;
        // editProfile does nothing until one is loaded.
        navigationView.getHeaderView(0).findViewById(R.id.iv_edit_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                editProfile();
            }
        });

        navigationView.getHeaderView(0).findViewById(R.id.bt_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                editBilling();
            }
        });
    }

    private void prepareImage (String imageURL) {
        // Loads the user's image into the header at size 100, with the account icon as fallback.
        Utils.loadImage(this, profileImage, mUid, imageURL, Utils.IMG_FULL_PATH_PROFILES,
                100, R.drawable.ic_account_circle);
    }

    private void editBilling () {
        BillingActivity.startBillingActivityForResult(this);
    }

    public void editProfile () {
        if (null != profileSerializable) {
            Intent intent = new Intent(this, CreateProfileActivity.class);
            intent.putExtra("profile", profileSerializable);
            startActivityForResult(intent, RC_EDIT_PROFILE);
        }
    }

    /**
     * Reads profiles/uid once, copies its fields into a new ProfileSerializable and opens
     * ProfileActivity with the uid and timestampCreated as "data". The dialog closes on both
     * success and cancellation.
     */
    public void openProfile (final String uid) {
        progressDialog.setMessage("Carregando perfil...");
        progressDialog.show();

        DatabaseReference profileReference = mDatabase.child("profiles/" + uid);
        profileReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange (@NonNull DataSnapshot dataSnapshot) {
                progressDialog.dismiss();
                ProfileSerializable profileSerializable = new ProfileSerializable();

                profileSerializable.setNome(dataSnapshot.child("nome").getValue(String.class));
                profileSerializable.setSobrenome(dataSnapshot.child("sobrenome").getValue(String.class));
                profileSerializable.setStatus(dataSnapshot.child("status").getValue(String.class));
                profileSerializable.setImageURL(dataSnapshot.child("imageURL").getValue(String.class));
                profileSerializable.setSexo(dataSnapshot.child("sexo").getValue(Long.class));
                // Estado and cidade are copied only when both exist, so a profile never carries
                // one without the other.
                if (dataSnapshot.child("estado").exists() && dataSnapshot.child("cidade").exists()) {
                    profileSerializable.setEstado(dataSnapshot.child("estado").getValue(Long.class));
                    profileSerializable.setCidade(dataSnapshot.child("cidade").getValue(Long.class));
                }

                Intent openProfile = new Intent(MainActivity.this, ProfileActivity.class);
                openProfile.putExtra("profile", profileSerializable);
                openProfile.putExtra("uid", uid);
                openProfile.putExtra("data", dataSnapshot.child("timestampCreated").getValue(Long.class));
                // The result comes back with request code 4, where it may ask to open another
                // profile or a chat.
                startActivityForResult(openProfile, RC_OPEN_PROFILE);
            }

            @Override
            public void onCancelled (@NonNull DatabaseError databaseError) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Requests storage permission only when it is missing and no rationale is due; when a
     * rationale should be shown, nothing happens.
     */
    public void checkPermissionWriteStorage () {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        RP_WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * Opens a chat with targetUid, passing the current user's profile and the author value under
     * "autor".
     */
    public void openChat (String targetUid, String author) {
        Intent intent = new Intent(MainActivity.this, ChatActivity.class);
        intent.putExtra("profile", profileSerializable);
        intent.putExtra("uid", targetUid);
        intent.putExtra("autor", author);
        startActivity(intent);
    }

    /**
     * Needs a signed-in user, since it reads getCurrentUser without a null check.
     */
    public void downloadProfile () {
        // Skips show when the dialog is already up, as when another flow showed it first.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        newDatabase.loadOnceProfile(auth.getCurrentUser().getUid(), new Database.OnLoadProfileListener() {
            @Override
            public void onLoad (boolean isProfileLoaded, ProfileSerializable profile) {
                progressDialog.dismiss();
                // A loaded profile fills the header and then initialize runs. A missing one sends
                // the user to profile creation and finishes this screen.
                if (isProfileLoaded) {
                    checkPermissionWriteStorage();

                    profileSerializable = profile;
                    ((App) getApplication()).setProfileSerializable(profileSerializable);

                    if (null != profileSerializable.imageURL) {
                        prepareImage(profileSerializable.imageURL);
                    }

                    profileName.setText(profileSerializable.getNome() + " " + profileSerializable.getSobrenome());
                    profileSubtitle.setText(profileSerializable.getStatus());

                    // Check if has state configured
                    if (null == profileSerializable.getEstado() || null == profileSerializable.getCidade()) {
                        editProfile();
                    } else {
                        verifyStateConfig();
                    }

                    initialize();
                } else {
                    Intent createProfile = new Intent(MainActivity.this, CreateProfileActivity.class);
                    startActivity(createProfile);
                    finish();
                }
            }
        });
    }

    /**
     * Seeds the "filtro-estado" preference from the profile's state only when no value is stored
     * (default -1) or a negative one is, so a filter the user chose is kept.
     */
    private void verifyStateConfig () {
        SharedPreferences sharedPreferences = getSharedPreferences("swg-ideal-preferences", MODE_PRIVATE);

        int state = sharedPreferences.getInt("filtro-estado", -1);

        if (state < 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("filtro-estado", profileSerializable.getEstado().intValue());
            editor.apply();
        }
    }

    /**
     * Each switch is added to the back stack, so back walks through earlier fragments before
     * leaving the activity.
     */
    public void changeFragment (Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, fragment);
        transaction.addToBackStack(null);
        // Plain commit is used here because it is called from drawer selections while the activity
        // is active.
        transaction.commit();
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        // Stops location updates so the callback is not called after the activity is destroyed.
        removeLocationUpdates();
    }

    @Override
    protected void onPostResume () {
        super.onPostResume();

        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears this app's shown notifications whenever the screen comes to the front.
        nMgr.cancelAll();

        // Runs on every resume, so an outdated build is asked to update each time it returns to
        // the foreground.
        checkVersion();
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled, except that a refused settings dialog shows the
        // denied-GPS message.
        if (resultCode == RESULT_OK) {
            if (requestCode == RC_EDIT_PROFILE) {
                // A full profile replaces the header contents. An "image" extra replaces only the
                // image URL, taken from the activity's profile or, when that is null, from the one
                // held by App.
                if (data.hasExtra("profile")) {
                    profileSerializable = (ProfileSerializable) data.getSerializableExtra("profile");

                    if (null != profileSerializable.imageURL) {
                        prepareImage(profileSerializable.imageURL);
                    }

                    profileName.setText(profileSerializable.getNome() + " " + profileSerializable.getSobrenome());
                    profileSubtitle.setText(profileSerializable.getStatus());
                } else if (data.hasExtra("image")) {
                    if (null != profileSerializable) {
                        profileSerializable.setImageURL(data.getStringExtra("image"));

                        // The cached image is deleted and the new one loaded without cache, so the
                        // header does not keep showing the old picture under the same uid path.
                        Utils.deleteImage(mUid, Utils.IMG_FULL_PATH_PROFILES);

                        Utils.loadOnImageViewNoCache(
                                this,
                                profileImage,
                                profileSerializable.imageURL,
                                mUid,
                                Utils.IMG_FULL_PATH_PROFILES,
                                R.drawable.ic_account_circle,
                                100,
                                ImageView.ScaleType.CENTER_CROP);
                    } else if (null != ((App) getApplication()).getProfileSerializable()) {
                        profileSerializable = ((App) getApplication()).getProfileSerializable();
                        profileSerializable.setImageURL(data.getStringExtra("image"));

                        Utils.deleteImage(mUid, Utils.IMG_FULL_PATH_PROFILES);

                        Utils.loadOnImageViewNoCache(
                                this,
                                profileImage,
                                profileSerializable.imageURL,
                                mUid,
                                Utils.IMG_FULL_PATH_PROFILES,
                                R.drawable.ic_account_circle,
                                100,
                                ImageView.ScaleType.CENTER_CROP);
                    }
                }

                ((App) getApplication()).setProfileSerializable(profileSerializable);
            } else if (requestCode == RC_OPEN_PROFILE) {
                // Here the "profile" extra carries a uid string, either passed to openProfile or,
                // with "autor", to openChat.
                if (data.hasExtra("openProfile") && data.hasExtra("profile")) {
                    openProfile(data.getStringExtra("profile"));
                } else if (data.hasExtra("openChat") && data.hasExtra("profile") && data.hasExtra("autor")) {
                    openChat(data.getStringExtra("profile"), data.getStringExtra("autor"));
                }
            } else if (requestCode == RC_ENABLE_GPS) {
                // The user turned location on from the settings dialog, so the lookup continues.
                getLastLocation();
            } else if (requestCode == BillingActivity.RC_BE_VIP) {
                // Result from the billing screen
                mIsVip = data.getBooleanExtra(BillingActivity.PARAM_IS_VIP, false);

                // Updates the label to match the billing result; the button stays visible.
                if (mIsVip) {
                    ((FancyButton) navigationView.getHeaderView(0).
                            findViewById(R.id.bt_vip)).setText(getString(R.string.bt_vip));
                } else {
                    ((FancyButton) navigationView.getHeaderView(0).
                            findViewById(R.id.bt_vip)).setText(getString(R.string.bt_be_vip));
                }
            }
        } else if (requestCode == RC_ENABLE_GPS) {
            alertDialog
                    .setMessage(getString(R.string.request_denied_gps))
                    .show();
        }
    }

    /**
     * Three paths: missing permission asks for it, and onRequestPermissionsResult continues. A
     * disabled GPS provider runs a settings check first. Otherwise the lookup starts at once.
     */
    public void getLocation () {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!checkPermissions()) {
            requestPermissions();
        } else if (!statusOfGPS) {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.
                    Builder().addLocationRequest(mLocationRequest);

            SettingsClient client = LocationServices.getSettingsClient(this);
            progressDialog.setMessage("Verificando configurações...");
            progressDialog.show();
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

            task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess (LocationSettingsResponse locationSettingsResponse) {
                    progressDialog.dismiss();
                    getLastLocation();
                }
            });
            task.addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure (@NonNull Exception e) {
                    progressDialog.dismiss();
                    // Only RESOLUTION_REQUIRED opens the system dialog, whose result returns with
                    // RC_ENABLE_GPS; other failures just close the progress dialog.
                    if (((ApiException) e).getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        ResolvableApiException resolvable = (ResolvableApiException) e;

                        try {
                            resolvable.startResolutionForResult(MainActivity.this, RC_ENABLE_GPS);
                        } catch (IntentSender.SendIntentException sendException) {

                        }
                    }
                }
            });
        } else {
            getLastLocation();
        }
    }

    private void getLastLocation () {
        // Without fine location permission it returns silently, so no dialog is shown and no
        // update is requested.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        progressDialog.setMessage("Localizando...");
        progressDialog.show();

        // Asks for repeated updates on the main looper (null looper); locationCallback stops them
        // after handing a fix to the map fragment.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, null);
    }

    /**
     * Lets the map fragment or other callers switch the floating button's action, as listed at
     * fabCtrl.
     */
    public void setFabCtrl (int fabCtrl) {
        this.fabCtrl = fabCtrl;
    }

    /**
     * Sets the uid opened when the floating button is in mode 3.
     */
    public void setProfileMap (String profileMap) {
        this.profileMap = profileMap;
    }

    private void requestPermissions () {
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, RC_PERMISSION_GPS);
    }

    private boolean checkPermissions () {
        int permissionState = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onBackPressed () {
        // An open drawer is closed first; only a closed drawer lets back pop fragments or leave.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected (MenuItem item) {
        int id = item.getItemId();

        // Each item sets the title and button mode and reuses its fragment when one exists,
        // creating it only when it is null.
        if (id == R.id.nav_my_chats) {
            actionBar.setTitle("Conversas");
            fab.hide();
            if (null == myChatsFragment) {
                myChatsFragment = new MyChatsFragment();
            }
            changeFragment(myChatsFragment);
        } else if (id == R.id.nav_my_posts) {
            actionBar.setTitle("Minhas postagens");
            fab.setImageResource(R.drawable.ic_comment_white_24dp);
            fabCtrl = 1;
            fab.show();
            if (null == myPostsFragment) {
                myPostsFragment = new MyPostsFragment();
            }
            changeFragment(myPostsFragment);
        } else if (id == R.id.nav_posts) {
            actionBar.setTitle("Novas postagens");
            fab.setImageResource(R.drawable.ic_comment_white_24dp);
            fabCtrl = 1;
            fab.show();
            if (null == postsFragment) {
                postsFragment = new PostsFragment();
            }
            changeFragment(postsFragment);
        } else if (id == R.id.nav_map) {
            actionBar.setTitle("Pessoas próximas");
            // The button is hidden and set to locate mode; the map fragment receives it and
            // decides when to show it.
            fab.hide();
            fab.setImageResource(R.drawable.ic_person_pin_circle_white_24dp);
            fabCtrl = 2;
            if (null == myMapFragment) {
                myMapFragment = new MyMapFragment();
            }
            myMapFragment.setFab(fab);
            changeFragment(myMapFragment);
        } else if (id == R.id.nav_exit) {
            // The login screen opens only after sign-out completes.
            AuthUI.getInstance()
                    .signOut(this)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete (@NonNull Task<Void> task) {
                            doLogin();
                        }
                    });
        }

        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as selected, and the drawer closes for every item.
        return true;
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == RC_PERMISSION_GPS) {
            // An empty result means the permission request was interrupted, so it is treated as
            // cancelled.
            if (grantResults.length <= 0) {
                alertDialog
                        .setMessage(getString(R.string.request_cancelled_gps))
                        .show();
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Continues straight to the lookup, without the GPS-provider check that
                // getLocation makes.
                getLastLocation();
            } else {
                alertDialog
                        .setMessage(getString(R.string.request_denied_gps))
                        .show();
            }
        } else if (requestCode == RP_WRITE_EXTERNAL_STORAGE) {
            // Only a refusal is reported; a grant needs no further action.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                alertDialog
                        .setMessage(getString(R.string.request_denied_write_storage))
                        .show();
            }
        }
    }

    /**
     * Required by the fragment listener interfaces; fragment interactions are not handled here.
     */
    @Override
    public void onFragmentInteraction (Uri uri) {

    }
}
