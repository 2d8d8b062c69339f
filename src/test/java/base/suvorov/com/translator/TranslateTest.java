/*
 * Checks translation from each way text can arrive: typed with Enter, the language buttons,
 * intents handed in, the clipboard, voice and saved history extras. It also covers clear, share,
 * rotation and server failures. Expected outputs follow the word-by-word glossary translation of
 * the server the tests run against. Most tests turn the dictionary preference off to get a bare
 * translation. With it on, the output carries dictionary entries after a blank line and the row
 * list shows them.
 */
package base.suvorov.com.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import db.FavoritesDb;
import helpers.AppPrefs;
import model.HistoryItem;

/** Translation: typed, direction buttons, handed-in text, paste, clear, share, voice, rotation. */
public class TranslateTest extends AppTest {

    /**
     * Counts rows only while the list is visible, so a hidden list counts as 0 even if its adapter
     * still holds items.
     */
    private int dictionaryRows() {
        RecyclerView list = view(R.id.rv_dictionary);
        return list.getVisibility() == View.VISIBLE ? list.getAdapter().getItemCount() : 0;
    }

    @Test
    public void enterTranslatesNorwegianWithDictionaryRowsAndHistory() throws Exception {
        launch(null);
        translate("Jeg har en hund");
        assertTrue(text(R.id.tv_output).startsWith("I have a dog\n\njeg: I\n"));
        // Each of the four words gives one dictionary entry. The list holds one row more than its
        // entries (a single entry gives 2 in the history-extras test), so the count is 5.
        assertEquals(5, dictionaryRows());
        assertTrue(view(R.id.btn_share).isShown());
        List<HistoryItem> history = FavoritesDb.getInstance(app).getItems(true);
        assertEquals("Jeg har en hund", history.get(0).input.text);
        // The stored output keeps the "###dict" marker between the translation and the dictionary
        // part, where the screen shows a blank line instead.
        assertTrue(history.get(0).output.text.startsWith("I have a dog\n\n###dictjeg: I"));
    }

    @Test
    public void enterTranslatesEnglishAndNoRowsWithDictionaryOff() throws Exception {
        prefs().setLanguage(1);
        setPref(AppPrefs.DICTIONARY, false);
        launch(null);
        translate("I love my dog");
        assertEquals("Jeg elsker min hund", text(R.id.tv_output));
        assertEquals(0, dictionaryRows());
        // Without dictionary rows, the plain output scroll view is shown.
        assertEquals(View.VISIBLE, view(R.id.sv_output).getVisibility());
    }

