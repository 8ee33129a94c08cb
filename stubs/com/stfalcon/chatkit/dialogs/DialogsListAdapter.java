/*
 * Stand-in for chatkit's DialogsListAdapter: one row per conversation, in the given order, built in
 * code: photo (through the app's ImageLoader), name over last message's text, unread count (hidden at 0).
 */
package com.stfalcon.chatkit.dialogs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IDialog;

import java.util.ArrayList;
import java.util.List;

public class DialogsListAdapter<DIALOG extends IDialog> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ImageLoader imageLoader;
    private final List<DIALOG> items = new ArrayList<>();
    private OnDialogClickListener<DIALOG> onDialogClickListener;

    public DialogsListAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setItems(List<DIALOG> dialogs) {
        items.clear();
        items.addAll(dialogs);
        notifyDataSetChanged();
    }

    public void setOnDialogClickListener(OnDialogClickListener<DIALOG> listener) {
        onDialogClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        row.setPadding(pad, pad, pad, pad);
        row.addView(new ImageView(parent.getContext()), new LinearLayout.LayoutParams(pad * 6, pad * 6));
        LinearLayout texts = new LinearLayout(parent.getContext());
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        texts.addView(new TextView(parent.getContext()));
        texts.addView(new TextView(parent.getContext()));
        row.addView(texts, new LinearLayout.LayoutParams(0, -2, 1));
        row.addView(new TextView(parent.getContext()));
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) { };
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onDialogClickListener.onDialogClick(items.get(holder.getAdapterPosition()));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // No date of the last message is shown, unlike chatkit's default dialog row.
        DIALOG dialog = items.get(position);
        ViewGroup row = (ViewGroup) holder.itemView, texts = (ViewGroup) row.getChildAt(1);
        imageLoader.loadImage((ImageView) row.getChildAt(0), dialog.getDialogPhoto());
        ((TextView) texts.getChildAt(0)).setText(dialog.getDialogName());
        ((TextView) texts.getChildAt(1)).setText(dialog.getLastMessage() == null ? null : dialog.getLastMessage().getText());
        ((TextView) row.getChildAt(2)).setText(String.valueOf(dialog.getUnreadCount()));
        row.getChildAt(2).setVisibility(dialog.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public interface OnDialogClickListener<DIALOG extends IDialog> {
        void onDialogClick(DIALOG dialog);
    }
}
