/*
 * Serializable holder for a user profile: name, last name, status, image URL, gender, state and
 * city codes, and a VIP flag. It can be filled from a Profile, from explicit values, or from a
 * Firebase DataSnapshot through getFromDataSnapshot. The snapshot path puts placeholder values in
 * place when the node is missing, and leaves optional children null when absent. hasEstado and
 * hasCidade let callers tell whether the location codes were loaded.
 */
package br.com.galvonia;

import com.google.firebase.database.DataSnapshot;

import java.io.Serializable;

public class ProfileSerializable implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    public static final long serialVersionUID = 536871008;

    public String nome;
    public String sobrenome;
    public String status;
    public Long sexo;
    public Long estado;
    public Long cidade;
    public String imageURL;

    /**
     * Set only by getFromDataSnapshot when the snapshot has an isVip child; neither constructor
     * sets it, so it stays null otherwise.
     */
    public Boolean isVip;

    public ProfileSerializable() {
    }

    /**
     * Copies every field but isVip, which stays null.
     */
    public ProfileSerializable(Profile profile) {
        this.nome = profile.nome;
        this.sobrenome = profile.sobrenome;
        this.status = profile.status;
        this.sexo = profile.sexo;
        this.estado = profile.estado;
        this.cidade = profile.cidade;
        this.imageURL = profile.imageURL;
    }

    public ProfileSerializable(String nome, String sobrenome, String status, String imageURL, Long sexo, Long estado, Long cidade) {
        this.nome = nome;
        this.sobrenome = sobrenome;
        this.status = status;
        this.imageURL = imageURL;
        this.sexo = sexo;
        this.estado = estado;
        this.cidade = cidade;
    }

    /**
     * A null or missing node gives a profile with "err" in all four text fields, sexo 1 and
     * estado, cidade and isVip null. Otherwise each field is read from the child of the same name,
     * and a missing child reads as null.
     */
    public static ProfileSerializable getFromDataSnapshot(DataSnapshot dataSnapshotProfile) {
        ProfileSerializable profile = new ProfileSerializable();

        if (dataSnapshotProfile == null || !dataSnapshotProfile.exists()) {
            profile.setNome("err");
            profile.setSobrenome("err");
            profile.setStatus("err");
            profile.setImageURL("err");
            profile.setSexo(1L);
            return profile;
        } else {
            profile.setNome(dataSnapshotProfile.child("nome").getValue(String.class));
            profile.setSobrenome(dataSnapshotProfile.child("sobrenome").getValue(String.class));
            profile.setStatus(dataSnapshotProfile.child("status").getValue(String.class));
            profile.setImageURL(dataSnapshotProfile.child("imageURL").getValue(String.class));
            profile.setSexo(dataSnapshotProfile.child("sexo").getValue(Long.class));
            // The two codes are stored only as a pair: if just one child exists, both stay null,
            // so hasEstado and hasCidade always agree for snapshot-built profiles.
            if (dataSnapshotProfile.child("estado").exists() && dataSnapshotProfile.child("cidade").exists()) {
                profile.setEstado(dataSnapshotProfile.child("estado").getValue(Long.class));
                profile.setCidade(dataSnapshotProfile.child("cidade").getValue(Long.class));
            }
            if (dataSnapshotProfile.child("isVip").exists()) {
                profile.setIsVip(dataSnapshotProfile.child("isVip").getValue(Boolean.class));
            }
        }

        return profile;
    }

    public boolean hasEstado() {
        return estado != null;
    }

    public boolean hasCidade() {
        return cidade != null;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getSobrenome() {
        return sobrenome;
    }

    public void setSobrenome(String sobrenome) {
        this.sobrenome = sobrenome;
    }

    /**
     * Null parts print as the word null: nome "A" with no sobrenome gives "A null".
     */
    public String getFullName() {
        return this.nome + " " + this.sobrenome;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public Long getSexo() {
        return sexo;
    }

    public void setSexo(Long sexo) {
        this.sexo = sexo;
    }

    public Long getEstado() {
        return estado;
    }

    public void setEstado(Long estado) {
        this.estado = estado;
    }

    public Long getCidade() {
        return cidade;
    }

    public void setCidade(Long cidade) {
        this.cidade = cidade;
    }

    public Boolean getIsVip() {
        return isVip;
    }

    public void setIsVip(Boolean isVip) {
        this.isVip = isVip;
    }
}
