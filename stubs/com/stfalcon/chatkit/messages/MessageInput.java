/*
 * Stand-in for chatkit's MessageInput: in one row an attachment button, the text field and a send
 * button (children 0, 1, 2). Send hands the text to the InputListener and empties the field when it
 * is accepted; the attachment button calls the AttachmentsListener.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout implements View.OnClickListener {

    private final EditText text;
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attachment button always shows here; in chatkit it appears only when the
        // showAttachmentButton attribute is set.
        ImageButton attach = new ImageButton(context);
        attach.setImageResource(android.R.drawable.ic_menu_gallery);
        attach.setOnClickListener(this);
        addView(attach);
        text = new EditText(context);
        text.setHint("Mensagem");
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("Enviar");
        send.setOnClickListener(this);
        addView(send);
    }

    @Override
    public void onClick(View v) {
        // Empty text still reaches onSubmit here, while chatkit's send button stays disabled as
        // long as the field is empty.
        if (v instanceof ImageButton) {
            if (attachmentsListener != null) attachmentsListener.onAddAttachments();
        } else if (inputListener != null && inputListener.onSubmit(text.getText().toString())) {
            text.setText("");
        }
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAttachmentsListener(AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
    }

    public interface InputListener {
        /** @return true when the text was taken, which empties the field */
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }
}
