package com.calvetix.musicplayer.util;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.mednewapp.mp3.playermusic.R;

/**
 * The app's small dialogs: a name input, a plain message, a confirmation.
 */
public class DialogUtils {

    public interface OnConfirmListener {
        void onConfirm(String text);
    }

    /**
     * With a listener this asks for a name: an empty input shows message as the field's error and
     * the dialog stays open; otherwise it closes and the listener gets the text. With a null
     * listener it only shows message.
     */
    public static void showDialog(Context context, String title, String message, OnConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).setTitle(title);
        if (listener == null) {
            builder.setMessage(message).setPositiveButton(android.R.string.ok, null).show();
            return;
        }
        EditText editText = new EditText(context);
        AlertDialog dialog = builder.setView(editText).setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null).show();
        // Set after show(), so a click does not close the dialog by itself.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String text = editText.getText().toString();
            if (text.isEmpty()) {
                editText.setError(message);
            } else {
                dialog.dismiss();
                listener.onConfirm(text);
            }
        });
    }

    /**
     * Runs action when the user presses OK; cancel does nothing.
     */
    public static void showConfirmDialog(Context context, String title, String message, Runnable action) {
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> action.run())
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
