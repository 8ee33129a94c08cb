/*
 * Shows a user's profile: name, status, location, date, sex label and picture, all taken from
 * intent extras that startActivity puts in. Two VIP flags are loaded, one for the signed-in viewer
 * (mIsVip) and one for the shown profile (profileIsVip). Chat opens if either flag is true;
 * otherwise the viewer is offered the billing screen. The chat button stays hidden behind a
 * spinner until the viewer's flag loads, and it is never shown on one's own profile. The posts
 * button queries "posts" by uid once, reverses the result, hands it to App and opens
 * PostsActivity.
 */
package br.com.galvonia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class ProfileActivity extends AppCompatActivity {

    private ProfileSerializable profileSerializable;
    private String uid;
    private AlertDialog.Builder alertDialog;
    private ProgressDialog progressDialog;
    private Bitmap loadedBitmap;
    private DatabaseReference mDatabase;
    /**
     * The viewer's VIP flag. It starts false until loadMIsVip answers and is also updated by
     * onActivityResult after billing.
     */
    private Boolean mIsVip = false;
    /**
     * The shown profile's VIP flag. A VIP profile can be chatted with even by a viewer who is not
     * VIP.
     */
    private Boolean profileIsVip = false;
    private FancyButton btChat;
    private ProgressBar progressChatBt;
    private FirebaseAuth auth;
    private Database newDatabase;
    private FirebaseRemoteConfig remoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        alertDialog = Utils.getAlertDialog(this);
        progressDialog = Utils.getProgressDialog(this,getString(R.string.profile_progress_loading_posts));

        auth = FirebaseAuth.getInstance();
        mDatabase = ((App)getApplication()).getFirebaseDatabase().getReference();
        newDatabase = Database.newInstance();
        remoteConfig = FirebaseRemoteConfig.getInstance();

        prepareView();
        loadMIsVip();

    }

    /**
     * The "data" extra is a time in milliseconds that prepareView formats as dd/MM/yyyy.
     */
    public static void startActivity(Context context, ProfileSerializable profile, String uid,Long data) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("profile",profile)
                .putExtra("data",data)
                .putExtra("uid",uid);
        context.startActivity(intent);
    }

    private void showMsgBeVip() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.alert_call_chat_be_vip)
                .setPositiveButton(R.string.bt_be_vip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        BillingActivity.startBillingActivityForResult(ProfileActivity.this);
                    }
                })
                .setNegativeButton(R.string.bt_cancel, null)
                .show();
    }

    private void loadMIsVip() {
        // The viewer's VIP state comes from the current user's uid. When it arrives, the spinner
        // is hidden and the chat button appears unless the profile is the viewer's own.
        newDatabase.loadOnceIsVip(auth.getCurrentUser().getUid(), new Database.OnLoadIsVip() {
            @Override
            public void onLoad(boolean isVip) {
                hideProgressChatBt();
                // uid is already set because onCreate calls prepareView before loadMIsVip.
                if (!auth.getCurrentUser().getUid().equals(uid)) showBtChat();
                mIsVip = isVip;
            }
        });
    }

    private void loadIsVip() {
        newDatabase.loadOnceIsVip(uid,new Database.OnLoadIsVip(){
            @Override
            public void onLoad(boolean isVip) {

                // Only a true answer changes anything: the three VIP badge views are shown. A
                // false answer leaves the layout's defaults.
                if (isVip) {
                    profileIsVip = true;
                    findViewById(R.id.iv_vip_circle).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_vip_text).setVisibility(View.VISIBLE);
                    findViewById(R.id.v_vip_back).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void prepareView() {

        Intent intent = getIntent();
        profileSerializable = (ProfileSerializable)intent.getSerializableExtra("profile");
        uid = intent.getStringExtra("uid");

        loadIsVip();

        CircleImageView profileImage = findViewById(R.id.profile_image);
        btChat = findViewById(R.id.bt_chat);
        progressChatBt = findViewById(R.id.progress_chat);
        showProgressChatBt();

        ((TextView)findViewById(R.id.tv_name))
                .setText(profileSerializable.getNome() + " " + profileSerializable.getSobrenome());

        ((TextView)findViewById(R.id.tv_status))
                .setText(profileSerializable.getStatus());

        // The location is shown only when both codes are present. The city code indexes the string
        // array of the chosen state's cities, so city 0 gives the first entry, followed by " - "
        // and the state abbreviation.
        if (profileSerializable.getEstado() != null && profileSerializable.getCidade() != null) {
            Resources resources = getResources();

            Estado estado = Estado.getItemEstado(profileSerializable.getEstado().intValue());

            String[] cidades = resources.getStringArray(estado.getResCidadesArray());

            ((TextView)findViewById(R.id.tv_location))
                    .setText(cidades[profileSerializable.getCidade().intValue()] + " - " + estado.getSigla());

            findViewById(R.id.tv_location).setVisibility(View.VISIBLE);
        }

        // If the extra is missing, the fallback of 1 ms is formatted as a date near the epoch. The
        // formatter uses the device's default time zone.
        long longTime = intent.getLongExtra("data",1);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String dataFormat = sdf.format(new Date(longTime));
        ((TextView)findViewById(R.id.tv_data))
                .setText(dataFormat);

        // Codes 0, 1 and 2 map to their own labels, and any other value falls through to "Trans".
        if (profileSerializable.getSexo() == 0){
            ((TextView)findViewById(R.id.tv_sexo))
                    .setText("Homem");
        }else if(profileSerializable.getSexo() == 1){
            ((TextView)findViewById(R.id.tv_sexo))
                    .setText("Mulher");
        }else if(profileSerializable.getSexo() == 2){
            ((TextView)findViewById(R.id.tv_sexo))
                    .setText("Casal");
        } else {
            ((TextView)findViewById(R.id.tv_sexo))
                    .setText("Trans");
        }


        // Profile images are cached as <uid>.jpg in the profiles folder. PostsFragment.checkFiles deletes
        // them after a week and a day, after which the image is downloaded again.
        final String imgPath = Utils.getImageFullPath(Utils.IMG_FULL_PATH_PROFILES);
        final String imgName = uid + ".jpg";
        File directory = new File(imgPath);
        // The folder is created only when external storage is writable. Otherwise the cached file
        // cannot exist and the image is loaded from its URL.
        if (Utils.isExternalStorageWritable() && !directory.exists()) directory.mkdirs();

        final File fileImg = new File(imgPath, imgName);

        // A cached file is shown directly. Otherwise the image is fetched from its URL through a
        // MyImageTarget that is given the folder and file name.
        if (Utils.isExternalStorageReadable() && fileImg.exists()){
            Picasso.with(this)
                    .load(fileImg)
                    .placeholder(R.drawable.ic_account_circle)
                    .fit().centerCrop()
                    .into(profileImage);

        } else {
            // Without an image URL and without a cached file, nothing is loaded into the view.
            if (profileSerializable.imageURL != null) {
                MyImageTarget target = new MyImageTarget(imgPath, imgName, profileImage, ImageView.ScaleType.CENTER_CROP, 300);
                // Picasso keeps only a weak reference to a Target, so storing it as the view's tag
                // stops it from being garbage-collected before the download finishes.
                profileImage.setTag(target);
                Picasso.with(this)
                        .load(profileSerializable.imageURL)
                        .placeholder(R.drawable.ic_account_circle)
                        .error(R.drawable.ic_account_circle)
                        .into(target);
            }

        }

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-size viewer downloads the image when it is not cached yet.
                Intent intent = new Intent(ProfileActivity.this, ImageActivity.class);
                intent.putExtra("image", profileSerializable.imageURL);
                intent.putExtra("imgPath",imgPath);
                intent.putExtra("imgName",imgName);
                intent.putExtra("title",profileSerializable.getNome() + " " + profileSerializable.getSobrenome());
                startActivity(intent);
            }
        });

        findViewById(R.id.bt_posts)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPosts();
                    }
                });

        // On one's own profile the chat button stays invisible, and no click handler is attached.
        if (auth.getCurrentUser().getUid().equals(uid)) {
            btChat.setVisibility(View.INVISIBLE);
        } else {
            // Chat requires either the viewer or the shown profile to be VIP. Otherwise the
            // billing prompt is shown.
            btChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Se não possuir vip não poderá conversar.
                    if (mIsVip || profileIsVip)
                        openChat(uid, profileSerializable.getNome() + " " + profileSerializable.getSobrenome());
                    else
                        showMsgBeVip();
                }
            });
        }

    }

    public void openChat(String targetUid, String author){
        // Opens the chat with the shown profile, its uid and the display name, with "mychats" set
        // to true. Nothing happens if no profile was received.
        if (profileSerializable != null) {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("profile", profileSerializable);
            intent.putExtra("uid",targetUid);
            intent.putExtra("autor",author);
            intent.putExtra("mychats",true);
            startActivity(intent);
        }
    }

    public void openPosts(){
        progressDialog.show();

        final ValueEventListener vel = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                progressDialog.dismiss();
                // A null, missing or empty result shows a message instead of opening the posts
                // screen. BadTokenException is ignored for the case where the activity's window is
                // already gone when the answer arrives.
                if (dataSnapshot == null || (!dataSnapshot.exists()) || dataSnapshot.getChildrenCount() == 0) {
                    try {
                        alertDialog.setMessage("Esse usuário ainda não fez nenhuma postagem!").show();
                    }catch (WindowManager.BadTokenException e){
                    }
                } else {
                    List<Post> postList = new ArrayList<Post>();
                    ArrayList<Post> postsList  = new ArrayList<>();

                    // Children are read in query order and then copied in reverse, so the last one
                    // returned is shown first.
                    for (DataSnapshot _dataSnapshot: dataSnapshot.getChildren()) {
                        Post post = Post.getFromDataSnapshot(_dataSnapshot);
                        postList.add(post);
                    }
                    int listSize = postList.size();
                    for (int i = listSize - 1; i >= 0; i--) {
                        postsList.add(postList.get(i));
                    }
                    ((App)getApplication()).setPostList(postsList);
                    // The post list goes to PostsActivity through App.setPostList, not as an
                    // intent extra. Only the profile and uid are sent in the intent.
                    Intent activity = new Intent(ProfileActivity.this, PostsActivity.class);
                    activity.putExtra("profile",profileSerializable);
                    activity.putExtra("uid",uid);
                    startActivity(activity);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialog.dismiss();
                alertDialog.setMessage("Não foi possível carregar as postagens!").show();
            }
        };

        // Fetches once all posts whose "uid" child equals the shown profile's uid.
        final Query q = mDatabase.child("posts").orderByChild("uid").equalTo(uid);
        q.addListenerForSingleValueEvent(vel);

        progressDialog.setCancelable(true);
        // Cancelling the progress dialog removes the listener, so a result that arrives later
        // neither dismisses the dialog again nor opens PostsActivity.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                q.removeEventListener(vel);
            }
        });

    }

    private void showProgressChatBt() {
        progressChatBt.setVisibility(View.VISIBLE);
    }
    private void hideProgressChatBt() {
        progressChatBt.setVisibility(View.GONE);
    }

    private void showBtChat() {
        btChat.setVisibility(View.VISIBLE);
    }
    private void hideBtChat() {
        btChat.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        // The toolbar's up button behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for RC_BE_VIP updates the viewer's VIP flag; a missing extra
        // counts as not VIP.
        if (resultCode == Activity.RESULT_OK && requestCode == BillingActivity.RC_BE_VIP){
            mIsVip = data.getBooleanExtra(BillingActivity.PARAM_IS_VIP,false);
        }
    }

}
