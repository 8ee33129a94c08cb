/*
 * Shows the signed-in user's posts in a RecyclerView that stays in step with the database. A value
 * listener on the posts with a matching uid rebuilds the whole list on each change and toggles the
 * empty-list message. The adapter shares the fragment's list, so clearing and refilling it, then
 * calling notifyDataSetChanged, is all a refresh needs. The listener is added in onCreateView and
 * removed in onDestroyView, so it lives only as long as the view; a tapped row opens PostActivity
 * with a serializable copy of that post.
 */
package br.com.galvonia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Lists the signed-in user's posts, newest first, live. Tapping one opens PostActivity.
 */
public class MyPostsFragment extends Fragment {

    /**
     * Created with the fragment and shared by reference with the adapter, so it must be changed in
     * place and never replaced.
     */
    private ArrayList<Post> postsList = new ArrayList<>();
    private MyPostsAdapter postsAdapter;
    private View noPosts;
    private Query queryPosts;
    private ValueEventListener valueEventListenerPosts;

    public MyPostsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_posts, container, false);
        noPosts = view.findViewById(R.id.tv_no_posts);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // A new adapter is made for each view, but it is always given this same list.
        postsAdapter = new MyPostsAdapter(postsList, getContext(), ((App) getActivity().getApplication()).getImageManager());

        LinearLayoutManager linearManager = new LinearLayoutManager(getContext());
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), linearManager.getOrientation()));
        recyclerView.setLayoutManager(linearManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(postsAdapter);

        postsAdapter.setOnItemClickListener(new MyPostsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Drops taps at -1 (a row being removed) and at positions that fall past the list
                // after a refresh.
                if (position >= 0 && position < postsList.size()) {
                    Intent activity = new Intent(getActivity(), PostActivity.class);
                    // The Post is wrapped in PostSerializable so that it can travel as an Intent
                    // extra.
                    activity.putExtra("post", new PostSerializable(postsList.get(position)));
                    getActivity().startActivity(activity);
                }
            }
        });

        loadPosts();
        return view;
    }

    /**
     * Posts come ordered by uid, then by key; push keys sort in the order they were made, so the
     * reversed list shows the newest first.
     */
    private void loadPosts() {
        // Requires a signed-in user by the time the view is created.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // equalTo on the uid child keeps only this user's posts; ties on uid come back sorted by
        // key.
        queryPosts = FirebaseDatabase.getInstance().getReference().child("posts").orderByChild("uid").equalTo(uid);
        valueEventListenerPosts = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each snapshot carries every matching post, so the list is rebuilt from scratch
                // instead of patched.
                postsList.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    // Inserting at 0 reverses the order: keys k1, k2, k3 end up as k3, k2, k1.
                    postsList.add(0, Post.getFromDataSnapshot(postSnapshot));
                }
                postsAdapter.notifyDataSetChanged();
                // Re-evaluated on every update, so it reappears when the user's last post is
                // deleted.
                noPosts.setVisibility(postsList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        queryPosts.addValueEventListener(valueEventListenerPosts);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, callbacks would keep updating the adapter and views of a layout that is
        // already destroyed.
        queryPosts.removeEventListener(valueEventListenerPosts);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
