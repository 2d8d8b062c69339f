/*
 * Shows a list dialog with two choices and reports the tapped one to the listener as a request
 * code; cancel reports nothing. The listener has to be set before a choice is tapped, because the
 * click calls it directly.
 */
package helpers;

import android.app.Activity;
import android.app.AlertDialog;

import base.suvorov.com.translator.R;

/** Asks where the picture comes from: the listener gets 1001 for the camera, 1002 for the gallery. */
public class PermissionRequester {

    public interface Listener {
        void onChoice(int requestCode);
    }

    private final Activity activity;
    private Listener listener;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public PermissionRequester setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        String[] choices = { activity.getString(R.string.camera), activity.getString(R.string.gallery) };
        // setItems supplies the tapped index: 0, the first entry, maps to 1001, and any other
        // index maps to 1002.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.pick_image)
                .setItems(choices, (dialog, which) -> listener.onChoice(which == 0 ? 1001 : 1002))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
