/*
 * Binds each Post of a shared list to a row layout and reports row taps to a single listener,
 * passing the row's adapter position. Because the list is held by reference, its owner changes it
 * and calls notifyDataSetChanged, and getItemCount reads its current size. Images load through
 * Picasso straight into the row, with the same drawable shown while loading and on error.
 */
package br.com.galvonia;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

/**
 * Rows of posts: image, title, author and time. The list is kept as given, not copied. Image
 * requests carry the "new_post_list" tag, which PostsFragment pauses while the list scrolls.
 */
public class MyPostsAdapter extends RecyclerView.Adapter<MyPostsAdapter.MyViewHolder> {

    private ArrayList<Post> postsList;
    private Context context;
    private ImageManager imageManager;
    /**
     * Read at tap time, so a listener set after the rows were built still works; with none set,
     * taps are ignored.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title, autor, time;

        public MyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_post_image);
            title = view.findViewById(R.id.tv_title);
            autor = view.findViewById(R.id.tv_autor);
            time = view.findViewById(R.id.tv_time);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition can be -1 while a row is being removed;
                        // MyPostsFragment checks the range before using it.
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    public MyPostsAdapter(ArrayList<Post> postsList, Context context, ImageManager imageManager) {
        this.postsList = postsList;
        this.context = context;
        this.imageManager = imageManager;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.posts_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Post post = postsList.get(position);
        holder.title.setText(post.title);
        holder.autor.setText(post.autor);
        // A post without a creation time gets an empty text, so a recycled row never keeps the
        // previous post's time.
        holder.time.setText(post.timestampCreatedLong != null ? Utils.dateFormat(new Date(post.timestampCreatedLong)) : "");
        // Calling into() on the same ImageView cancels that view's earlier request, so a recycled
        // row never shows an old post's image.
        Picasso.with(context)
                .load(post.imageURL)
                .placeholder(R.drawable.ic_image)
                .error(R.drawable.ic_image)
                .fit().centerCrop()
                .tag("new_post_list")
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return postsList != null ? postsList.size() : 0;
    }
}
