/*
 * Shows a scrolling list of posts, filtered by a state index kept in shared preferences under
 * "filtro-estado", where a negative value means all states. onCreateView builds the list and the
 * filter button, then calls loadPosts. loadPosts detaches the previous database listener, clears
 * the list, and refills it in reverse order, either from test data or from Database.loadPosts.
 * Separately, prepareTime fetches the server time once and then runs checkExpired and checkFiles.
 * checkExpired needs both the server time and a loaded list, so whichever of the two arrives
 * second is the one that triggers it.
 */
package br.com.galvonia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class PostsFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    private FancyButton filter;
    /**
     * The same list instance is handed to the adapter in onCreateView, so it is only cleared and
     * refilled in place, never reassigned. Each change is followed by notifyDataSetChanged so the
     * adapter redraws.
     */
    private ArrayList<Post> postsList  = new ArrayList<>();
    private  RecyclerView recyclerView;
    private MyPostsAdapter postsAdapter;
    private ImageManager imageManager;
    private Database mDatabase;
    private SharedPreferences sharedPref;
    private TextView noPosts;
    /**
     * Set from the loadPosts callback, so the next loadPosts call or onDestroyView can detach the
     * listener from the query it was registered on.
     */
    private ValueEventListener valueEventListenerPosts;
    private Query queryPosts;
    /**
     * Server time in milliseconds, filled in by prepareTime. It stays null until that load
     * succeeds, and checkExpired does nothing while it is null.
     */
    private Long lastTime;
    /**
     * Becomes true once a non-empty list has been shown. It is one of the conditions checkExpired
     * waits for.
     */
    private boolean postsLoaded = false;
    private FirebaseAuth auth;

    private OnFragmentInteractionListener mListener;
    private FirebaseRemoteConfig remoteConfig;

    public PostsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PostsFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static PostsFragment newInstance(String param1, String param2) {
        PostsFragment fragment = new PostsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // onCreate runs after onAttach, so getActivity is available here and the App instance can
        // provide the shared image manager.
        imageManager = ((App) getActivity().getApplication()).getImageManager();
        mDatabase = Database.newInstance();
        auth = FirebaseAuth.getInstance();
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // This file holds the state filter; getOldFilter copies an older value into it.
        sharedPref = getActivity().getSharedPreferences("swg-ideal-preferences",Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_posts,container,false);

        filter = view.findViewById(R.id.bt_filtro_estado);
        noPosts = view.findViewById(R.id.tv_no_posts);
        recyclerView = view.findViewById(R.id.recyclerView);
        // The adapter wraps postsList directly, which is why loadPosts mutates that list instead
        // of replacing it.
        postsAdapter = new MyPostsAdapter(postsList,getContext(),imageManager);

        LinearLayoutManager linearManager = new LinearLayoutManager(getContext());
        RecyclerView.ItemDecoration decoration = new DividerItemDecoration(recyclerView.getContext(), linearManager.getOrientation());
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(linearManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(postsAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Picasso requests tagged "new_post_list" are resumed only in these two scroll
                // states and paused in every other state, so images are not fetched while the list
                // is moving.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        || newState == 16) {
                    Picasso.with(getContext()).resumeTag("new_post_list");
                } else {
                    Picasso.with(getContext()).pauseTag("new_post_list");
                }
            }
        });

        postsAdapter.setOnItemClickListener(new MyPostsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // Guards against a stale position: with 3 posts, position 3 fails 3 >= 4 and
                    // the click is ignored.
                    if (postsList.size() >= position + 1) {
                        Intent activity = new Intent(getActivity(), PostActivity.class);
                        // The post is wrapped in PostSerializable so it can travel as an intent
                        // extra to PostActivity.
                        PostSerializable postSerializable = new PostSerializable(postsList.get(position));

                        activity.putExtra("post", postSerializable);
                        getActivity().startActivity(activity);
                    }
                }catch (ArrayIndexOutOfBoundsException e){
                    e.printStackTrace();
                }
            }
        });

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDialogUtil.showDialogFilterState(getContext(), new MyDialogUtil.DialogFilterStateOptListener() {
                    @Override
                    public void onSelect(int estado) {
                        int filtro_estado_old = sharedPref.getInt("filtro-estado",-1);
                        // Choosing the value that is already saved does nothing, so no reload
                        // happens. A new value is saved, the button label is updated, and the list
                        // is reloaded with it.
                        if (estado != filtro_estado_old){
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putInt("filtro-estado",estado);
                            editor.apply();
                            // A negative index means no state filter, so the button shows the
                            // all-states label instead of a state name.
                            if (estado >= 0) {
                                filter.setText(Estado.getItemEstado(estado).getNome());
                            } else {
                                filter.setText("Todos os estados");
                            }
                            loadPosts();
                        }
                    }
                });
            }
        });

        // Runs before loadPosts so that an older filter copied by getOldFilter is already in the
        // shared file. apply updates the in-memory preferences at once, so loadPosts reads the
        // copied value.
        prepareFilterButton();
        loadPosts();

        // The server time and the posts load independently, so this may finish before or after
        // loadPosts delivers its list.
        prepareTime();

        checkHasPostsFilter();

        return view;
    }

    private void prepareFilterButton() {
        // With the default of -1 and no older filter, the button keeps the text from the layout.
        int filtro_estado_old = sharedPref.getInt("filtro-estado",-1);
        filtro_estado_old = getOldFilter(filtro_estado_old);

        if (filtro_estado_old >= 0) {
            Estado estado = Estado.getItemEstado(filtro_estado_old);
            filter.setText(estado.getNome());
        }
    }

    /**
     * Copies a filter saved in the activity's own preferences into the shared file. This happens
     * only when the shared value is unset (negative) and the old one is set; otherwise
     * sharedFilter is returned unchanged. The old entry is not removed.
     */
    private int getOldFilter(int sharedFilter) {
        SharedPreferences activityPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        int oldFilter = activityPref.getInt("filtro-estado", -1);
        if (sharedFilter < 0 && oldFilter >= 0) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("filtro-estado",oldFilter);
            editor.apply();
            sharedFilter = oldFilter;
        }
        return sharedFilter;
    }

    private void prepareTime() {
        mDatabase.loadOnceServerTime(new Database.OnLoadServerTimeListener() {
            @Override
            public void onLoad(boolean load, Long time) {
                // If the server time cannot be loaded, neither post expiry nor the cached-file
                // cleanup runs during this view's life.
                if (load) {
                    lastTime = time;
                    checkExpired();
                    checkFiles();
                }
            }
        });
    }

    /**
     * Deletes cached image files by comparing their modification time with the device clock.
     * Profile images are kept for a week plus a day, post images for a week plus an hour.
     * listFiles returns null for a missing or unreadable folder, and that folder is then skipped.
     */
    private void checkFiles() {
        File profilesFolder = new File(Utils.getImageFullPath(Utils.IMG_FULL_PATH_PROFILES));
        File postsFolder = new File(Utils.getImageFullPath(Utils.IMG_FULL_PATH_POSTS));

        File[] profileFiles = profilesFolder.listFiles();
        File[] postFiles = postsFolder.listFiles();

        Date date = new Date();
        long time = date.getTime();

        if (profileFiles != null) {
            int len = profileFiles.length;
            for (int i = 0; i < len; i++) {
                // A file whose modification time is later than the device clock gives a negative
                // difference and is kept.
                if ((time - profileFiles[i].lastModified()) > Utils.TIME_MS_ONE_WEEK + Utils.TIME_MS_ONE_DAY) { // maior que 8 dias
                    profileFiles[i].delete();
                }
            }
        }

        if (postFiles != null) {
            int len = postFiles.length;
            for (int i = 0; i < len; i++) {
                if ((time - postFiles[i].lastModified()) > Utils.TIME_MS_ONE_WEEK + Utils.TIME_MS_ONE_HOUR) { // maior que 7dias 1h
                    postFiles[i].delete();
                }
            }
        }

    }

    private void checkExpired() {
        // The whole check is switched on or off through the remote config flag.
        if (remoteConfig.getBoolean(RemoteConfigKeys.ENABLE_LOCAL_POST_EXPIRE)) {
            List<Post> postList = new ArrayList<Post>();
            if (postsList.size() > 0 && lastTime != null && postsLoaded) {
                // Iterates over a copy of the list, but addAll copies references, so the post
                // changed below is the same object the adapter is showing.
                postList.addAll(postsList);
                // only the first expired post is handled per call
                for (Post post : postList) {
                    if (post.timestampCreatedLong != null) {
                        // A post counts as expired once the server time is more than one week past
                        // its creation time. Posts without a numeric creation time are skipped.
                        if (lastTime > post.timestampCreatedLong + Utils.TIME_MS_ONE_WEEK) {
                            // The key is saved before key and timestampCreated are cleared on the
                            // post, and expirePost receives the key separately together with the
                            // stripped post.
                            String postKeyId = post.key;
                            post.key = null;
                            post.timestampCreated = null;
                            mDatabase.expirePost(postKeyId, post);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void checkHasPostsFilter() {
        filter.setVisibility(View.VISIBLE);
    }

    public void loadPosts() {
        int filtro_estado = sharedPref.getInt("filtro-estado",-1);

        // Detaching the old listener first keeps updates from the previous filter from refilling
        // the list after it is cleared.
        if (queryPosts != null && valueEventListenerPosts != null) {
            queryPosts.removeEventListener(valueEventListenerPosts);
        }

        // Clears the list and hides the empty label at once, so nothing from the previous filter
        // stays visible while the new load runs.
        postsList.clear();
        postsAdapter.notifyDataSetChanged();
        noPosts.setVisibility(View.GONE);

        if (Post.isPostsTest()) {
            List<Post> postList = Post.getPostsTest(auth.getCurrentUser().getUid(),((App) getActivity().getApplication()).getProfileSerializable());

            postsList.clear();
            int listSize = postList.size();
            // Copies the posts in reverse, so [a, b, c] is shown as [c, b, a].
            for (int i = listSize - 1; i >= 0; i--) {
                postsList.add(postList.get(i));
            }
            postsAdapter.notifyDataSetChanged();
            postsLoaded = true;
        } else {
            // The callback returns the query and listener it used, and they are stored for later
            // detachment each time it runs.
            mDatabase.loadPosts(filtro_estado, new Database.OnLoadPostsListener() {
                @Override
                public void onLoad(List<Post> postList, Query _queryPosts, ValueEventListener _valueEventListenerPosts) {
                    queryPosts = _queryPosts;
                    valueEventListenerPosts = _valueEventListenerPosts;

                    // An empty result shows the no-posts label and leaves postsLoaded unchanged,
                    // so checkExpired stays blocked until a non-empty list arrives.
                    if (postList.size() > 0) {
                        noPosts.setVisibility(View.GONE);
                        postsList.clear();

                        int listSize = postList.size();
                        for (int i = listSize - 1; i >= 0; i--) {
                            postsList.add(postList.get(i));
                        }
                        postsAdapter.notifyDataSetChanged();
                        postsLoaded = true;

                        // Covers the case where the server time arrived before the posts. If it
                        // has not arrived yet, prepareTime makes this call later.
                        checkExpired();
                    } else {
                        postsList.clear();
                        postsAdapter.notifyDataSetChanged();
                        noPosts.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host activity that does not implement the listener interface fails immediately when
        // the fragment is attached.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the posts listener so later database updates do not touch views that have been
        // destroyed.
        if (queryPosts != null) {
            queryPosts.removeEventListener(valueEventListenerPosts);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }
}
