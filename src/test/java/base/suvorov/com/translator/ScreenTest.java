/*
 * Checks the actions around a translation: copying input or output, speaking text, the full-screen
 * view, settings and ads. Speech goes through Robolectric's text-to-speech shadow. Its available
 * locales are registered before launch, and the test fires its init callback by hand before
 * checking what was spoken. Settings are changed on a separately built settings activity. The main
 * screen is then paused and resumed before their effects are checked.
 */
package base.suvorov.com.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import base.suvorov.com.translator.ui.FullscreenActivity;
import base.suvorov.com.translator.ui.SettingsActivity;
import helpers.AppPrefs;

/** Copy, speak, full screen, settings, ads. */
public class ScreenTest extends AppTest {

    @Test
    public void copyPutsInputAndOutputOnTheClipboard() throws Exception {
        setPref(AppPrefs.DICTIONARY, false);
        launch(null);
        translate("hund");
        // Each copy replaces the primary clip, so item 0 always holds the text copied last.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        click(R.id.btn_copy_output);
        assertEquals("dog", clipboard.getPrimaryClip().getItemAt(0).getText());
        click(R.id.btn_copy_input);
        assertEquals("hund", clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void speakSaysInputOutputAndDictionaryRowInTheirLanguages() throws Exception {
        // Registers Norwegian and English as available to the shadow before launch, so the
        // language the app sets can be read back afterwards.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("no"));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));
        launch(null);
        // The instance created at launch serves both the input and the output speak buttons.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        translate("hund");
        click(R.id.btn_speak_input);
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("hund", tts.getLastSpokenText());
        assertEquals("no", tts.getCurrentLanguage().getLanguage());
        click(R.id.btn_speak_output);
        // With the dictionary on by default, the spoken output includes the dictionary part "hund:
        // dog" after a blank line, and it is spoken in English.
        assertEquals("dog\n\nhund: dog", tts.getLastSpokenText());
        assertEquals("en", tts.getCurrentLanguage().getLanguage());
        ((EditText) view(R.id.et_input)).setText("  ");
        click(R.id.btn_speak_input);
        assertEquals("dog\n\nhund: dog", tts.getLastSpokenText());

        ViewGroup rows = view(R.id.rv_dictionary);
        // The recycler view creates no row views until it is laid out. Child 1 is the first
        // dictionary entry, "hund: dog".
        layOut(rows, 1000, 1000);
        rows.getChildAt(1).findViewById(R.id.btn_speak_entry).performClick();
        // A row's speak button uses a new text-to-speech instance, so the latest instance is
        // fetched and initialised again.
        ShadowTextToSpeech rowTts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        rowTts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("hund: dog", rowTts.getLastSpokenText());
        assertEquals("en", rowTts.getCurrentLanguage().getLanguage());
    }

    @Test
    public void fullscreenShowsTheOutputAlone() throws Exception {
        setPref(AppPrefs.DICTIONARY, false);
        launch(null);
        click(R.id.btn_fullscreen);
        // With no output yet, the button starts nothing.
        assertNull(nextStarted());
        translate("hund");
        click(R.id.btn_fullscreen);
        Intent intent = nextStarted();
        assertEquals(FullscreenActivity.class.getName(), intent.getComponent().getClassName());
        launch(intent);
        ScrollView scroll = (ScrollView) content();
        // The full-screen view holds only the output text, as the first child of its scroll view.
        assertEquals("dog", ((TextView) scroll.getChildAt(0)).getText().toString());
    }

    @Test
    public void settingsChangeTheMainScreen() throws Exception {
        launch(null);
        click(R.id.menu_settings);
        Intent intent = nextStarted();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Settings controls are found by their preference keys used as view tags. The switch click
        // flips enter-to-translate, and the seek bar is set to 12.
        View root = settings.findViewById(android.R.id.content);
        ((Switch) root.findViewWithTag(AppPrefs.ENTER_TRANSLATES)).performClick();
        ((SeekBar) root.findViewWithTag(AppPrefs.TEXT_SIZE)).setProgress(12);
        // Pausing and resuming the main screen is what brings the new settings into effect before
        // the checks.
        controller.pause().resume();
        EditText input = view(R.id.et_input);
        // A seek bar value of 12 is expected to give 24 sp, compared with the 18 sp default
        // checked in StartTest.
        assertEquals(24 * app.getResources().getDisplayMetrics().scaledDensity, input.getTextSize(), 0.01);
        input.setText("hund");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Sleeping and then idling gives any translation that was started time to arrive. The
        // output is still empty, which shows Enter no longer translates.
        Thread.sleep(300);
        idle(500);
        assertEquals("", text(R.id.tv_output));
    }

    @Test
    public void adsShowBannerAndInterstitialFromTheDrawer() throws Exception {
        launch(null);
        // The banner container's first child is expected to be a text view reading "Ad".
        TextView banner = (TextView) ((FrameLayout) view(R.id.ad_container)).getChildAt(0);
        assertEquals("Ad", banner.getText().toString());
        click(R.id.menu_ad);
        // The drawer item shows the interstitial as a dialog whose message reads "Ad".
        assertEquals("Ad", shadowOf(dialog()).getMessage().toString());
    }
}
