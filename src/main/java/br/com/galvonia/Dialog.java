/*
 * Chat conversation model for ChatKit's IDialog: the public fields id, image, name, lastMessage
 * and unReadCount are read back through the interface getters.
 */
package br.com.galvonia;

import com.stfalcon.chatkit.commons.models.IDialog;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.List;

public class Dialog implements IDialog {


    public String id;

    public String image;

    public String name;

    public Message lastMessage;

    public int unReadCount;


    public String getId() {
        return id;
    }

    /**
     * @return dialog photo url.
     */
    public String getDialogPhoto() {
        return image;
    }

    /**
     * @return dialog name.
     */
    public String getDialogName() {
        return name;
    }

    /**
     * @return fixed list with a single placeholder author
     */
    public List<Author> getUsers() {

        Author author = new Author();
        author.id = "sdadsda";
        author.name = "Joana";

        List<Author> list = new ArrayList<Author>();
        list.add(author);

        return list;
    }

    /**
     * @return last message of the dialog
     */
    public IMessage getLastMessage() {
        return lastMessage;
    }

    /**
     * Casts to Message, so passing any other IMessage implementation throws ClassCastException.
     */
    public void setLastMessage(IMessage lastMessage) {
        this.lastMessage = (Message) lastMessage;
    }

    /**
     * @return count of unread messages
     */
    public int getUnreadCount() {
        return unReadCount;
    }
}
