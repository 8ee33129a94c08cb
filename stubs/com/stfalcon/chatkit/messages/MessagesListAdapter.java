/*
 * Stand-in for chatkit's MessagesListAdapter: a conversation's rows, oldest on top, built in code:
 * the text or the image (through the app's ImageLoader), the sender's own on the right, others' left.
 */
package com.stfalcon.chatkit.messages;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.ArrayList;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String senderId;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private RecyclerView list;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    /** Adds the newest message, below the others; scroll brings the list to it. */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(message);
        notifyItemInserted(items.size() - 1);
        if (scroll && list != null) list.scrollToPosition(items.size() - 1);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        list = recyclerView;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
        FrameLayout row = new FrameLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        row.setPadding(pad, pad / 2, pad, pad / 2);
        TextView text = new TextView(parent.getContext());
        text.setPadding(pad, pad, pad, pad);
        row.addView(text, new FrameLayout.LayoutParams(-2, -2));
        row.addView(new ImageView(parent.getContext()), new FrameLayout.LayoutParams(pad * 25, pad * 25));
        return new RecyclerView.ViewHolder(row) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // No date headers, message times or sender avatars are drawn here, unlike chatkit's
        // default message rows.
        MESSAGE message = items.get(position);
        boolean mine = senderId.equals(message.getUser().getId());
        String url = message instanceof MessageContentType.Image ? ((MessageContentType.Image) message).getImageUrl() : null;
        ViewGroup row = (ViewGroup) holder.itemView;
        TextView text = (TextView) row.getChildAt(0);
        text.setText(message.getText());
        text.setBackgroundColor(mine ? 0xFFDCF8C6 : 0xFFEEEEEE);
        text.setVisibility(url == null ? View.VISIBLE : View.GONE);
        row.getChildAt(1).setVisibility(url == null ? View.GONE : View.VISIBLE);
        if (url != null) imageLoader.loadImage((ImageView) row.getChildAt(1), url);
        for (int i = 0; i < 2; i++) {
            ((FrameLayout.LayoutParams) row.getChildAt(i).getLayoutParams()).gravity = mine ? Gravity.END : Gravity.START;
        }
        row.requestLayout();
    }
}
