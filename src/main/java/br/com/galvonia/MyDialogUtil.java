/*
 * Builds the AlertDialogs of the posts screens and turns each choice into a call on a small
 * callback: a state index, one of edit/delete/see-profile, the typed text, or the plain dialog
 * listener for a deletion. Every method builds and shows its dialog at once and returns nothing,
 * so results arrive only through the listener when the user picks or confirms. The two text
 * dialogs share one private builder and differ only in title, starting text and button label.
 */
package br.com.galvonia;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.util.List;

/**
 * The dialogs of the posts screens: the state filter, the options of a tapped comment, writing or
 * editing a comment and confirming a post's deletion.
 */
public class MyDialogUtil {

    /**
     * Receives the state index picked in showDialogFilterState, or -1 for all states.
     */
    public interface DialogFilterStateOptListener {
        void onSelect(int estado);
    }

    /**
     * One callback per option of showDialogPostCommentClick; only the options listed for the given
     * acao can ever be called.
     */
    public interface DialogPostCommentOptListener {
        void edit();
        void delete();
        void seeProfile();
    }

    /**
     * Gets the dialog, the button pressed and the EditText's text as it was at the moment of the
     * tap.
     */
    public interface DialogPostCommentOnClickListener {
        void onClick(DialogInterface dialogInterface, int i, String text);
    }

    /**
     * "Todos os estados" gives -1; the states follow in Estado's order, so their index is the
     * item's position minus one.
     */
    public static void showDialogFilterState(Context context, final DialogFilterStateOptListener listener) {
        List<Estado> estados = Estado.getTodosEstados();
        // One slot more than the states, for the all-states entry at position 0; with n states the
        // array holds n + 1 items.
        String[] items = new String[estados.size() + 1];
        items[0] = "Todos os estados";
        for (int i = 0; i < estados.size(); i++) {
            items[i + 1] = estados.get(i).getNome();
        }
        new AlertDialog.Builder(context)
                .setTitle("Filtrar por estado")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Position 0 gives -1, position 1 gives 0 (the first of
                        // getTodosEstados()), and so on.
                        listener.onSelect(which - 1);
                    }
                })
                .show();
    }

    /**
     * acao 11: own comment (edit, delete); 12: another's comment on the viewer's post (delete, see
     * profile); anything else: see profile.
     */
    public static void showDialogPostCommentClick(Context context, int acao, final DialogPostCommentOptListener listener) {
        // Final so that the click listener below can read the same array that the dialog shows.
        final String[] items;
        if (acao == 11) {
            items = new String[]{"Editar", "Excluir"};
        } else if (acao == 12) {
            items = new String[]{"Excluir", "Ver perfil"};
        } else {
            items = new String[]{"Ver perfil"};
        }
        new AlertDialog.Builder(context)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is matched by label, not position, because "Excluir" is first
                        // for acao 12 but second for acao 11; any label other than these two goes
                        // to seeProfile.
                        if (items[which].equals("Editar")) {
                            listener.edit();
                        } else if (items[which].equals("Excluir")) {
                            listener.delete();
                        } else {
                            listener.seeProfile();
                        }
                    }
                })
                .show();
    }

    /**
     * Opens the shared text dialog with the comment's current text already filled in.
     */
    public static void showDialogEditPostComment(String text, Context context, LayoutInflater inflater, DialogPostCommentOnClickListener listener) {
        showDialogText(context, inflater, "Editar comentário", text, "Salvar", listener);
    }

    /**
     * Same dialog, but it starts empty and its button reads "Enviar".
     */
    public static void showDialogComment(Context context, LayoutInflater inflater, DialogPostCommentOnClickListener listener) {
        showDialogText(context, inflater, "Comentar", "", "Enviar", listener);
    }

    private static void showDialogText(Context context, LayoutInflater inflater, String title, String text, String button, final DialogPostCommentOnClickListener listener) {
        // Inflated without a parent, because AlertDialog attaches it through setView.
        View view = inflater.inflate(R.layout.dialog_comment, null);
        final EditText editText = view.findViewById(R.id.et_comment);
        editText.setText(text);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when the button is pressed, so it holds what the user
                        // typed; it is passed on as is, without trimming, and may be empty.
                        listener.onClick(dialog, which, editText.getText().toString());
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    /**
     * Only "Sim" reaches the listener; "Não" just closes the dialog.
     */
    public static void showDialogIsToDeletePost(Context context, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage("Deseja excluir esta postagem?")
                .setPositiveButton("Sim", listener)
                .setNegativeButton("Não", null)
                .show();
    }
}
