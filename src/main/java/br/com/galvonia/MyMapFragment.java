/*
 * Shows a Google Map with a marker for each user who shared a position, kept live by a database
 * listener that is added once the map is ready and removed along with the view. Marker taps switch
 * MainActivity's fab between profile mode and delete mode through setFabCtrl, using the uid kept
 * as the marker's tag. The fab comes from MainActivity through setFab and shows only when the fab,
 * the map and the view all exist, whichever of them arrives last. setLocation writes the user's
 * position, which the same listener then draws.
 */
package br.com.galvonia;

import android.app.ProgressDialog;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Nearby people: one marker per entry under positions/. MainActivity hands over its fab, which
 * starts in mode 2 (share my position); tapping a marker turns it into "open profile" (mode 3)
 * or, on the user's own marker, "remove me" (mode 4).
 */
public class MyMapFragment extends Fragment implements OnMapReadyCallback {

    private FloatingActionButton fab;
    private GoogleMap map;
    /**
     * Kept so that onDestroyView removes the listener through the same object that added it.
     */
    private Database mDatabase;
    private ValueEventListener positionsListener;

    public MyMapFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_map, container, false);
        mDatabase = Database.newInstance();

        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The view may already be gone when the map arrives.
        if (null == getView()) {
            return;
        }
        map = googleMap;
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The tag is the entry's key under positions/, set when the marker was drawn, so
                // it is the user's uid.
                String uid = (String) marker.getTag();
                MainActivity activity = (MainActivity) getActivity();
                // Before setFab, or once the fragment is detached, the tap only gets the map's
                // default handling.
                if (null == fab || null == activity) {
                    return false;
                }
                // Own marker: mode 4 with the delete icon. Anyone else's: mode 3, plus the uid of
                // the profile to open.
                if (uid.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                    activity.setFabCtrl(4);
                    fab.setImageResource(android.R.drawable.ic_menu_delete);
                } else {
                    activity.setFabCtrl(3);
                    activity.setProfileMap(uid);
                    fab.setImageResource(R.drawable.ic_account_circle);
                }
                fab.show();
                // false keeps the map's own behaviour for the tap.
                return false;
            }
        });

        positionsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each change redraws every marker from the full snapshot, so removed positions
                // vanish and moved ones follow.
                map.clear();
                for (DataSnapshot item : dataSnapshot.getChildren()) {
                    Position position = Position.getFromDataSnapshot(item);
                    // Entries missing either coordinate get no marker.
                    if (null != position.latitude && null != position.longitude) {
                        Marker marker = map.addMarker(new MarkerOptions()
                                .position(new LatLng(position.latitude, position.longitude))
                                .title(position.name));
                        marker.setTag(item.getKey());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        // Registered only here, so positions load only after the map exists.
        mDatabase.loadPositions(positionsListener);

        // Covers the case where setFab ran before the map was ready.
        if (null != fab) {
            fab.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when onMapReady never ran or returned early, in which case nothing was registered.
        if (null != positionsListener) {
            mDatabase.removePositionsListener(positionsListener);
            // Cleared so that a later onDestroyView does not remove the same listener again.
            positionsListener = null;
        }
    }

    /**
     * MainActivity hides the fab before handing it over; it shows again once the map is ready, or
     * at once when this map is already on screen.
     */
    public void setFab(FloatingActionButton fab) {
        this.fab = fab;
        // When the map or the view is still missing, onMapReady shows the fab later.
        if (null != fab && null != map && null != getView()) {
            fab.show();
        }
    }

    /**
     * Stores the user's place under positions/<uid>; the live listener then shows its marker.
     */
    public void setLocation(Location location, String name, String imageURL, String uid, ProgressDialog progressDialog, MainActivity activity) {
        // The progress dialog is closed as soon as sendPosition returns; the marker appears only
        // when the positions listener fires.
        Database.newInstance().sendPosition(uid, new Position(location.getLatitude(), location.getLongitude(), name, imageURL));
        progressDialog.dismiss();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
