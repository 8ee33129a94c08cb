/*
 * A profile form. onCreate wires the state and city spinners and either fills the form from an
 * existing profile (edit) or selects the first state's capital (create). The save button validates
 * the names, then chooses between finishing, writing the fields, or uploading a new photo first,
 * and saveProfile then writes either a whole new profile or the edited fields. The image picked in
 * onActivityResult is only held in imageURI until save, and loadedState keeps the programmatic
 * state selection from resetting the chosen city.
 */
package br.com.galvonia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates the signed-in user's profile or, when started with a "profile" extra, edits it. A new
 * profile opens MainActivity; an edit returns "profile" (or "image" when only the photo changed).
 */
public class CreateProfileActivity extends AppCompatActivity {

    private ProfileForm profileForm;
    /**
     * Null when creating and set from the extra when editing. That choice decides the branch taken
     * in saveProfile.
     */
    private ProfileSerializable oldProfile;
    private DatabaseReference mDatabase;
    private FirebaseAuth auth;
    private ProgressDialog progressDialog;
    private AlertDialog.Builder alertDialog;
    /**
     * Set only by a successful pick in onActivityResult. When it is non-null, save uploads the
     * photo before writing the profile.
     */
    private Uri imageURI;
    /**
     * The result of ProfileValidator in the last save. saveProfile reads it to pick between the
     * full result and the image-only result.
     */
    private boolean changed;
    // State whose cities the city spinner holds; a new state selects its capital.
    private int loadedState = -1;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        auth = FirebaseAuth.getInstance();
        alertDialog = Utils.getAlertDialog(this);
        progressDialog = Utils.getProgressDialog(this, "Salvando perfil...");

        profileForm = new ProfileForm(
                findViewById(R.id.et_nome),
                findViewById(R.id.et_sobrenome),
                findViewById(R.id.et_status),
                findViewById(R.id.spinner_sexo),
                findViewById(R.id.spinner_estado),
                findViewById(R.id.spinner_cidade),
                findViewById(R.id.profile_image));

