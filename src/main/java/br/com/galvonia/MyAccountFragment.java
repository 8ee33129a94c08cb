/*
 * A holder for a listener interface that MainActivity implements. The class itself has no screen
 * or code.
 */
package br.com.galvonia;

import android.net.Uri;

/**
 * Only its listener interface is used: MainActivity implements it, and nothing opens this screen.
 */
public class MyAccountFragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
