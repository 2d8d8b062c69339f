/*
 * Drives the main screen through favouriting and through the History and Favourites lists,
 * checking toasts, the favourite button's drawable and what each list holds. Each test first turns
 * the dictionary preference off, so outputs are bare translations such as "dog". The history test
 * chains screens: each intent the app starts is taken and launched in turn, so later assertions
 * run against whichever activity was launched last.
 */
package base.suvorov.com.translator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import base.suvorov.com.translator.ui.HistoryActivity;
import base.suvorov.com.translator.ui.MainActivity;
import helpers.AppPrefs;

/** The favourite button, the History and Favourites screens. */
public class HistoryTest extends AppTest {

    /**
     * Resource id of the drawable the favourite button currently shows, so the on and off icons
     * can be told apart.
     */
    private int favouriteIcon() {
        return shadowOf(((android.widget.ImageView) view(R.id.btn_add_to_fav)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void favouriteButtonTogglesThePair() throws Exception {
        setPref(AppPrefs.DICTIONARY, false);
        launch(null);
        ((EditText) view(R.id.et_input)).setText("hund");
        click(R.id.btn_add_to_fav);
        // Text that has been typed but not yet translated gives no toast at all, so the button
        // does nothing until a translation exists.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        translate("hund");
        click(R.id.btn_add_to_fav);
        assertEquals(app.getString(R.string.fav_toggle_true), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_on, favouriteIcon());
        // A second click on the same pair undoes the first, bringing back the off toast and the
        // off icon.
        click(R.id.btn_add_to_fav);
        assertEquals(app.getString(R.string.fav_toggle_false), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_off, favouriteIcon());
    }

    @Test
    public void historyListsTranslationsAndOpensOneOnTheMainScreen() throws Exception {
        setPref(AppPrefs.DICTIONARY, false);
        launch(null);
        translate("hund");
        translate("katt");
        // Only the latest pair, katt, is favourited, and the Favourites check at the end relies on
        // this.
        click(R.id.btn_add_to_fav);
        click(R.id.menu_history);
        launch(nextStarted());
        ListView list = (ListView) content();
        assertEquals(app.getString(R.string.history), activity.getTitle().toString());
        assertEquals(2, list.getAdapter().getCount());
        // The list has no row views until it is populated, so getChildAt needs this first.
        shadowOf(list).populateItems();
        // Row 1 holds the older pair, hund, so the list puts the newest translation first.
        assertEquals("dog", ((TextView) list.getChildAt(1).findViewById(android.R.id.text2)).getText().toString());
        shadowOf(list).performItemClick(1);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // CLEAR_TOP is expected, so opening an entry returns to the existing main screen instead
        // of stacking another one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launch(main);
        assertEquals("hund", text(R.id.et_input));
        assertEquals("dog", text(R.id.tv_output));

        click(R.id.menu_favorites);
        launch(nextStarted());
        list = (ListView) content();
        assertEquals(app.getString(R.string.favorites), activity.getTitle().toString());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("katt", ((model.HistoryItem) list.getAdapter().getItem(0)).input.text);
    }
}
