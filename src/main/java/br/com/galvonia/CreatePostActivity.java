/*
 * Creates a new post, or edits an existing one when a "post" extra is present, and then finishes
 * with a result for the caller. onCreate builds the form and runs a posting-limit check that can
 * disable it. Images come from the CropImage picker through onActivityResult, with a detour
 * through a storage-permission request. Submitting validates the form; saveImagePost then uploads
 * a new image to Firebase Storage when there is one, and sendPost writes the Post under
 * "posts/<key>". Two fields steer every branch: oldPost (edit mode) and imageURI (a new image was
 * picked).
 */
package br.com.galvonia;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import mehdi.sakout.fancybuttons.FancyButton;

public class CreatePostActivity extends AppCompatActivity {

    private EditText etTitle, etDescription;
    private RoundedImageView postImage;
    private DatabaseReference mDatabase;
    private FirebaseAuth auth;
    private ProfileSerializable profileSerializable;
    private ProgressDialog progressDialog;
    private AlertDialog.Builder alertDialog;
    /**
     * Non-null only in edit mode. It supplies the key, image URL and creation timestamp that are
     * reused when saving.
     */
    private PostSerializable oldPost;
    /**
     * Set when an image is picked, even before read permission is granted. Null means the post
     * keeps its old image, or has none yet.
     */
    private Uri imageURI;
    private FancyButton btSelectImage, btEnviar;
    private FirebaseRemoteConfig remoteConfig;
    private Database newDatabase;
    private boolean send = false;

