/*
 * Shows the conversation list. onStart attaches a listener on the user's conversations that stores
 * each snapshot in chatsSnapshot and calls showChats. showChats builds one Dialog per conversation
 * with getDialog and sorts them, newest first. getDialog uses the cached profile or starts
 * loadProfile, and a profile that arrives later calls showChats again so names and photos appear.
 */
package br.com.galvonia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's conversations (user-messages/<uid>, see ChatActivity), the newest on top:
 * the other's name and photo from their profile, the last message and the count of the other's
 * messages not yet read. A tap opens the conversation.
 */
public class MyChatsFragment extends Fragment {

    private DialogsListAdapter<Dialog> adapter;
    private TextView noChats;
    private DatabaseReference chats;
    private ValueEventListener chatsListener;
    /**
     * The last value of the conversations node, kept so a profile arriving later can redraw the
     * list without a new read.
     */
    private DataSnapshot chatsSnapshot;
    // Profiles of the other users, loaded once each; null while loading or when missing.
    private Map<String, ProfileSerializable> profiles = new HashMap<>();

    public MyChatsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_chats, container, false);
        noChats = view.findViewById(R.id.tv_no_chats);

        adapter = new DialogsListAdapter<>(new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url) {
                // Dialogs without a loaded profile have a null image and get the default icon.
                if (url == null) {
                    imageView.setImageResource(R.drawable.ic_account_circle);
                } else {
                    Picasso.with(getContext()).load(url).placeholder(R.drawable.ic_account_circle).into(imageView);
                }
            }
        });
        adapter.setOnDialogClickListener(new DialogsListAdapter.OnDialogClickListener<Dialog>() {
            @Override
            public void onDialogClick(Dialog dialog) {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("profile", ((App) getActivity().getApplication()).getProfileSerializable());
                intent.putExtra("uid", dialog.id);
                // ChatActivity reads uid and autor, and autor becomes its title.
                intent.putExtra("autor", dialog.name);
                intent.putExtra("mychats", true);
                startActivity(intent);
            }
        });
        ((RecyclerView) view.findViewById(R.id.dialogsList)).setAdapter(adapter);

        chatsListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                chatsSnapshot = dataSnapshot;
                showChats();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is attached only when a user is signed in. Otherwise chats stays null and
        // onStop skips the removal.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            chats = FirebaseDatabase.getInstance().getReference()
                    .child("user-messages/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
            chats.addValueEventListener(chatsListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (chats != null) {
            chats.removeEventListener(chatsListener);
        }
    }

    private void showChats() {
        List<Dialog> dialogs = new ArrayList<>();
        for (DataSnapshot conversation : chatsSnapshot.getChildren()) {
            dialogs.add(getDialog(conversation));
        }
        Collections.sort(dialogs, new Comparator<Dialog>() {
            @Override
            public int compare(Dialog a, Dialog b) {
                // Comparing b with a puts the newest last message first.
                return b.lastMessage.createdAt.compareTo(a.lastMessage.createdAt);
            }
        });
        // The whole list is replaced on each change of the conversations or of a profile.
        adapter.setItems(dialogs);
        noChats.setVisibility(dialogs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * One conversation, keyed by the other's uid. Until the other's profile arrives, the name is
     * the one on their messages.
     */
    private Dialog getDialog(DataSnapshot conversation) {
        Dialog dialog = new Dialog();
        dialog.id = conversation.getKey();
        // Children come in key order, oldest first. So lastMessage ends as the newest message, and
        // name ends as the other's latest autorName. Your own messages only update lastMessage.
        for (DataSnapshot child : conversation.getChildren()) {
            MessageFirebase message = child.getValue(MessageFirebase.class);
            if (dialog.id.equals(message.autor)) {
                dialog.name = message.autorName;
                if (!Boolean.TRUE.equals(message.readed)) {
                    // For example, three of the other's messages with readed unset or false, plus
                    // one that is read, give a count of 3.
                    dialog.unReadCount++;
                }
            }
            dialog.lastMessage = new Message(message, child.getKey());
        }
        // A null text marks an image message.
        if (dialog.lastMessage.text == null) {
            dialog.lastMessage.text = getString(R.string.chat_photo);
        }

        // There are three cases. A uid not yet seen starts a load. A null entry means the profile
        // is loading or missing, so the name from the messages stays. A loaded profile supplies
        // the name and the photo.
        if (!profiles.containsKey(dialog.id)) {
            loadProfile(dialog.id);
        } else if (profiles.get(dialog.id) != null) {
            dialog.name = profiles.get(dialog.id).getFullName();
            dialog.image = profiles.get(dialog.id).getImageURL();
        }
        return dialog;
    }

    private void loadProfile(final String uid) {
        // The null entry is put in before the read, so a showChats run while the read is in flight
        // does not start a second load.
        profiles.put(uid, null);
        Database.newInstance().loadOnceProfile(uid, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing profile leaves the null entry, so that uid is never loaded again while
                // this fragment exists.
                if (dataSnapshot.exists()) {
                    profiles.put(uid, ProfileSerializable.getFromDataSnapshot(dataSnapshot));
                    // The answer can arrive after the fragment has left its activity, where
                    // getString in getDialog would throw. So the list is redrawn only while the
                    // fragment is added.
                    if (isAdded()) {
                        showChats();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * MainActivity implements it; nothing calls it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
