/*
 * Wraps AlertDialog.Builder. Message, icon and buttons go straight to the wrapped builder, while
 * title and style are held until show. show applies the style's colour to the title and, once the
 * dialog exists, to its positive button. Setters return the builder for chaining, and show returns
 * the displayed dialog.
 */
package helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

/**
 * The app's dialogs: the style colours the title and the positive button. A button given a Runnable
 * runs it when tapped; every button closes the dialog.
 */
public class AlertDialogBuilder {

    public enum DialogStyle {
        QUESTION(0xFF1E5AA8), SUCCESS(0xFF2E7D32), DANGER(0xFFC62828);

        /**
         * A packed ARGB int, used both by the ForegroundColorSpan and by setTextColor.
         */
        final int color;

        DialogStyle(int color) { this.color = color; }
    }

    private final AlertDialog.Builder builder;
    /**
     * Empty by default, so a dialog without setTitle gets an empty span.
     */
    private String title = "";
    /**
     * QUESTION unless setStyle is called.
     */
    private DialogStyle style = DialogStyle.QUESTION;

    public AlertDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public AlertDialogBuilder setTitle(String title) { this.title = title; return this; }

    public AlertDialogBuilder setMessage(String message) { builder.setMessage(message); return this; }

    public AlertDialogBuilder setStyle(DialogStyle style) { this.style = style; return this; }

    public AlertDialogBuilder setIcon(int icon) { builder.setIcon(icon); return this; }

    public AlertDialogBuilder setPositiveButton(String text, Runnable action) {
        builder.setPositiveButton(text, (dialog, which) -> action.run());
        return this;
    }

    public AlertDialogBuilder setNegativeButton(String text, Runnable action) {
        builder.setNegativeButton(text, (dialog, which) -> action.run());
        return this;
    }

    /**
     * The overloads without a Runnable pass a null listener, so the button only closes the dialog.
     */
    public AlertDialogBuilder setNegativeButton(String text) { builder.setNegativeButton(text, null); return this; }

    public AlertDialogBuilder setDismissButton(String text) { builder.setNeutralButton(text, null); return this; }

    public AlertDialog show() {
        SpannableString coloured = new SpannableString(title);
        coloured.setSpan(new ForegroundColorSpan(style.color), 0, title.length(), 0);
        AlertDialog dialog = builder.setTitle(coloured).show();
        // getButton answers only after show has created the dialog, and it answers null when no
        // positive button was set, hence the check.
        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positive != null) positive.setTextColor(style.color);
        return dialog;
    }
}
