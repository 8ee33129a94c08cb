/*
 * Shows one post, passed in the launching intent's "post" extra, along with its author's avatar
 * and state and a live list of comments. The signed-in user can comment, edit or delete comments,
 * open profiles and start a chat, and as author or admin can edit or delete the post. onCreate
 * sets up the database and auth helpers, then prepareView checks the post, binds views, starts two
 * one-shot loads (author profile and the viewer's VIP flag) and registers the comments listener.
 * The chat button appears only once both loads have finished, tracked by the loadProfile and
 * loadMIsVip flags. Results from the edit and billing screens come back through onActivityResult.
 */
package br.com.galvonia;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.makeramen.roundedimageview.RoundedImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class PostActivity extends AppCompatActivity{

    private RoundedImageView postImage;
    private CircleImageView postAutor;

    /**
     * Image URL of the author's profile, set when the author profile loads; the avatar click
     * passes it to the image viewer, so until then (and in test mode) it is null.
     */
    private String autorImage;
    private Database mDatabase;

    private FirebaseAuth auth;
    /**
     * Uid of the signed-in user, compared with postSerializable.uid wherever behaviour differs for
     * the post's author; it is left unset when no user is signed in.
     */
    private String mUid;

    private RecyclerView recyclerViewComments;
    private TextView noComments;
    private CardView cvComments;
    private ProgressBar progressCommentBt;
    private ProgressBar progressChatBt;
    private Button btBeVip;
    private CardView cvBeVip;
    private FancyButton btComment;
    private FancyButton btChat;

    /**
     * Backing list shared with commentsAdapter; it is cleared and refilled in place rather than
     * reassigned, so the adapter keeps pointing at the same instance.
     */
    private ArrayList<Comment> commentList = new ArrayList<>();
    private CommentsAdapter commentsAdapter;
    /**
     * Handle returned by loadPostComments, kept so onDestroy can detach it; it stays null in test
     * mode.
     */
    private ValueEventListener commentsListener;

    /**
     * The post on display; onActivityResult replaces it when the edit screen returns a new copy.
     */
    private PostSerializable postSerializable;
    /**
     * Profile of the signed-in user held by the App object; it is used as the author of new
     * comments and passed to the chat and edit screens.
     */
    private ProfileSerializable profileSerializable;

    private Menu menu;
    private ProgressDialog progressDialog;
    private AlertDialog.Builder alertDialog;
    private Bitmap loadedBitmap;

    /**
     * The chat click opens the chat when either mIsVip or autorIsVip is true.
     */
    private Boolean mIsAdmin = false;
    private Boolean mIsVip = false;
    private Boolean autorIsVip = false;
    /**
     * Completion flags for the viewer's VIP load and the author profile load; whichever callback
     * finishes second reveals the chat button.
     */
    private boolean loadMIsVip = false;
    private boolean loadProfile = false;

    /**
     * Request code for the edit-post screen, matched in onActivityResult.
     */
    private final int RC_EDIT_POST = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDatabase = Database.newInstance();
        auth = FirebaseAuth.getInstance();
        alertDialog = Utils.getAlertDialog(this);
        progressDialog = Utils.getProgressDialog(this, "Carregando perfil...");
        // mUid is filled only when a user is signed in.
        if (auth.getCurrentUser() != null) {
            mUid = auth.getCurrentUser().getUid(); }
        // Runs after mDatabase, auth and mUid are set, because prepareView uses all of them.
        prepareView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is null in test mode or when prepareView returned early, so removal only
        // happens once it has been registered.
        if (commentsListener != null) {
            mDatabase.removePostCommentsListener(postSerializable.key, commentsListener);
        }
    }

    /**
     * Binds the post to the screen and starts every load. Views are looked up only after the post
     * passes validation.
     */
    public void prepareView() {

        postSerializable = (PostSerializable) getIntent().getSerializableExtra("post");
        profileSerializable = ((App)getApplication()).getProfileSerializable();
        // validatePost calls finish() when a required field is missing, which makes isFinishing()
        // true; returning here keeps the code below from dereferencing those null fields.
        validatePost();
        if (isFinishing()) {
            return;
        }

        postImage = findViewById(R.id.post_image);
        postAutor = findViewById(R.id.profile_image);

        recyclerViewComments = findViewById(R.id.recyclerView);
        noComments = findViewById(R.id.tv_no_comments);
        cvComments = findViewById(R.id.cv_comments);
        btBeVip = findViewById(R.id.bt_post_be_vip);
        btComment = findViewById(R.id.bt_comment);
        cvBeVip = findViewById(R.id.cv_be_vip);
        progressCommentBt = findViewById(R.id.progress_comment);
        progressChatBt = findViewById(R.id.progress_chat);
        btChat = findViewById(R.id.bt_chat);

        getSupportActionBar().setTitle(postSerializable.title);
        ((TextView) findViewById(R.id.tv_title)).setText(postSerializable.title);
        ((TextView) findViewById(R.id.tv_description)).setText(postSerializable.description);

        // timestampCreatedLong is non-null at this point because validatePost checks it.
        String dateTime = Utils.dateFormat(new Date(postSerializable.timestampCreatedLong));
        ((TextView) findViewById(R.id.tv_time)).setText(dateTime);
        ((TextView) findViewById(R.id.tv_autor)).setText(postSerializable.autor);

        Utils.loadOnImageView(this, postImage,
                postSerializable.imageURL, postSerializable.key, Utils.IMG_FULL_PATH_POSTS, R.drawable.ic_image, Utils.MAX_IMG_SIZE, ImageView.ScaleType.CENTER_CROP);

        // In test mode the signed-in user's own profile supplies the avatar and state, and no
        // lookup is made, so loadProfile never becomes true.
        if (Post.isPostsTest()) {
            Utils.loadOnImageView(this, postAutor,
                    profileSerializable.imageURL,
                    postSerializable.uid, Utils.IMG_FULL_PATH_PROFILES, R.drawable.ic_account_circle, 100, ImageView.ScaleType.CENTER_CROP);
            Estado estado = Estado.getItemEstado(profileSerializable.getEstado().intValue());
            ((TextView) findViewById(R.id.tv_autor_location)).setText(estado.getSigla());
            findViewById(R.id.tv_autor_location).setVisibility(View.VISIBLE);
        } else {
            // Otherwise the author's profile is read once; if the snapshot is missing, the default
            // avatar stays, loadProfile stays false and the chat button never appears.
            mDatabase.loadOnceProfile(postSerializable.uid, new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null
                            && dataSnapshot.exists()) {
                        ProfileSerializable profileSerializable = ProfileSerializable.getFromDataSnapshot(dataSnapshot);
                        autorImage = profileSerializable.getImageURL();
                        Utils.loadOnImageView(PostActivity.this, postAutor,
                                autorImage, postSerializable.uid, Utils.IMG_FULL_PATH_PROFILES, R.drawable.ic_account_circle, 100, ImageView.ScaleType.CENTER_CROP);

                        if (profileSerializable.hasEstado()) {
                            Estado estado = Estado.getItemEstado(profileSerializable.getEstado().intValue());
                            ((TextView) findViewById(R.id.tv_autor_location)).setText(estado.getSigla());
                            findViewById(R.id.tv_autor_location).setVisibility(View.VISIBLE);
                        }

                        // getIsVip may be null; only a true value overwrites the default false.
                        if (profileSerializable.getIsVip() != null
                                && profileSerializable.getIsVip()) {
                            autorIsVip = profileSerializable.getIsVip();
                        }

                        // Marks this half of the rendezvous done; if the VIP load already
                        // finished, the chat button is shown now, otherwise loadMIsVip's callback
                        // will show it.
                        loadProfile = true;
                        if (loadMIsVip) {
                            hideProgressChatBt();
                            showBtChat();
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }

        // When viewing their own post, the author gets the comment button at once, while the
        // profile and chat buttons are hidden.
        if(mUid.equals(postSerializable.uid)){
            loadMIsVip(true);
            findViewById(R.id.bt_profile).setVisibility(View.GONE);
            btChat.setVisibility(View.GONE);
        } else {
            loadMIsVip(false);
            findViewById(R.id.bt_profile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(postSerializable.uid); }
            });
            btChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chat is allowed if either side is VIP; otherwise the user is offered the
                    // billing screen.
                    if (mIsVip
                            || autorIsVip) {
                        openChat(postSerializable.uid, postSerializable.autor);
                    } else {
                        showMsgBeVip(R.string.alert_call_chat_be_vip);
                    }
                }
            });
        }

        postImage.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View v) {
            // The path and file name use the same folder and key as the thumbnail load above.
            String path = Utils.getImageFullPath(Utils.IMG_FULL_PATH_POSTS);
            String name = postSerializable.key + ".jpg";
            ImageActivity.startActivity(PostActivity.this, path, name, postSerializable.imageURL, postSerializable.title);
        } });
        // Until the author profile loads, autorImage is null when passed to the viewer.
        postAutor.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View v) {
            String path = Utils.getImageFullPath(Utils.IMG_FULL_PATH_PROFILES);
            String name = postSerializable.uid + ".jpg";
            ImageActivity.startActivity(PostActivity.this, path, name, autorImage, postSerializable.autor);
        } });

        btComment.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View v) {
            comment(); }
        });

        // Called last because it uses recyclerViewComments and noComments, which are bound above.
        loadComments();
    }

    /**
     * Only the fields shown on screen are checked; uid and key are not part of this check.
     */
    private void validatePost() {
        if (this.postSerializable == null
                || this.postSerializable.autor == null
                || this.postSerializable.description == null
                || this.postSerializable.imageURL == null
                || this.postSerializable.title == null
                || this.postSerializable.timestampCreatedLong == null) {
            finish();
        }
    }

    /**
     * The positive button starts billing for a result, which onActivityResult handles under
     * BillingActivity.RC_BE_VIP.
     */
    private void showMsgBeVip(int msgId) {
        new AlertDialog.Builder(this)
                .setMessage(msgId)
                .setPositiveButton(R.string.bt_be_vip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        BillingActivity.startBillingActivityForResult(PostActivity.this);
                    }
                })
                .setNegativeButton(R.string.bt_cancel, null)
                .show();
    }

    private void showProgressChatBt() {
        progressChatBt.setVisibility(View.VISIBLE);
    }

    private void hideProgressChatBt() {
        progressChatBt.setVisibility(View.GONE);
    }

    private void showBtChat() {
        // The author check makes sure the chat button never appears on the viewer's own post, even
        // when both loads complete.
        if (!mUid.equals(postSerializable.uid)) btChat.setVisibility(View.VISIBLE);
    }

    private void hideBtChat() {
        // The hide methods for the buttons use INVISIBLE so the layout space is kept, while the
        // progress bars are removed with GONE.
        btChat.setVisibility(View.INVISIBLE);
    }

    private void showProgressCommentBt() {
        progressCommentBt.setVisibility(View.VISIBLE);
    }

    private void hideProgressCommentBt() {
        progressCommentBt.setVisibility(View.GONE);
    }

    private void showBtComment() {
        btComment.setVisibility(View.VISIBLE);
    }

    private void hideBtComment() {
        btComment.setVisibility(View.INVISIBLE);
    }

    private void showCardBeVip() {
        cvBeVip.setVisibility(View.VISIBLE);
        // A fresh click listener is attached each time the card is shown.
        btBeVip.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View v) { BillingActivity.startBillingActivityForResult(PostActivity.this); } });
    }

    private void hideCardBeVip() {
        cvBeVip.setVisibility(View.GONE);
    }

    /**
     * Reads the viewer's VIP flag once. isAutor decides when the comment button appears: for the
     * author it is shown before the read, for anyone else only inside the callback.
     */
    private void loadMIsVip(final boolean isAutor) {
        if (isAutor) {
            hideProgressCommentBt();
            showBtComment();
        }
        mDatabase.loadOnceIsVip(mUid, new Database.OnLoadIsVip() {
            @Override
            public void onLoad(boolean isVip) {
                mIsVip = isVip;
                if (!isAutor) {
                    hideProgressCommentBt();
                    showBtComment();
                }

                // Marks this half of the rendezvous done; the chat button appears here only if the
                // author profile has already loaded.
                loadMIsVip = true;
                if (loadProfile) {
                    hideProgressChatBt();
                    showBtChat();
                }
            }
        });
    }

    public void loadComments(){

        // The adapter receives the field list, so refilling that list followed by
        // notifyDataSetChanged updates the screen.
        commentsAdapter = new CommentsAdapter(commentList, this, mUid);
        LinearLayoutManager manager = new LinearLayoutManager(PostActivity.this);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                recyclerViewComments.getContext(), manager.getOrientation());
        recyclerViewComments.addItemDecoration(itemDecoration);
        recyclerViewComments.setLayoutManager(manager);
        recyclerViewComments.setItemAnimator(new DefaultItemAnimator());
        recyclerViewComments.setAdapter(commentsAdapter);

        if (Post.isPostsTest()) {
            // This local list shadows the field, which is why the field is reached through this.
            List<Comment> commentList = Comment.getCommentsTest(mUid, profileSerializable);
            noComments.setVisibility(View.GONE);
            this.commentList.clear();
            // Copies in reverse, so the last loaded comment comes first; for example [a, b, c]
            // becomes [c, b, a].
            for (int i = commentList.size()-1; i >= 0; i--) {
                this.commentList.add(commentList.get(i));
            }
            commentsAdapter.notifyDataSetChanged();
        } else {
            // The listener can fire many times; each delivery rebuilds the whole list instead of
            // merging it.
            commentsListener = mDatabase.loadPostComments(postSerializable.key, new Database.OnLoadPostCommentsListener() {
                @Override
                public void onLoad(List<Comment> commentList) {
                    if (commentList.size() > 0) {
                        noComments.setVisibility(View.GONE);
                        PostActivity.this.commentList.clear();
                        for (int i = commentList.size()-1; i >= 0; i--) {
                            PostActivity.this.commentList.add(commentList.get(i));
                        }
                        commentsAdapter.notifyDataSetChanged();
                    } else {
                        PostActivity.this.commentList.clear();
                        commentsAdapter.notifyDataSetChanged();
                        noComments.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        commentsAdapter.setOnItemClickListener(new CommentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Ignores a position past the end of the list and comments that have no uid,
                // because those cannot be matched to a user.
                if (position < commentList.size() &&
                        commentList.get(position).uid != null) {
                    // Dialog option set: 11 = own comment, 12 = comment on own post, 13 = other
                    int acao;
                    // Both branches require the comment's uid to equal mUid, so the outcome
                    // depends only on that. Example: a viewer's own comment gives 11; the author
                    // tapping someone else's comment gives 12; anyone else gives 13.
                    if ((mUid.equals(postSerializable.uid)
                            && commentList.get(position).uid.equals(mUid))
                            || (!mUid.equals(postSerializable.uid)
                            && commentList.get(position).uid.equals(mUid))) {
                        acao = 11;
                    } else if (mUid.equals(postSerializable.uid)) {
                        acao = 12;
                    } else {
                        acao = 13;
                    }

                    MyDialogUtil.showDialogPostCommentClick(PostActivity.this, acao, new MyDialogUtil.DialogPostCommentOptListener() {
                        @Override
                        public void edit() {
                            // Each option reads the list at this position when the option is
                            // chosen, not when the row was tapped.
                            editComment(commentList.get(position));
                        }

                        @Override
                        public void delete() {
                            deleteComment(commentList.get(position));
                        }

                        @Override
                        public void seeProfile() {
                            openProfile(commentList.get(position).uid);
                        }
                    });
                }
            }
        });
    }

    /**
     * Removes the comment by post key and comment key; the local list is not touched here.
     */
    public void deleteComment(final Comment comment){
        mDatabase.deletePostComment(postSerializable.key, comment.key);

    }

    public void editComment(final Comment comment){
        MyDialogUtil.showDialogEditPostComment(comment.text, this, getLayoutInflater(), new MyDialogUtil.DialogPostCommentOnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i, String text) {
                dialogInterface.dismiss();
                // Only an exactly empty string is rejected; the dialog is dismissed first in both
                // cases.
                if (!text.equals(""))
                    mDatabase.editPostComment(postSerializable.key, comment.key, text);
                else
                    alertDialog.setMessage("É necessário digitar algo!").show();
            }
        });
    }

    public void comment(){

        MyDialogUtil.showDialogComment(this, getLayoutInflater(), new MyDialogUtil.DialogPostCommentOnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i, String comment) {
                dialogInterface.dismiss();
                if (!comment.equals("")) {
                    // ServerValue.TIMESTAMP is a placeholder that the Firebase server replaces
                    // with its own time when it writes the comment.
                    Comment commentM = new Comment(profileSerializable.getFullName(),
                            mUid, comment, profileSerializable.imageURL, ServerValue.TIMESTAMP);
                    mDatabase.addPostComment(postSerializable.key, commentM);
                } else
                    alertDialog.setMessage("É necessário digitar algo!").show();
            }
        });

    }

    /**
     * Shows a progress dialog during a one-shot profile read, and dismisses it in both the success
     * and the cancel callback.
     */
    public void openProfile(final String uid){
        progressDialog.setMessage("Carregando perfil...");
        progressDialog.show();
        mDatabase.loadOnceProfile(uid, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                progressDialog.dismiss();
                ProfileSerializable profileSerializable = ProfileSerializable.getFromDataSnapshot(dataSnapshot);
                // The creation time is read directly from the snapshot; getValue returns null when
                // the child is absent.
                Long timestampCreated = dataSnapshot.child("timestampCreated").getValue(Long.class);
                ProfileActivity.startActivity(PostActivity.this, profileSerializable, uid, timestampCreated); }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressDialog.dismiss();
            }
        });
    }

    public void openChat(String uid, String nameAutor){
        // Does nothing until the viewer's own profile is available.
        if (profileSerializable != null)
            ChatActivity.startActivity(this, profileSerializable, uid, nameAutor);
    }

    private void deletePost() {
        // Asks for confirmation first. On success the screen closes through onBackPressed; on
        // failure an alert asks the user to retry.
        MyDialogUtil.showDialogIsToDeletePost(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.setMessage("Deletando postagem...");
                progressDialog.show();
                mDatabase.deletePost (postSerializable.key, new OnSuccessListener<Void>() {
                    @Override public void onSuccess(Void aVoid) {
                        progressDialog.dismiss();
                        onBackPressed();
                    }
                }, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressDialog.dismiss();
                        alertDialog.setMessage("Houve um erro ao deletar a postagem! Verifique sua conexão e tente novamente.").show();
                    }
                });
            }
        });
    }

    private void editPost() {
        // Started for a result under RC_EDIT_POST, so onActivityResult can refresh the post.
        if (postSerializable != null && profileSerializable != null)
            CreatePostActivity.startEditPostActivity(this, postSerializable, profileSerializable, RC_EDIT_POST);
    }

    private void initAdmin(final Menu menu) {
        // Can only make delete visible; edit stays hidden for an admin who is not the author.
        mDatabase.loadOnceIsAdmin(new Database.OnLoadIsAdminListener() {
            @Override
            public void onLoad(boolean isAdmin) {
                mIsAdmin = isAdmin;
                if (isAdmin) {
                    menu.findItem(R.id.action_delete).setVisible(true); } }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, and their data intent is read directly.
        if (resultCode == RESULT_OK) {
            if (requestCode == RC_EDIT_POST) {
                // A returned post replaces the current one; only the title and description views
                // are refreshed here.
                if (data.hasExtra("post")) {
                    postSerializable = (PostSerializable) data.getSerializableExtra("post");
                    ((TextView) findViewById(R.id.tv_title)).setText(postSerializable.title);
                    ((TextView) findViewById(R.id.tv_description)).setText(postSerializable.description);
                }
                if (data.hasExtra("image")) {
                    // The cached image file is deleted and then reloaded without cache, so the new
                    // image shows instead of the stored copy.
                    Utils.deleteImage(postSerializable.key, Utils.IMG_FULL_PATH_POSTS);
                    Utils.loadOnImageViewNoCache(PostActivity.this, postImage,
                            postSerializable.imageURL, postSerializable.key, Utils.IMG_FULL_PATH_POSTS, R.drawable.ic_image, Utils.MAX_IMG_SIZE, ImageView.ScaleType.CENTER_CROP);
                }
            } else if (requestCode == BillingActivity.RC_BE_VIP) {
                // Defaults to false when the extra is absent.
                boolean isVip = data.getBooleanExtra(BillingActivity.PARAM_IS_VIP, false);
                mIsVip = isVip;

                // When the viewer is the author, buying VIP also makes the author VIP.
                if (mUid.equals(postSerializable.uid)) {
                    autorIsVip = isVip;
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu){
        getMenuInflater().inflate(R.menu.post, menu);
        this.menu = menu;
        // The author keeps both items as inflated. For everyone else both are hidden, and delete
        // comes back later if the admin check succeeds.
        if (postSerializable != null
                && auth != null
                && !mUid.equals(postSerializable.uid)
                && menu.findItem(R.id.action_delete) != null
                && menu.findItem(R.id.action_edit) != null) {
            menu.findItem(R.id.action_delete).setVisible(false);
            menu.findItem(R.id.action_edit).setVisible(false);
            initAdmin(menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        // Home returns true directly; delete and edit run their action and then fall through to
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_delete:
                deletePost();
                break;
            case R.id.action_edit:
                editPost();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
