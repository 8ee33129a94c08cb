/*
 * Groups the seven views of a profile edit screen: three text fields for first name, last name and
 * status, three spinners for gender, state and city, and a circular image view. The object owns no
 * data of its own: it only holds references to these views, so a caller can pass the whole screen
 * as one argument. ProfileValidator reads the typed text and the selected spinner positions
 * through the getters, and the setters swap in other view instances.
 */
package br.com.galvonia;

import android.widget.EditText;
import android.widget.Spinner;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileForm {

    private EditText etNome;
    private EditText etSobrenome;
    private EditText etStatus;
    private Spinner spinnerSexo;
    private Spinner spinnerEstado;
    private Spinner spinnerCidade;
    private CircleImageView profileImage;

    /**
     * Argument order is name, last name and status text fields, then gender, state and city
     * spinners, then the image view; swapping same-typed arguments compiles but mixes up which
     * field is compared.
     */
    public ProfileForm(EditText etNome, EditText etSobrenome, EditText etStatus, Spinner sexo, Spinner estado, Spinner cidade, CircleImageView profileImage) {
        this.etNome = etNome;
        this.etSobrenome = etSobrenome;
        this.etStatus = etStatus;
        this.spinnerSexo = sexo;
        this.spinnerEstado = estado;
        this.spinnerCidade = cidade;
        this.profileImage = profileImage;
    }

    public EditText getEtNome() {
        return etNome;
    }

    public void setEtNome(EditText etNome) {
        this.etNome = etNome;
    }

    public EditText getEtSobrenome() {
        return etSobrenome;
    }

    public void setEtSobrenome(EditText etSobrenome) {
        this.etSobrenome = etSobrenome;
    }

    public EditText getEtStatus() {
        return etStatus;
    }

    public void setEtStatus(EditText etStatus) {
        this.etStatus = etStatus;
    }

    public Spinner getSpinnerSexo() {
        return spinnerSexo;
    }

    public void setSpinnerSexo(Spinner sexo) {
        this.spinnerSexo = sexo;
    }

    public Spinner getSpinnerEstado() {
        return spinnerEstado;
    }

    public void setSpinnerEstado(Spinner estado) {
        this.spinnerEstado = estado;
    }

    public Spinner getSpinnerCidade() {
        return spinnerCidade;
    }

    public void setSpinnerCidade(Spinner cidade) {
        this.spinnerCidade = cidade;
    }

    public CircleImageView getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(CircleImageView profileImage) {
        this.profileImage = profileImage;
    }

}
