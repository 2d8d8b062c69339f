/*
 * Static helpers for the clipboard, toasts, the soft keyboard and the two language indices. Each
 * helper takes the context it needs to reach a system service, and nothing is stored between
 * calls.
 */
package helpers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public final class Utils {

    private Utils() {}

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "text" is only the clip's description; getClipboardText reads the first item's
        // text.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** "" when the clipboard holds no text. */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) return "";
        // getText is null for an item holding a URI or an intent rather than text.
        CharSequence text = clip.getItemAt(0).getText();
        return text == null ? "" : text.toString();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT makes this a request that the input method may ignore.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hide the keyboard however it was opened; the view supplies only its window
        // token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Language indices as MainActivity passes them: 1 English, 0 Norwegian. */
    public static int getOppositeLanguage(int language) {
        // Any value other than 1 maps to 1, so 0 gives 1 and 1 gives 0.
        return language == 1 ? 0 : 1;
    }

    /** SpeechPlayer speaks both: English (1) and Norwegian (0). */
    public static boolean isSpeechSupported(int language) {
        return language == 0 || language == 1;
    }
}
