/*
 * Carries only a uid and a VIP flag, set once by the constructor, with no getters.
 */
package br.com.galvonia;

/**
 * Request body of ApiService.verifyIsVip: the user and the VIP state the app holds for them.
 */
public class IsVipBody {

    private String uid;
    private boolean isVip;

    public IsVipBody(String uid, boolean isVip) {
        this.uid = uid;
        this.isVip = isVip;
    }
}
