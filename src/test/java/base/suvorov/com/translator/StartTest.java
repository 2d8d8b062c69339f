/*
 * Checks the main screen's state at start and the drawer's items: opening and closing with back,
 * rating, sharing the app and the web link. Each started intent is read one at a time. A null next
 * intent means nothing further was started.
 */
package base.suvorov.com.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;

/** Start, drawer, rate, share the app, the web link. */
public class StartTest extends AppTest {

    @Test
    public void startShowsSavedDirectionWithActionButtonsHidden() throws Exception {
        // Direction 1 is saved before launch, so the start must show the Norwegian flag and hide
        // the English one.
        prefs().setLanguage(1);
        launch(null);
        assertEquals(View.VISIBLE, view(R.id.iv_flag_no).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.iv_flag_en).getVisibility());
        // None of the input or output actions is shown while both are empty; only the image button
        // is.
        for (int id : new int[] { R.id.btn_share, R.id.btn_copy_input, R.id.btn_add_to_fav, R.id.btn_copy_output,
                R.id.btn_speak_input, R.id.btn_speak_output, R.id.btn_fullscreen }) {
            assertFalse(view(id).isShown());
        }
        assertTrue(view(R.id.btn_image_recognizer).isShown());
        EditText input = view(R.id.et_input);
        // The default input text size is 18 sp, turned into pixels with the scaled density.
        assertEquals(18 * app.getResources().getDisplayMetrics().scaledDensity, input.getTextSize(), 0.01);
    }

    @Test
    public void drawerOpensClosesAndFollowsDictionaryPreference() throws Exception {
        launch(null);
        DrawerLayout drawer = view(R.id.drawer_layout);
        // With the dictionary on by default, the header uses its "on" background.
        openDrawer();
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.START));
        assertEquals(R.drawable.drawer_header_bg_on, shadowOf(view(R.id.drawer_header).getBackground()).getCreatedFromResId());
        // Back first closes an open drawer without finishing the activity.
        back();
        assertFalse(drawer.isDrawerOpen(android.view.Gravity.START));
        assertFalse(activity.isFinishing());

        // Turning the dictionary off changes the header background the next time the drawer opens.
        setPref(helpers.AppPrefs.DICTIONARY, false);
        openDrawer();
        assertEquals(R.drawable.drawer_header_bg_off, shadowOf(view(R.id.drawer_header).getBackground()).getCreatedFromResId());
        back();
        // With the drawer already closed, the second back finishes the activity.
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateOpensMarketThenWebPageWhenNoStoreApp() throws Exception {
        launch(null);
        click(R.id.menu_rate);
        // The rate dialog's positive button opens the store page. With no viewer installed, the
        // market link is still what gets started.
        tap(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=base.suvorov.com.translatorb", nextStarted().getDataString());

        // Once something can view https links, the same choice opens the store's web page instead,
        // and only that one intent is started.
        installViewerFor("https");
        click(R.id.menu_rate);
        tap(AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=base.suvorov.com.translatorb",
                nextStarted().getDataString());
        assertNull(nextStarted());
    }

    @Test
    public void shareAppAndOpenLink() throws Exception {
        launch(null);
        click(R.id.menu_share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent, whose text ends in the store link for the
        // app's package.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=base.suvorov.com.translator"));

        click(R.id.menu_url);
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(app.getString(R.string.link_url), link.getDataString());
    }
}