        List<String> estados = new ArrayList<>();
        for (Estado estado : Estado.getTodosEstados()) {
            estados.add(estado.getNome());
        }
        ArrayAdapter<String> estadoAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, estados);
        estadoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        profileForm.getSpinnerEstado().setAdapter(estadoAdapter);
        profileForm.getSpinnerEstado().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
                // A state chosen in code also fires this callback, later. setCities has already
                // set loadedState to that state, so the city chosen there is kept. For example,
                // fillForm selects state 5 and calls setCities(5, 12); the callback for position 5
                // then does nothing, and city 12 stays.
                if (position != loadedState) {
                    setCities(position, Estado.getItemEstado(position).getIndexCapital());
                }
            }

            @Override
            public void onNothingSelected (AdapterView<?> parent) {
            }
        });

        if (getIntent().hasExtra("profile")) {
            oldProfile = (ProfileSerializable) getIntent().getSerializableExtra("profile");
            getSupportActionBar().setTitle("Editar perfil");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            fillForm();
        } else {
            getSupportActionBar().setTitle("Criar perfil");
            // Sets loadedState to 0, so the first callback for position 0 keeps the capital.
            setCities(0, Estado.getItemEstado(0).getIndexCapital());
        }

        profileForm.getProfileImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                CropImage.startPickImageActivity(CreateProfileActivity.this);
            }
        });

        findViewById(R.id.bt_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                save();
            }
        });
    }

    private void fillForm () {
        profileForm.getEtNome().setText(oldProfile.getNome());
        profileForm.getEtSobrenome().setText(oldProfile.getSobrenome());
        profileForm.getEtStatus().setText(oldProfile.getStatus());
        // With no stored sex, the spinner keeps its default first item.
        if (null != oldProfile.getSexo()) {
            profileForm.getSpinnerSexo().setSelection(oldProfile.getSexo().intValue());
        }
        // State and city are restored together. If only one of them was saved, the form falls back
        // to the first state's capital.
        if (oldProfile.hasEstado() && oldProfile.hasCidade()) {
            profileForm.getSpinnerEstado().setSelection(oldProfile.getEstado().intValue());
            setCities(oldProfile.getEstado().intValue(), oldProfile.getCidade().intValue());
        } else {
            setCities(0, Estado.getItemEstado(0).getIndexCapital());
        }
        if (null != oldProfile.getImageURL()) {
            Utils.loadImage(this, profileForm.getProfileImage(), auth.getCurrentUser().getUid(),
                    oldProfile.getImageURL(), Utils.IMG_FULL_PATH_PROFILES, 100, R.drawable.ic_account_circle);
        }
    }

    private void setCities (int estado, int cidade) {
        // This is recorded before the adapter changes, so the state callback knows these cities
        // are already loaded.
        loadedState = estado;
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                Estado.getItemEstado(estado).getResCidadesArray(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        profileForm.getSpinnerCidade().setAdapter(adapter);
        // cidade is a position in the chosen state's city array resource.
        profileForm.getSpinnerCidade().setSelection(cidade);
    }

    private void save () {
        // The names are checked first, and nothing is uploaded or written when either one fails.
        if (!Utils.validateText(profileForm.getEtNome().getText().toString()) ||
                !Utils.validateText(profileForm.getEtSobrenome().getText().toString())) {
            alertDialog.setMessage("Os campos de nome e sobrenome são obrigatórios!").show();
            return;
        }

        changed = new ProfileValidator(oldProfile, profileForm).verifyProfileChange();
        // There are three outcomes. If nothing changed and no photo was picked, the activity
        // closes without a result. If only fields changed, they are written at once. If there is a
        // new photo, it is uploaded first and saveProfile runs from the upload's success.
        if (!changed && null == imageURI) {
            finish();
        } else if (null == imageURI) {
            saveProfile(null);
        } else {
            uploadImage();
        }
    }

    private void uploadImage () {
        Bitmap bitmap;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageURI);
        } catch (IOException e) {
            alertDialog.setMessage("Houve um erro ao tentar buscar sua imagem de perfil!").show();
            return;
        }
        // Only a photo larger than 500 on either side is resized. For example, 1000x400 is
        // resized, while 500x500 is kept.
        if (bitmap.getWidth() > 500 || bitmap.getHeight() > 500) {
            bitmap = Utils.resizeBitmap(bitmap, 500, 500);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
        // The dialog is dismissed by the failure handler or by saveProfile.
        progressDialog.show();

        // The path is profile-images/<uid>.jpg, one file per user, so a new photo replaces the
        // previous one.
        FirebaseStorage.getInstance().getReference()
                .child("profile-images/" + auth.getCurrentUser().getUid() + ".jpg")
                .putBytes(baos.toByteArray())
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure (@NonNull Exception exception) {
                        progressDialog.dismiss();
                        alertDialog.setMessage("Erro ao salvar os dados. Verifique sua conexão e tente novamente.").show();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess (UploadTask.TaskSnapshot taskSnapshot) {
                        saveProfile(taskSnapshot.getDownloadUrl().toString());
                    }
                });
    }

    /**
     * A new profile is written whole; an edit writes only the form's fields, so isVip and
     * timestampCreated stay as they are.
     */
    private void saveProfile (String imageURL) {
        String uid = auth.getCurrentUser().getUid();
        String nome = profileForm.getEtNome().getText().toString();
        String sobrenome = profileForm.getEtSobrenome().getText().toString();
        String status = profileForm.getEtStatus().getText().toString();
        int sexo = profileForm.getSpinnerSexo().getSelectedItemPosition();
        int estado = profileForm.getSpinnerEstado().getSelectedItemPosition();
        int cidade = profileForm.getSpinnerCidade().getSelectedItemPosition();
        DatabaseReference profileRef = mDatabase.child("profiles/" + uid);

        // Creating writes the whole profile, with the account's email and the photo URL, which is
        // null when no photo was picked.
        if (null == oldProfile) {
            final Profile profile = new Profile(nome, sobrenome, status, imageURL,
                    auth.getCurrentUser().getEmail(), sexo, cidade, estado);
            // The dialog is already showing when the call comes from uploadImage, and is shown
            // here when no photo was picked.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            // MainActivity is opened only after the write succeeds, and it is given the new
            // profile.
            profileRef.setValue(profile).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess (Void aVoid) {
                    progressDialog.dismiss();
                    Intent intent = new Intent(CreateProfileActivity.this, MainActivity.class);
                    intent.putExtra("profile", new ProfileSerializable(profile));
                    startActivity(intent);
                    finish();
                }
            });
            return;
        }

        if (null != imageURL) {
            // Only the URL child changes, so an edit with just a new photo leaves the other fields
            // as they were.
            profileRef.child("imageURL").setValue(imageURL);
            // The header's stored copy is of the old photo.
            Utils.deleteImage(uid, Utils.IMG_FULL_PATH_PROFILES);
        }
        Intent result = new Intent();
        // The else branch is reached only with a new photo, because save finishes early when
        // nothing changed and no photo was picked, so "image" always holds a URL.
        if (changed) {
            profileRef.child("nome").setValue(nome);
            profileRef.child("sobrenome").setValue(sobrenome);
            profileRef.child("status").setValue(status);
            // Spinner positions are stored as longs, the same type ProfileSerializable holds them
            // in.
            profileRef.child("sexo").setValue((long) sexo);
            profileRef.child("estado").setValue((long) estado);
            profileRef.child("cidade").setValue((long) cidade);
            ProfileSerializable profile = new ProfileSerializable(nome, sobrenome, status,
                    null != imageURL ? imageURL : oldProfile.getImageURL(), (long) sexo, (long) estado, (long) cidade);
            // isVip is not in the form, so it is copied from the old profile for the caller.
            profile.setIsVip(oldProfile.getIsVip());
            result.putExtra("profile", profile);
        } else {
            result.putExtra("image", imageURL);
        }
        progressDialog.dismiss();
        // The field writes above are not awaited, so the caller gets the new values immediately.
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            // The photo is only previewed here; it is read, resized and uploaded on save.
            imageURI = CropImage.getPickImageResultUri(this, data);
            Picasso.with(this)
                    .load(imageURI)
                    .placeholder(R.drawable.ic_account_circle)
                    .fit().centerCrop()
                    .into(profileForm.getProfileImage());
        }
    }
}
