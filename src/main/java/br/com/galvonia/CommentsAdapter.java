/*
 * Adapts a list of Comment objects to RecyclerView rows that show an avatar, the author, the text
 * and a formatted time. Each bind first tries the avatar file cached on external storage as
 * "<uid>.jpg". If that file is missing, it downloads comment.image through a MyImageTarget, which
 * is kept in the image view's tag so a later bind can cancel it. Row clicks go to an optional
 * OnItemClickListener with the row's adapter position. filter swaps in a new list and redraws
 * every row.
 */
package br.com.galvonia;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.MyViewHolder> {

    /**
     * filter() replaces this list with a new copy, so the caller's list is no longer followed.
     * getItemCount treats a null list as empty.
     */
    private ArrayList<Comment> commentList;
    private Context context;
    /**
     * Matched against comment.uid so the user's own comments read "Você". If it is null, every row
     * shows the stored author name.
     */
    private String mUid;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView image;
        public TextView autor, text, time;

        public MyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.comment_image);
            autor = view.findViewById(R.id.tv_autor);
            text = view.findViewById(R.id.tv_text);
            time = view.findViewById(R.id.tv_time);
            // The listener field is read at click time, so a listener set after rows exist still
            // receives clicks. getAdapterPosition can be -1 while a row is being removed.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });

        }
    }


    public CommentsAdapter(ArrayList<Comment> commentList, Context context, String mUid) {
        this.commentList = commentList;
        this.context = context;
        this.mUid = mUid;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comments_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Copying into a fresh list keeps later changes to the argument out of the adapter. A null
     * argument throws from addAll.
     */
    public void filter(ArrayList<Comment> commentList) {
        this.commentList = new ArrayList<Comment>();
        this.commentList.addAll(commentList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Comment comment = commentList.get(position);
        Date dateCreated;
        final String filePath = Utils.getImageFullPath(Utils.IMG_FULL_PATH_PROFILES);
        final String fileName = comment.uid + ".jpg";

        File path = new File(filePath);

        // The directory is created only when storage is writable. Otherwise the file check below
        // fails and the avatar is downloaded.
        if (Utils.isExternalStorageWritable() && !path.exists()) {
            path.mkdirs();
        }

        File imageFile = new File(filePath, fileName);

        // A reused row drops its earlier comment's download.
        Picasso.with(context).cancelRequest((MyImageTarget) holder.image.getTag());
        // A cached file skips the network. Because no new tag is set here, the view keeps its
        // earlier target in the tag.
        if (Utils.isExternalStorageReadable() && imageFile.exists()) {
            Picasso.with(context).load(imageFile)
                    .placeholder(R.drawable.ic_account_circle).fit().centerCrop()
                    .into(holder.image);
        } else {
            // The target gets the same directory and "<uid>.jpg" name that the cache check looks
            // for.
            MyImageTarget target = new MyImageTarget(filePath, fileName, holder.image, 100);
            holder.image.setTag(target);

            Picasso.with(context)
                    .load(comment.image)
                    .placeholder(R.drawable.ic_account_circle)
                    .error(R.drawable.ic_account_circle)
                    .into(target);
        }

        if (mUid != null && comment.uid != null && comment.uid.equals(mUid)) {
            holder.autor.setText("Você");
        } else {
            holder.autor.setText(comment.autor);
        }

        holder.text.setText(comment.text);

        String fullFormatedDate = null;
        Date now = new Date();

        // A comment with no timestamp shows the current time.
        if (comment.timestampCreatedLong != null) {
            dateCreated = new Date(comment.timestampCreatedLong);
            fullFormatedDate = Utils.dateFormat(dateCreated);
        } else {
            fullFormatedDate = Utils.dateFormat(now);
        }

        holder.time.setText(fullFormatedDate);
    }


    @Override
    public int getItemCount() {
        return commentList != null ? commentList.size() : 0;
    }
}