    @Test
    public void languageButtonsSwitchDirectionAndTranslateAgain() throws Exception {
        setPref(AppPrefs.DICTIONARY, false);
        launch(null);
        translate("dag");
        assertEquals("day", text(R.id.tv_output));
        // Tapping the Norwegian side saves direction 1 and translates the same input again, which
        // here comes back as "dag".
        click(R.id.layout_lang_no);
        waitFor(() -> text(R.id.tv_output).equals("dag"));
        assertEquals(1, prefs().getLanguage());
        assertEquals(View.VISIBLE, view(R.id.iv_flag_no).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.iv_flag_en).getVisibility());
        click(R.id.layout_lang_en);
        waitFor(() -> text(R.id.tv_output).equals("day"));
        assertEquals(0, prefs().getLanguage());
        assertEquals(View.VISIBLE, view(R.id.iv_flag_en).getVisibility());
    }

    @Test
    public void handedInTextIsTranslated() throws Exception {
        setPref(AppPrefs.DICTIONARY, false);
        launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hund"));
        // A plain-text share and a process-text request both fill the input and translate it.
        waitFor(() -> text(R.id.tv_output).equals("dog"));
        launch(new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "katt"));
        waitFor(() -> text(R.id.tv_output).equals("cat"));
        // A send with a non-text type is ignored, so the input stays empty.
        launch(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_TEXT, "hund"));
        assertEquals("", text(R.id.et_input));
    }

    @Test
    public void historyExtrasShowSplitDictionaryAndCapitalFirstLetter() throws Exception {
        // The extras text1 and text2 carry a history entry's input and stored output. The output's
        // first letter is capitalised to follow the input's ("Hei" gives "Hello", "hei" leaves
        // "hello"), and the "###dict" part becomes a blank line plus rows.
        launch(new Intent().putExtra("text1", "Hei").putExtra("text2", "hello\n\n###dicthei: hello, hi"));
        assertEquals("Hei", text(R.id.et_input));
        assertEquals("Hello\n\nhei: hello, hi", text(R.id.tv_output));
        assertEquals(2, dictionaryRows());
        // While dictionary rows are shown, the plain output view is hidden.
        assertEquals(View.GONE, view(R.id.sv_output).getVisibility());
        launch(new Intent().putExtra("text1", "hei").putExtra("text2", "hello"));
        assertEquals("hello", text(R.id.tv_output));
        // An output without a dictionary part shows no rows.
        assertEquals(0, dictionaryRows());
    }

    @Test
    public void pasteButtonAndAutoPasteTranslateTheClipboard() throws Exception {
        setPref(AppPrefs.DICTIONARY, false);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "hund"));
        launch(null);
        // With the input empty, the clear button pastes the clipboard and translates it.
        click(R.id.btn_clear);
        assertEquals("hund", text(R.id.et_input));
        waitFor(() -> text(R.id.tv_output).equals("dog"));

        // Auto-paste makes the next launch take the clipboard text without a tap.
        setPref(AppPrefs.AUTO_PASTE, true);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "katt"));
        launch(null);
        waitFor(() -> text(R.id.tv_output).equals("cat"));
    }

    @Test
    public void clearEmptiesInputAndOutput() throws Exception {
        launch(null);
        translate("hund");
        click(R.id.btn_clear);
        assertEquals("", text(R.id.et_input));
        assertEquals("", text(R.id.tv_output));
        assertEquals(0, dictionaryRows());
        assertFalse(view(R.id.btn_share).isShown());
        // After recreating, the cleared output is not brought back. The activity field must be
        // reassigned because recreate makes a new instance.
        controller.recreate();
        activity = controller.get();
        assertEquals("", text(R.id.tv_output));
    }

    @Test
    public void shareSendsTheOutputAndNothingWhenEmpty() throws Exception {
        setPref(AppPrefs.DICTIONARY, false);
        launch(null);
        // An empty output starts no share.
        click(R.id.btn_share);
        assertNull(nextStarted());
        translate("hund");
        click(R.id.btn_share);
        // The share is wrapped in a chooser, and its inner intent carries the output alone.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("dog", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void voiceInputTranslatesTheFirstMatch() throws Exception {
        setPref(AppPrefs.DICTIONARY, false);
        launch(null);
        click(R.id.btn_voice);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        // With the default Norwegian-to-English direction, recognition is requested in no-NO.
        assertEquals("no-NO", request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // An empty first match leaves the input empty.
        Intent empty = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("")));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, empty);
        assertEquals("", text(R.id.et_input));
        // Only the first match, "hund", is used; "hun" is ignored.
        Intent matches = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("hund", "hun")));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, matches);
        waitFor(() -> text(R.id.tv_output).equals("dog"));
    }

    @Test
    public void voiceWithoutRecogniserOpensTheStore() throws Exception {
        launch(null);
        // Nothing handles the recognition request, so the app reports speech as unavailable and
        // starts a market link, which only a market viewer can open.
        installViewerFor("market");
        click(R.id.btn_voice);
        assertEquals(app.getString(R.string.speech_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.google.android.googlequicksearchbox", nextStarted().getDataString());
    }

    @Test
    public void rotationKeepsInputOutputAndButtons() throws Exception {
        setPref(AppPrefs.DICTIONARY, false);
        launch(null);
        translate("hund");
        // Recreating the activity, as rotation does, must keep the input, the output and the
        // action buttons. The activity field is reassigned to the new instance.
        controller.recreate();
        activity = controller.get();
        idle(300);
        assertEquals("hund", text(R.id.et_input));
        assertEquals("dog", text(R.id.tv_output));
        assertTrue(view(R.id.btn_share).isShown());
        assertEquals(View.VISIBLE, view(R.id.btn_speak_input).getVisibility());
    }

    @Test
    public void serverDownShowsErrorAndCancelDropsTheAnswer() throws Exception {
        launch(null);
        EditText input = view(R.id.et_input);
        input.setText("hund");
        // Enter starts a request and clear follows at once. After waiting, the output is still
        // empty, so the late answer is dropped.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        click(R.id.btn_clear);
        Thread.sleep(500);
        idle(500);
        assertEquals("", text(R.id.tv_output));

        // No server answers at this local address, so the request fails, an error toast appears
        // and the output stays empty.
        System.setProperty("server.url", "http://127.0.0.1:1");
        input.setText("hund");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Translation error"));
        assertEquals("", text(R.id.tv_output));
    }
}
