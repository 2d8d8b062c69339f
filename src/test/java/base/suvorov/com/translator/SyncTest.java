/*
 * Checks the dictionary sync: the prompt on first start, a sync that succeeds or fails with its
 * result dialog, a failure after the screen is gone, cancelling, and the drawer entry. Failures
 * come from pointing the server.url property at a local socket that accepts connections but never
 * answers. While it is open the loading view stays up, and closing it ends the request. Success is
 * read from the sync_completed flag in the preferences file. The latest dialog's title tells which
 * dialog is showing.
 */
package base.suvorov.com.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;

import java.net.ServerSocket;

import helpers.AppPrefs;

/** The sync prompt, the sync with its loading view, success and error dialogs, the drawer item. */
public class SyncTest extends AppTest {

    /**
     * Title of the most recent dialog. Tests compare it with string resources to tell the prompt,
     * success, error and inactive dialogs apart.
     */
    private String title() {
        return shadowOf(dialog()).getTitle().toString();
    }

    /**
     * Reads the flag straight from the preferences file, giving false when it was never written.
     */
    private boolean completed() {
        return app.getSharedPreferences(AppPrefs.FILE, 0).getBoolean("sync_completed", false);
    }

    @Test
    public void firstStartPromptsAndSyncSucceeds() throws Exception {
        // Clearing the shown flag makes the next launch show the sync prompt.
        prefs().setSyncPromptShown(false);
        launch(null);
        assertEquals(app.getString(R.string.syncPromptTitle), title());
        tap(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> title().equals(app.getString(R.string.syncSuccessTitle)));
        assertEquals(View.GONE, view(R.id.sync_prompt).getVisibility());
        assertTrue(completed());
        // A finished sync also counts as the prompt having been shown.
        assertTrue(prefs().isSyncPromptShown());
    }

    @Test
    public void failedSyncShowsErrorAndRetrySucceeds() throws Exception {
        prefs().setSyncPromptShown(false);
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("server.url", "http://127.0.0.1:" + silent.getLocalPort());
            launch(null);
            tap(AlertDialog.BUTTON_POSITIVE);
            // Checked inside the block, while the silent socket is still open and the request
            // cannot finish.
            assertEquals(View.VISIBLE, view(R.id.sync_prompt).getVisibility());
        }
        waitFor(() -> title().equals(app.getString(R.string.syncErrorTitle)));
        assertEquals(View.GONE, view(R.id.sync_prompt).getVisibility());
        assertFalse(completed());
        // Restores the working server address from test.server, so the retry from the error
        // dialog's positive button succeeds.
        System.setProperty("server.url", System.getProperty("test.server"));
        tap(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> title().equals(app.getString(R.string.syncSuccessTitle)));
        assertTrue(completed());
    }

    @Test
    public void failureAfterLeavingTheScreenShowsNoDialog() throws Exception {
        prefs().setSyncPromptShown(false);
        AlertDialog prompt;
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("server.url", "http://127.0.0.1:" + silent.getLocalPort());
            launch(null);
            prompt = dialog();
            tap(AlertDialog.BUTTON_POSITIVE);
            // The activity is finished before the socket closes, so the failure arrives after the
            // screen has been left.
            activity.finish();
        }
        waitFor(() -> view(R.id.sync_prompt).getVisibility() == View.GONE);
        // The latest dialog is still the prompt, so no error dialog was shown.
        assertEquals(prompt, dialog());
    }

    @Test
    public void cancelMarksThePromptShown() throws Exception {
        prefs().setSyncPromptShown(false);
        launch(null);
        tap(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs().isSyncPromptShown());
        AlertDialog prompt = dialog();
        launch(null);
        // Launching again shows no new prompt, because the latest dialog is still the cancelled
        // one.
        assertEquals(prompt, dialog());
        assertFalse(completed());
    }

    @Test
    public void drawerSyncShowsActivePromptOnlyWithDictionaryOn() throws Exception {
        launch(null);
        click(R.id.menu_sync);
        assertEquals(app.getString(R.string.syncPromptTitle), title());
        setPref(AppPrefs.DICTIONARY, false);
        click(R.id.menu_sync);
        // With the dictionary off, the drawer item gives the inactive dialog, and its neutral
        // button starts no sync.
        assertEquals(app.getString(R.string.syncInactiveTitle), title());
        tap(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(View.GONE, view(R.id.sync_prompt).getVisibility());
    }
}
