/*
 * Lists the posts held in the App object's shared list and opens PostActivity for the tapped post.
 * onCreate takes the image manager and post list from App, builds the adapter over that same list
 * instance, then reads the signed-in user's VIP flag once. A tap wraps the chosen Post in a
 * PostSerializable under the "post" extra, which PostActivity reads and checks.
 */
package br.com.galvonia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;

public class PostsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private MyPostsAdapter postsAdapter;
    private ArrayList<Post> postsList;
    private ImageManager imageManager;
    private FirebaseRemoteConfig remoteConfig;
    private Database newDatabase;
    private FirebaseAuth auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageManager = ((App)getApplication()).getImageManager();
        // The adapter shows this same list instance, so its contents are whatever App holds in it.
        postsList = ((App)getApplication()).getPostList();
        remoteConfig = FirebaseRemoteConfig.getInstance();
        newDatabase = Database.newInstance();
        auth = FirebaseAuth.getInstance();
        prepareView();
        loadIsVip();
    }

    private void prepareView() {
        recyclerView = findViewById(R.id.recyclerView);

        // The adapter gets the shared image manager from App, along with the list.
        postsAdapter = new MyPostsAdapter(postsList, this, imageManager);
        LinearLayoutManager manager = new LinearLayoutManager(PostsActivity.this);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                recyclerView.getContext(), manager.getOrientation());

        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(postsAdapter);

        postsAdapter.setOnItemClickListener(new MyPostsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Checks for an empty list before indexing; the position itself is used as the
                // adapter gives it.
                if (postsList.size() > 0) {
                    Intent intent = new Intent(PostsActivity.this, PostActivity.class);
                    // Only the copied fields cross into PostActivity; the Post object itself is
                    // not passed.
                    intent.putExtra("post", new PostSerializable(postsList.get(position)));
                    startActivity(intent); } }
        });


    }

    private void loadIsVip() {
        newDatabase.loadOnceIsVip(auth.getCurrentUser().getUid(), new Database.OnLoadIsVip() {
            @Override
            public void onLoad(boolean isVip) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
