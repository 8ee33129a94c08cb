/*
 * Decides whether the values on a profile edit screen differ from the stored profile, so the
 * caller can tell whether there is anything to save. Text fields are compared by string equality
 * against the stored strings. The three spinners are compared by their selected item position
 * against the stored Long codes, so each code must equal the list position it was saved from.
 */
package br.com.galvonia;

public class ProfileValidator {

    private ProfileSerializable oldProfile;
    private ProfileForm profileForm;

    public ProfileValidator(ProfileSerializable oldProfile, ProfileForm profileForm) {
        this.oldProfile = oldProfile;
        this.profileForm = profileForm;
    }

    /**
     * Returns true when there is no stored profile, or when any one of the six fields differs; the
     * checks stop at the first difference.
     */
    public boolean verifyProfileChange() {
        return oldProfileIsNull() || !oldProfileIsNull() &&
                (nameIsDifferent() || lastNameIsDifferent() || statusIsDifferent() ||
                genderIsDifferent() || stateIsDifferent() || cityIsDifferent());
    }

    private boolean oldProfileIsNull() {
        return this.oldProfile == null;
    }

    private boolean nameIsDifferent() {
        // A stored null name never equals the field's text, so it always counts as a change.
        return !profileForm.getEtNome().getText().toString().equals(oldProfile.getNome());
    }

    private boolean lastNameIsDifferent() {
        return !profileForm.getEtSobrenome().getText().toString().equals(oldProfile.getSobrenome());
    }

    private boolean statusIsDifferent() {
        return !profileForm.getEtStatus().getText().toString().equals(oldProfile.getStatus());
    }

    private boolean genderIsDifferent() {
        // Compares the stored code with the item position, for example stored 2 against the third
        // item selected.
        return oldProfile.getSexo().intValue() != profileForm.getSpinnerSexo().getSelectedItemPosition();
    }

    private boolean stateIsDifferent() {
        // A stored profile without a state always counts as changed, so such a profile reports a
        // change even when nothing was edited.
        return oldProfile.getEstado() == null ||
                oldProfile.getEstado() != null &&
                oldProfile.getEstado().intValue() != profileForm.getSpinnerEstado().getSelectedItemPosition();
    }

    private boolean cityIsDifferent() {
        return oldProfile.getCidade() == null ||
                oldProfile.getCidade() != null &&
                oldProfile.getCidade().intValue() != profileForm.getSpinnerCidade().getSelectedItemPosition();
    }

}