    /**
     * Both extras are read by prepareForm. The caller's onActivityResult receives the edited post
     * under "post", plus "image" = true when the picture changed.
     */
    public static void startEditPostActivity(Activity from, PostSerializable post, ProfileSerializable profileSerializable, int requestCode) {
        Intent it = new Intent(from, CreatePostActivity.class);
        it.putExtra("post", post).putExtra("profile", profileSerializable);
        from.startActivityForResult(it, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        newDatabase = Database.newInstance();
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // This runs before loadAdminVip because that check's callbacks use auth, oldPost and the
        // form views that prepareForm sets.
        prepareForm();
        loadAdminVip();
        alertDialog = Utils.getAlertDialog(this);
        progressDialog = Utils.getProgressDialog(this, "Enviando postagem...");
    }

    /**
     * The positive button opens billing for a result. onActivityResult re-enables the form when
     * that result reports VIP.
     */
    private void showAlertBeVip() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.alert_max_posts_be_vip)
                .setPositiveButton(R.string.bt_be_vip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        BillingActivity.startBillingActivityForResult(CreatePostActivity.this);
                    }
                })
                .setNegativeButton(R.string.bt_cancel, null)
                .show();
    }

    /**
     * Admins are never limited, and edits (oldPost set) are never blocked. The limit is the most
     * posts a user may hold: with max_posts_no_vip = 5, a count of 4 may still post and 5
     * disables the form. A VIP at the limit gets a plain alert. A non-VIP is offered VIP, and
     * that result (RC_BE_VIP) can re-enable the form.
     */
    private void loadAdminVip() {
        newDatabase.loadOnceIsAdmin(new Database.OnLoadIsAdminListener() {
            @Override
            public void onLoad(boolean isAdmin) {
                if (!isAdmin) {
                    newDatabase.loadOnceCountPosts(auth.getCurrentUser().getUid(), new Database.OnLoadCountPosts() {
                        @Override
                        public void onLoad(final int count) {
                            newDatabase.loadOnceIsVip(auth.getCurrentUser().getUid(), new Database.OnLoadIsVip() {
                                @Override
                                public void onLoad(boolean isVip) {
                                    if (oldPost == null && isVip && count >= remoteConfig.getLong(RemoteConfigKeys.MAX_POSTS_VIP)) {
                                        disableForm();
                                        alertDialog.setMessage(R.string.alert_max_posts_vip).show();

                                    } else if (oldPost == null && !isVip && count >= remoteConfig.getLong(RemoteConfigKeys.MAX_POSTS_NO_VIP)) {
                                        disableForm();
                                        showAlertBeVip();
                                    }
                                }
                            });
                        }
                    });

                }
            }
        });
    }

    private void disableForm() {
        btEnviar.setEnabled(false);
        btSelectImage.setEnabled(false);
        etTitle.setEnabled(false);
        etDescription.setEnabled(false);
    }

    private void enableForm() {
        btEnviar.setEnabled(true);
        btSelectImage.setEnabled(true);
        etTitle.setEnabled(true);
        etDescription.setEnabled(true);
    }

    private void prepareForm() {
        Intent itFrom = getIntent();
        // The profile is needed for new posts as well: sendPost takes the author's full name,
        // estado and cidade from it.
        profileSerializable = (ProfileSerializable) itFrom.getSerializableExtra("profile");
        btSelectImage = findViewById(R.id.bt_select_image);
        btEnviar = findViewById(R.id.bt_post);
        etTitle = findViewById(R.id.et_title);
        etDescription = findViewById(R.id.et_description);
        postImage = findViewById(R.id.post_image);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        auth = FirebaseAuth.getInstance();


        btSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropImage.startPickImageActivity(CreatePostActivity.this);
            }
        });

        btEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new post needs an image; an edit may keep its old one. Example: editing with
                // no new image and non-empty title and description goes on to saveImagePost.
                if ((imageURI == null && oldPost == null) ||
                        etTitle.getText().toString().equals("") ||
                        etDescription.getText().toString().equals("")) {
                    alertDialog.setMessage("Os campos de título, descrição e a imagem são obrigatórios!").show();
                } else {
                    saveImagePost();
                }
            }
        });

        // Edit mode: the form is filled from the old post, and tapping the preview opens it full
        // size from the cached posts image "<key>.jpg".
        if (itFrom.hasExtra("post")) {
            oldPost = (PostSerializable) itFrom.getSerializableExtra("post");
            btEnviar.setText("Salvar");
            getSupportActionBar().setTitle("Editar postagem");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            etTitle.setText(oldPost.title);
            etDescription.setText(oldPost.description);
            if (!findViewById(R.id.card_one).isShown()) {
                findViewById(R.id.card_one).setVisibility(View.VISIBLE);
            }
            Utils.loadOnImageView(
                    this, postImage, oldPost.imageURL, oldPost.key,
                    Utils.IMG_FULL_PATH_POSTS, R.drawable.ic_image, Utils.MAX_IMG_SIZE,
                    ImageView.ScaleType.CENTER_CROP);

            postImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String filePath = Utils.getImageFullPath(Utils.IMG_FULL_PATH_POSTS);
                    String filename = oldPost.key + ".jpg";
                    ImageActivity.startActivity(
                            CreatePostActivity.this,
                            filePath,
                            filename, oldPost.imageURL,
                            oldPost.title);
                }
            });
        }
    }

    public void saveImagePost() {
        // An edit with no new image skips the upload and writes the existing image URL back.
        if (oldPost != null && imageURI == null) {
            DatabaseReference postReference = mDatabase.child("posts/" + oldPost.key);
            sendPost(oldPost.imageURL, postReference);
        } else {
            Bitmap bitmap = null;
            Bitmap newBitmap = null;


            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageURI);

                // Images larger than 500 on either side go through Utils.resizeBitmap. For
                // example, 1200x800 is resized, while 400x300 is sent unchanged.
                if (bitmap.getWidth() > 500 || bitmap.getHeight() > 500) {
                    newBitmap = Utils.resizeBitmap(bitmap, 500, 500);
                } else {
                    newBitmap = bitmap;
                }
            } catch (IOException e) {
                e.printStackTrace();
                alertDialog.setMessage("Houve um erro ao tentar buscar sua imagem de perfil!").show();
                return;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG quality 75 further reduces the upload size.
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
            byte[] imageBytes = baos.toByteArray();
            progressDialog.show();

            StorageReference storageRef = FirebaseStorage.getInstance().getReference();

            final DatabaseReference postRef;

            // An edit reuses its key. push() creates a new key before the upload, so the storage
            // file name and the database record share one key.
            if (oldPost != null) {
                postRef = mDatabase.child("posts/" + oldPost.key);
            } else {
                postRef = mDatabase.child("posts").push();
            }


            // The object name joins the uid and the key with no separator. An edit with a new
            // image uploads to the same name as before.
            storageRef.child("post-images/" + auth.getCurrentUser().getUid() +
                    postRef.getKey() + ".jpg")
                    .putBytes(imageBytes)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            progressDialog.dismiss();
                            alertDialog.setMessage("Erro ao salvar os dados. Verifique sua conexão e tente novamente.").show();
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // The database is written only after the upload succeeds, so the
                            // record stores the new download URL.
                            sendPost(taskSnapshot.getDownloadUrl().toString(), postRef);
                        }
                    });
        }
    }

    public void sendPost(String downloadUrl, final DatabaseReference postRef) {


        // The edit path without an upload arrives here with the dialog still hidden; the upload
        // path has already shown it.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        // The record is rewritten when the post is new or its title or description changed. When
        // only the image changed, the else branch runs.
        if (oldPost == null || !etTitle.getText().toString().equals(oldPost.title)
                || !etDescription.getText().toString().equals(oldPost.description)) {
            final Post postDatabase = new Post(
                    etTitle.getText().toString(),
                    profileSerializable.getFullName(),
                    etDescription.getText().toString(),
                    downloadUrl,
                    auth.getCurrentUser().getUid(),
                    profileSerializable.estado,
                    profileSerializable.cidade);

            // setValue replaces the whole node, and the Post built here is not given the old
            // creation time.
            postRef.setValue(postDatabase)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            progressDialog.dismiss();
                            alertDialog.setMessage("Erro ao salvar os dados. Verifique sua conexão e tente novamente.").show();
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            progressDialog.dismiss();

                            if (oldPost != null) {
                                // This restores the original creation time that setValue removed,
                                // so an edited post keeps its date.
                                postRef.child("timestampCreated")
                                        .setValue(oldPost.timestampCreatedLong);

                                Intent it = new Intent(CreatePostActivity.this, PostActivity.class);

                                // The returned copy gets the old key and timestamp, which the new
                                // Post object lacks.
                                PostSerializable serializable = new PostSerializable(postDatabase);
                                serializable.key = oldPost.key;
                                serializable.timestampCreatedLong = oldPost.timestampCreatedLong;
                                it.putExtra("post", serializable);


                                if (imageURI != null) {
                                    it.putExtra("image", true);
                                }
                                setResult(RESULT_OK, it);
                                finish();
                            } else {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    });
        } else {
            // The text is unchanged but a new image was uploaded under the same name, so the
            // caller is only told to reload the image. The database record is not rewritten.
            if (oldPost != null && imageURI != null) {
                progressDialog.dismiss();
                Intent it = new Intent(CreatePostActivity.this, PostActivity.class);
                it.putExtra("image", true);
                setResult(RESULT_OK, it);
                finish();
            } else {
                // Nothing changed, so the activity finishes with no result.
                progressDialog.dismiss();
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
                imageURI = CropImage.getPickImageResultUri(this, data);

                // When read permission is needed, the preview waits for onRequestPermissionsResult
                // with request code 201. imageURI stays set meanwhile.
                if (CropImage.isReadExternalStoragePermissionsRequired(this, imageURI)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                } else {
                    // The preview card is hidden until an image exists, and it is shown only if it
                    // is not already visible.
                    if (!findViewById(R.id.card_one).isShown()) {
                        findViewById(R.id.card_one).setVisibility(View.VISIBLE);
                    }

                    Picasso.with(this)
                            .load(imageURI)
                            .placeholder(R.drawable.ic_image)
                            .fit().centerCrop()
                            .error(R.drawable.ic_image)
                            .into(postImage);
                }
            } else if (requestCode == BillingActivity.RC_BE_VIP) {
                // Only a confirmed VIP result lifts the limit that loadAdminVip applied.
                if (data.getBooleanExtra(BillingActivity.PARAM_IS_VIP, false))
                    enableForm();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 201) {
            // An empty grantResults array, as happens when the request is interrupted, counts as a
            // denial. So does a lost imageURI.
            if (imageURI == null || grantResults.length <= 0 ||
                    grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                alertDialog.setMessage("Permissão negada para acessar suas imagens!").show();
            } else {
                if (!findViewById(R.id.card_one).isShown()) {
                    findViewById(R.id.card_one).setVisibility(View.VISIBLE);
                }

                Picasso.with(this)
                        .load(imageURI)
                        .placeholder(R.drawable.ic_image)
                        .fit().centerCrop()
                        .error(R.drawable.ic_image)
                        .into(postImage);
            }
        }
    }
}
