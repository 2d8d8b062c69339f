/*
 * Runs the main translation screen. onCreate inflates the layout and calls initialize, which sets
 * up everything in a fixed order, then restoreState reapplies saved text and button visibility.
 * Text reaches the input from several sources: typing, the clipboard, voice recognition, text
 * recognised in camera or gallery images, shared text and selected-text intents. Each source ends
 * in translate or translateInput, which pass the language pair to Translator. The translation
 * callbacks clear the screen, show the result, split off any dictionary section into a list and
 * record history. The output view's text and tag are state shared by favorites, history, sharing
 * and saved instance state.
 */
package base.suvorov.com.translator.ui;

import helpers.AppPrefs;
import helpers.InterstitialAd;
import helpers.PermissionRequester;
import helpers.SpeechPlayer;
import helpers.Translator;
import helpers.Tracker;
import helpers.AlertDialogBuilder;
import helpers.Utils;

import ads.AdManager;

import app.sync.SyncPrompt;

import model.DictEntry;
import model.HistoryItem;
import model.LangText;

import db.FavoritesDb;

import base.suvorov.com.translator.R;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import adapter.DictionaryAdapter;

/**
 * Main translation screen. language is 1 for English to Norwegian and any other value for Norwegian
 * to English, as chosen in translateInput. The output text view holds the shown translation, and
 * its tag holds the dictionary-marked form when there is one.
 */
public class MainActivity extends AppCompatActivity implements
       View.OnClickListener
{

    /**
     * Read from AppPrefs in initPrefs and changed only by setLangEn (0) and setLangNo (1). It
     * picks the translation direction, the voice locale, the speech languages and which flag is
     * shown. It is also stored as text, "0" or "1", with each history and favorite entry.
     */
    private int language;
    /**
     * Can be null if the system service lookup fails, so clearInput checks it before showing the
     * keyboard.
     */
    private InputMethodManager inputMethodManager;
    private EditText inputEditText;
    private TextView outputText;
    private RecyclerView dictRecyclerView;
    private ScrollView outputScrollView;
    private ProgressBar progressBar;
    private DrawerLayout drawerLayout;
    private FloatingActionButton copyOutputButton;
    private FloatingActionButton shareButton;
    private FloatingActionButton clearButton;
    private FloatingActionButton speakInputButton;
    private FloatingActionButton speakOutputButton;
    private FloatingActionButton favoriteButton;
    private FloatingActionButton copyInputButton;
    private FloatingActionButton imageButton;
    private FloatingActionButton voiceButton;
    private FloatingActionButton fullscreenButton;
    private LinearLayout langNoLayout;
    private LinearLayout langEnLayout;
    private ImageView flagNoView;
    private ImageView flagEnView;
    private ImageButton menuButton;
    /**
     * Created in initComponent. Every translation goes through it, and translate cancels any
     * running job before starting a new one. It is shut down in onDestroy.
     */
    private Translator translator;
    private SpeechPlayer speechPlayer;
    /**
     * Assigned only when the sync_prompt layout exists, so it can stay null.
     */
    private SyncPrompt syncPrompt;

    private AdManager adManager;
    private InterstitialAd interstitialAd;

    /**
     * Passed with request code 100. onCameraPermissionResult reads the grant results in this
     * array's order: camera first, storage second.
     */
    private String[] cameraPermissions;
    /**
     * Passed with request code 101, which onRequestPermissionsResult routes to
     * onStoragePermissionResult.
     */
    private String[] storagePermissions;

    /**
     * All three launchers are registered during onCreate through registerLaunchers.
     * registerForActivityResult must be called before the activity is started, so they cannot be
     * created later inside click handlers.
     */
    private ActivityResultLauncher<Intent> speechLauncher;
    private ActivityResultLauncher<Intent> cameraLauncher;
    private ActivityResultLauncher<Intent> galleryLauncher;

    /**
     * Shared between the moment an image is chosen and the result callback. captureImage sets it
     * before the camera opens, the gallery result sets it, and processImage reads it.
     */
    private Uri imageUri = null;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be inflated first because findViews, called inside initialize, looks up
        // views in it.
        setContentView(R.layout.activity_main);

        initialize();

        // Runs after initialize, so on recreation the saved input, output and button visibility
        // replace what applyPreferences and intent handling set up.
        restoreState(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Frees the resources held by the ad manager, the translator and the speech player when
        // the activity is destroyed.
        if (adManager != null) adManager.destroy();
        if (translator != null)translator.shutdown();
        if (speechPlayer != null)speechPlayer.release();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (adManager != null) adManager.pause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Text size is read again on every resume, so a change made in the settings screen shows
        // as soon as the user returns.
        if (adManager != null) adManager.resume();

        applyTextSize();

        if (interstitialAd != null) {
            interstitialAd.onResume();

            // The interstitial is tried one second after resume, on the main looper. The lambda
            // reads the field when it runs.
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> interstitialAd.showIfReady(), 1000
            );
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Stops any speech still playing once the screen is no longer visible.
        stopSpeech();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // These request codes match requestCameraPermissions (100) and requestStoragePermissions
        // (101). Any other code is ignored.
        if (requestCode == 100) {
            onCameraPermissionResult(grantResults);
        } else if (requestCode == 101) {
            onStoragePermissionResult(grantResults);
        }
    }

    @Override
    public void onClick (View v)
    {

        // Every button registered in setupListeners shares this listener, and the branches are
        // chosen by view id.
        if (v.getId() == R.id.btn_copy_output) {

            // copy translation
            String text = outputText.getText().toString();
            // Copies the visible text, where the dictionary marker has already been replaced by a
            // blank line, not the marked form kept in the tag.
            Utils.copyToClipboard(this, text);

        } else if (v.getId() == R.id.btn_copy_input) {

            // copy input text
            String text = inputEditText.getText().toString();
            // Copies the raw input, untrimmed.
            Utils.copyToClipboard(this, text);

        } else if (v.getId() == R.id.btn_share) {

            // share button pressed
            shareOutput();

        } else if (v.getId() == R.id.btn_voice) {

            // voice button pressed
            startVoiceInput();

        } else if (v.getId() == R.id.layout_lang_no) {

            // lang NO button pressed
            setLangNo();

        } else if (v.getId() == R.id.layout_lang_en) {

            // lang EN button pressed
            setLangEn();

        } else if (v.getId() == R.id.btn_speak_input) {

            // speak button pressed (input)
            speak(0);

        } else if (v.getId() == R.id.btn_speak_output) {

            // speak button pressed (output)
            speak(1);

        } else if (v.getId() == R.id.btn_menu) {

            // menu button pressed
            drawerLayout.openDrawer(Gravity.START);

        } else if (v.getId() == R.id.btn_add_to_fav) {

            // add to favorites
            toggleFavorite();

        } else if (v.getId() == R.id.btn_clear) {

            // clear button pressed (input)
            onClearClicked();

        } else if (v.getId() == R.id.btn_fullscreen) {

            // fullscreen button pressed
            openFullscreen();

        } else if (v.getId() == R.id.btn_image_recognizer) {

            // image button pressed
            pickImage();

        }
    }

    // Restore State
    private void restoreState (Bundle savedInstanceState) {
        // Does nothing on a first launch, when the bundle is null, or when the bundle does not
        // hold the input key written by onSaveInstanceState.
        if (savedInstanceState == null || !savedInstanceState.containsKey("etInput"))
            return;

        CharSequence input = savedInstanceState.getCharSequence("etInput");
        inputEditText.setText(input);

        // The saved output is the currentOutput form, so it may still contain the dictionary
        // marker.
        String output = savedInstanceState.getString("etOutput");
        // The output must be emptied first. showOutput builds the dictionary list only when the
        // output view is empty, and otherwise appends to the existing text.
        outputText.setText("");
        showOutput(output);

        // Restores the exact View visibility constants that onSaveInstanceState stored.
        restoreButtonVisibility(savedInstanceState);
    }

    // Save button visibility
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the input as a CharSequence, so any spans in the editable survive the round trip.
        outState.putCharSequence("etInput", inputEditText.getText());
        // Saves the tagged form when a dictionary is shown, so restoreState can rebuild the list
        // from it.
        outState.putString("etOutput", currentOutput());

        // These key strings must match the ones read in restoreButtonVisibility exactly as
        // written, including their spelling.
        outState.putInt("btnAddToFav", favoriteButton.getVisibility());
        outState.putInt("btnImageRecongnizer", imageButton.getVisibility());
        outState.putInt("btnCopyOutput", copyOutputButton.getVisibility());
        outState.putInt("btnShare", shareButton.getVisibility());
        outState.putInt("btnSpeak1", speakInputButton.getVisibility());
        outState.putInt("btnSpeak2", speakOutputButton.getVisibility());
        outState.putInt("btnFullScreen", fullscreenButton.getVisibility());
        outState.putInt("btnCopyInput", copyInputButton.getVisibility());
    }

    private void restoreButtonVisibility(Bundle savedInstanceState) {

        // A key missing from the bundle reads as 0, which equals View.VISIBLE.
        favoriteButton.setVisibility(savedInstanceState.getInt("btnAddToFav"));
        imageButton.setVisibility(savedInstanceState.getInt("btnImageRecongnizer"));
        copyOutputButton.setVisibility(savedInstanceState.getInt("btnCopyOutput"));
        shareButton.setVisibility(savedInstanceState.getInt("btnShare"));
        speakInputButton.setVisibility(savedInstanceState.getInt("btnSpeak1"));
        speakOutputButton.setVisibility(savedInstanceState.getInt("btnSpeak2"));
        fullscreenButton.setVisibility(savedInstanceState.getInt("btnFullScreen"));
        copyInputButton.setVisibility(savedInstanceState.getInt("btnCopyInput"));
    }

    private void openFullscreen() {

           // Sends the visible translation to FullscreenActivity. When the output is empty,
           // nothing is opened.
           String text = outputText.getText().toString();

           if (!text.isEmpty()) {

               Intent intent = new Intent(this, FullscreenActivity.class);
               intent.putExtra("text", text);
               startActivity(intent);
           }
    }

    private void startVoiceInput () {

        // The voice locale follows the input language: 1 gives "en-GB", and any other value gives
        // "no-NO".
        String locale = (language == 1) ? "en-GB" : "no-NO";
        Intent intent = buildRecognizerIntent(locale);

        // If no app can handle the speech intent, launch throws ActivityNotFoundException. The
        // user then sees a toast and is sent to a store listing.
        try {
            // The launcher is registered during onCreate, so it is normally set before any click
            // can reach this method.
            if (speechLauncher != null) {
                speechLauncher.launch(intent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Utils.showToast(this, getString(R.string.speech_not_available));
            openGoogleApp();
        }
    }

    /**
     * Puts the same locale into every language extra and requests the free-form language model.
     */
    private Intent buildRecognizerIntent(String locale) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        intent.putExtra(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, locale);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, locale);
        intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, locale);

        return intent;
    }

    // Activity Intents

    private void openFavorites() {
        // Opens the same HistoryActivity as openHistory, with the boolean extra set to false to
        // choose the favorites view.
        Intent intent = new Intent(this, HistoryActivity.class);
        intent.putExtra("isHistory", false);
        startActivity(intent);
    }

    private void openHistory() {

        // The true value of this extra selects the history view in HistoryActivity.
        Intent intent = new Intent(this, HistoryActivity.class);
        intent.putExtra("isHistory", true);
        startActivity(intent);
    }

    private void openSettings() {

        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    private void openGoogleApp() {
        Intent googleAppIntent = new Intent(Intent.ACTION_VIEW);
        googleAppIntent.setData(Uri.parse("market://details?id=com.google.android.googlequicksearchbox"));
        startActivity(googleAppIntent);
    }

    private void openUrl() {
        // The address comes from a string resource, so it can be changed without touching the
        // code.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_url))));
    }
    // Set Language

    private void setLangEn () {

        // The value 0 makes translateInput translate from Norwegian to English. It is saved to
        // preferences so initPrefs restores it on the next launch.
        language = 0;
        AppPrefs.getInstance(this).setLanguage(language);

        updateFlags();

        // Translates the existing input again in the new direction. Empty input is left
        // untranslated.
        if (!inputEditText.getText().toString().isEmpty())
            translate();

        refreshImageButton();
    }

    private void setLangNo () {

        // The value 1 makes translateInput translate from English to Norwegian.
        language = 1;
        AppPrefs.getInstance(this).setLanguage(language);

        updateFlags();

        if (!inputEditText.getText().toString().isEmpty())
            translate();

        refreshImageButton();
    }

    // Translation
    private void translate() {
        // cancel translation already running
        if (translator != null) translator.cancel();
        // do the translation
        translateInput();
    }

    /**
     * Starts a translation without cancelling an earlier one. translate does the cancelling first,
     * while processImage calls this method directly. The callbacks run in this pattern: onStart
     * clears the screen, onResult shows the text, onError reports a failure, and onComplete
     * records history.
     */
    private void translateInput () {

        String inputText = inputEditText.getText().toString();
        String inputLang;
        String outputLang;
        boolean dictEnabled;

        // For example, language 1 sends "en" to "no", and language 0 sends "no" to "en".
        if (language == 1) {
            inputLang = "en";
            outputLang = "no";
        } else {
            inputLang = "no";
            outputLang = "en";
        }

        // Read on every call, so switching the dictionary on or off in settings affects the next
        // translation.
        dictEnabled = AppPrefs.getInstance(this).isDictionaryEnabled();

        translator.translate(inputText, inputLang, outputLang, dictEnabled,
                        new Translator.TranslationCallback() {
                            @Override
                            public void onResult(String translation) {
                                // showOutput appends to the output view. Because onStart has
                                // already emptied it, the first result can build the dictionary
                                // list.
                                progressBar.setVisibility(View.INVISIBLE);
                                refreshButtons();
                                showOutput(translation);
                            }

                            @Override
                            public void onError(Exception ex) {
                                progressBar.setVisibility(View.INVISIBLE);
                                // The buttons hidden in onStart stay hidden after an error.
                                Utils.showToast(MainActivity.this, "Translation error: " + ex.getMessage());
                            }

                            @Override
                            public void onComplete() {
                                // Records the input and currentOutput as they are when the
                                // translation finishes. addToHistory skips the entry if either
                                // side is empty.
                                addToHistory();
                                progressBar.setVisibility(View.INVISIBLE);

                                if (interstitialAd != null) {
                                    interstitialAd.onTranslationDone();
                                }
                            }

                            @Override
                            public void onStart() {
                                // Clears the output and shows the progress bar before any result
                                // arrives.
                                clearAll();
                            }
                        });
    }

    /**
     * Stores the untrimmed input together with the language value as text, and the output with an
     * empty language. Because the output comes from currentOutput, it keeps the dictionary marker
     * whenever a dictionary was shown.
     */
    private void addToHistory() {

        String inputString = inputEditText.getText().toString();
        String outputString = currentOutput();

        if (!inputString.isEmpty() && !outputString.isEmpty()) {

            LangText lText1 = new LangText(inputString, String.valueOf(language));
            LangText lText2 = new LangText(outputString, "");

            HistoryItem item = new HistoryItem(lText1, lText2);
            // add to history db
            FavoritesDb.getInstance(this).addHistory(item);
        }
    }

    private void showOutput(String output) {

        // The language of the output: "no" when language is 1, otherwise "en". The dictionary
        // entries are tagged with it.
        String isoLang = (language == 1) ? "no" : "en";

        // Null or empty output changes nothing, not even the favorite icon.
        if (output == null || output.isEmpty()) {
            return;
        }

        final String keydict = "\n\n###dict";
        // For example, "Hello\n\n###dictnoun: hallo\nverb: hilse" splits into "Hello" and "noun:
        // hallo\nverb: hilse". The list is built only when there are two or more parts and the
        // output view is still empty, which happens after clearAll or restoreState. Output ending
        // with the marker splits into one part, because split drops trailing empty strings. That
        // case shows the scroll view instead.
        String[] lines = output.split(keydict);

        //we paste a text only one time
        if (lines.length > 1 && outputText.getText().length() == 0)
            showDictionary(lines, isoLang);
        else
            outputScrollView.setVisibility(View.VISIBLE);

        // The example above becomes "Hello\n\nnoun: hallo\nverb: hilse" and is appended to
        // whatever the view already shows.
        String sOut = output.replace(keydict, "\n\n");
        String sTmp = outputText.getText() + sOut;

        // If the first input character equals its upper-case form, the first output character is
        // upper-cased. For example, input "Cat" with output "katt" shows "Katt". A digit or
        // punctuation mark has no case, so it also triggers this.
        if (inputEditText.getText().length() > 0) {

            // The input is known to be non-empty here, so substring(0, 1) cannot throw. sTmp is
            // also non-empty, because output passed the empty check above.
            String firstLetter = inputEditText.getText().toString().substring(0, 1);

            if (firstLetter.toUpperCase(Locale.getDefault()).equals(firstLetter)) {

                // Uses the default locale for upper-casing, so locale-specific case rules apply.
                String capital = Character.toString(sTmp.charAt(0)).toUpperCase(Locale.getDefault());
                sTmp = capital + sTmp.substring(1);
            }
        }

        outputText.setText(sTmp);

        // Updates the favorite icon for the new input and output pair.
        updateFavButton();
    }

    /**
     * Hides the scroll view and fills the list. The first entry is the plain translation, followed
     * by one entry per line of the dictionary section. For the example above, that makes three
     * entries. Speech in the adapter is allowed only when the output language supports it.
     */
    private void showDictionary(String[] dicText, String isoLang) {

        dictRecyclerView.setVisibility(View.VISIBLE);
        outputScrollView.setVisibility(View.GONE); // no need in scroller now

        List<DictEntry> list = new ArrayList<>();
        list.add(new DictEntry(dicText[0], isoLang));
        // Consecutive newlines produce empty strings, and these become entries too.
        String[] dictLines = dicText[1].split("\n");

        for (String dicInfo : dictLines) {
            list.add(new DictEntry(dicInfo, isoLang));
        }

        DictionaryAdapter adapter = new DictionaryAdapter(list,
                Utils.isSpeechSupported(Utils.getOppositeLanguage(language)), MainActivity.this);

        dictRecyclerView.setAdapter(adapter);

        // save dict view
        outputText.setTag(dicText[0] + "\n\n###dict" + dicText[1]);
    }

    /**
     * Prefers the tag, which only showDictionary sets and which clearInput and clearAll reset to
     * null. Without a dictionary, this is the visible text.
     */
    private String currentOutput() {

        return (outputText.getTag() != null) ? outputText.getTag().toString() :
                outputText.getText().toString();
    }

    // Extra Functions

    private void toggleFavorite() {

        // Both sides are trimmed, as in updateFavButton, so the favorite lookup and the toggle use
        // the same key.
        String inputString = inputEditText.getText().toString().trim();
        String outputString = currentOutput().trim();

        if (!inputString.isEmpty() && !outputString.isEmpty()) {

            LangText lText1 = new LangText(inputString, String.valueOf(language));
            LangText lText2 = new LangText(outputString, "");
            HistoryItem item = new HistoryItem(lText1, lText2);

            // The boolean result selects which of the two toast messages is shown. The icon is
            // then refreshed from the database.
            if (FavoritesDb.getInstance(this).toggleFavorite(item)) {

                Utils.showToast(this, getString(R.string.fav_toggle_true));

            } else {

                Utils.showToast(this, getString(R.string.fav_toggle_false));
            }

            updateFavButton();
        }
    }

    private void shareOutput() {

        // Shares the visible translation through a chooser with an empty title. Empty output does
        // nothing.
        String text = outputText.getText().toString();

        if (!text.isEmpty()) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, ""));
        }
    }

    private void shareApp () {

        // Adds a store link built from this app's package name to the share text.
        String text = getString(R.string.share_text) +
                "\nhttps://play.google.com/store/apps/details?id=" + getPackageName();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_chooser_title)));
    }

    private void openPlayStore() {

        String packageName = getPackageName();
        // Adds one suffix letter to the package name, chosen by comparing the package name with a
        // fixed name. For example, any other package "x.y" becomes "x.yb".
        String storeAppID = packageName + (packageName.equals("com.example.mn_en") ? "g" : "b");

        // Tries the market URI first. If no app handles it, it falls back to the web address, and
        // a second failure is only logged.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + storeAppID));
            startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + storeAppID));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showRateDialog() {

        // The positive button runs openPlayStore, and cancel just closes the dialog.
        new AlertDialogBuilder(this)
           .setTitle(getString(R.string.rate_title))
           .setMessage(getString(R.string.rate_message))
           .setStyle(AlertDialogBuilder.DialogStyle.SUCCESS)
           .setIcon(R.drawable.ic_rate)
           .setPositiveButton(getString(R.string.rate_button), this::openPlayStore)
           .setNegativeButton(getString(android.R.string.cancel))
           .show();
    }

    private void pasteFromClipboard() {

        // Puts the clipboard text into the input, moves the caret to the end and translates. An
        // empty clipboard changes nothing.
        String text = Utils.getClipboardText(this);

        if (!text.isEmpty()) {

            inputEditText.setText(text); // place text
            inputEditText.setSelection(inputEditText.getText().length());
            translate();

        }
    }

    /**
     * An argument of 0 speaks the input, and any other value speaks the visible output. With
     * language 1, the input is spoken as "en" and the output as "no". Errors thrown while starting
     * are caught here, and later playback errors arrive through onError.
     */
    private void speak(int what) {
        try {
            String text;
            String lang;

            if (what == 0) {
                text = inputEditText.getText().toString();
                lang = language == 1 ? "en" : "no";
            } else {
                text = outputText.getText().toString();
                lang = language == 1 ? "no" : "en";
            }

            // do not empty or blank text
            if (!text.trim().isEmpty()) {

                speechPlayer.speak(text, lang, new SpeechPlayer.SpeechCallback() {

                    @Override
                    public void onStart() {}

                    @Override
                    public void onDone() {}

                    @Override
                    public void onError(Exception e) {
                        Utils.showToast(MainActivity.this, "TTS error: " + e.getMessage());
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToast(this, "Error starting TTS: " + e.getMessage());
        }
    }

    private void stopSpeech() {
        // The null check allows this to be called from onStop even if initialization did not
        // finish.
        if (speechPlayer != null) speechPlayer.stop();
    }

    /**
     * Runs 300 ms after setup when auto-paste is enabled. It replaces any input that initIntent
     * has already set. If the translator is still null after the single 100 ms retry, the text
     * stays untranslated.
     */
    private void pasteAndTranslateDelayed() {

        String text = Utils.getClipboardText(this);

        if (!text.isEmpty()) {

            inputEditText.setText(text);
            inputEditText.setSelection(inputEditText.getText().length());

            // Если translator уже готов → переводим сразу
            if (translator != null) {
                translate();
                return;
            }

            // Иначе пробуем ещё раз через 100 мс
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (translator != null) {
                    translate();
                }
            }, 100);
        }
    }

    /**
     * Resets the input, the output, the tag and the dictionary list, hides the action buttons and
     * cancels any running translation. Emptying the input makes the TextWatcher switch the clear
     * button to the paste icon.
     */
    private void clearInput() {

        inputEditText.setText("");
        outputText.setText("");
        outputText.setTag(null);
        dictRecyclerView.setVisibility(View.GONE);
        hideButtons();
        if (translator != null) translator.cancel();

        inputEditText.requestFocus();

        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(inputEditText, 0);
        }
    }

    /**
     * One button does two jobs. With input present it clears, and with empty input it pastes and
     * translates. The TextWatcher keeps its icon in line with this choice.
     */
    private void onClearClicked() {
        stopSpeech();
        if (!inputEditText.getText().toString().isEmpty()) {
            clearInput();
        } else {
            pasteFromClipboard();
        }
    }

    /**
     * Called from the translation's onStart. Clearing the text lets showOutput build a fresh
     * dictionary list. Clearing the tag stops currentOutput from returning the previous
     * translation.
     */
    private void clearAll () {
        Utils.hideKeyboard(MainActivity.this, inputEditText);
        progressBar.setVisibility(View.VISIBLE);
        hideButtons();
        outputText.setText("");
        outputText.setTag(null);
        dictRecyclerView.setVisibility(View.GONE);

        // Tells the ad manager that a translation has begun.
        if (adManager != null) adManager.onTranslationStart();
    }

    private void showInterstitialAd() {
        // Runs from the drawer's ad item. Nothing happens when no interstitial was created.
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    // Translator Buttons
    private void refreshButtons() {
        // shareButton, copyInputButton, favoriteButton, copyOutputButton
        shareButton.show();
        // Shows the action buttons after a result. The input speak button depends on language, and
        // the output speak button on the opposite language. The speak buttons are never hidden
        // here; hideButtons, called from clearAll, does that.
        copyInputButton.show();
        favoriteButton.show();
        copyOutputButton.show();
        fullscreenButton.show();
        // speak FAB buttons (visible for selected languages)
        if (Utils.isSpeechSupported(language)) speakInputButton.show();
        if (Utils.isSpeechSupported(Utils.getOppositeLanguage(language))) speakOutputButton.show();

        // favorite button
        updateFavButton();
    }

    private void hideButtons() {
        // The image button is not among these, so it stays visible during and after a translation.
        shareButton.hide();
        copyInputButton.hide();
        favoriteButton.hide();
        copyOutputButton.hide();
        speakInputButton.hide();
        speakOutputButton.hide();
        fullscreenButton.hide();
    }

    private void updateFavButton() {

        // Shows the off icon when either trimmed side is empty. Otherwise it asks FavoritesDb
        // about the same trimmed pair that toggleFavorite stores.
        String inputString = inputEditText.getText().toString().trim();
        String outputString = currentOutput().trim();

        if (!inputString.isEmpty() && !outputString.isEmpty()) {
            if (FavoritesDb.getInstance(this).isFavorite(inputString, outputString)) {
                favoriteButton.setImageResource(R.drawable.ic_favorite_on);
                favoriteButton.setContentDescription(getString(R.string.desc_favorite_on));
            } else {
                favoriteButton.setImageResource(R.drawable.ic_favorite_off);
                favoriteButton.setContentDescription(getString(R.string.desc_favorite_off));
            }
        } else {
            favoriteButton.setImageResource(R.drawable.ic_favorite_off);
            favoriteButton.setContentDescription(getString(R.string.desc_favorite_off));
        }
    }

    // Common functions
    private void initComponent () {

        // The ad manager places its banner in this container.
        FrameLayout adContainer = findViewById(R.id.ad_container);

        adManager = new AdManager(this, adContainer);
        // Created before initIntent runs in initialize, because shared or selected text can call
        // translate during onCreate.
        translator = new Translator();
        speechPlayer = new SpeechPlayer(this);

        // Registration must happen during onCreate, before the activity is started.
        registerLaunchers();

        // Both requests ask for write storage. On API 30 and above, hasStoragePermission skips
        // that check.
        cameraPermissions = new String[]{ Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
        storagePermissions = new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE };

        interstitialAd = new InterstitialAd(this);
    }

    // Image recongnize
    private TextRecognizer createTextRecognizer() {

        // Returns a Latin-script recognizer with default options for every language value.
        if (language == 0)
            return TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
        else
            return TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
    }

    private void refreshImageButton() {

        // Shows the image button for every language value.
        if (language == 0)
            imageButton.show();
        else
            imageButton.show();
    }

    /**
     * PermissionRequester reports the user's choice as a code: 1001 for camera, 1002 for gallery.
     * If the permissions are already granted, the matching picker opens at once. Otherwise the
     * flow continues in onRequestPermissionsResult.
     */
    private void pickImage() {

        new PermissionRequester(this)
                .setListener(requestCode -> {
                    // 1001: camera, 1002: gallery
                    if (requestCode == 1001) {

                        if (hasCameraAndStoragePermission()) {
                            captureImage();
                        } else {
                            requestCameraPermissions();
                        }

                    } else if (requestCode == 1002) {

                        if (hasStoragePermission()) {
                            pickImageFromGallery();
                        } else {
                            requestStoragePermissions();
                        }

                    }
                })
                .show();
    }

    private boolean hasCameraAndStoragePermission() {
        // Both camera and storage access are required before the camera opens.
        boolean camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        boolean storage = hasStoragePermission();

        return camera && storage;
    }

    private boolean hasStoragePermission() {
        // On API 30 and above, storage counts as granted without a check. Below that, write
        // external storage must be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return true;
        }
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCameraPermissions() {
        // The result arrives in onRequestPermissionsResult with code 100.
        ActivityCompat
                .requestPermissions(this, cameraPermissions, 100);
    }

    private void requestStoragePermissions() {
        // The result arrives in onRequestPermissionsResult with code 101.
        ActivityCompat
                .requestPermissions(this, storagePermissions, 101);
    }

    private void onCameraPermissionResult(int[] grantResults) {

        // An empty result array, which Android returns when the request is interrupted, does
        // nothing.
        if (grantResults.length > 0) {
            boolean camera = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // On API 30 and above, only the camera grant matters.
            boolean storage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    || grantResults[1] == PackageManager.PERMISSION_GRANTED;

            if (camera && storage) {
                captureImage();
                return;
            }
            Utils.showToast(this, getString(R.string.camera_permission_denied));
        }
    }

    private void onStoragePermissionResult(int[] grantResults) {

        if (grantResults.length > 0) {
            // On API 30 and above, the gallery opens regardless of the result. Below that, a
            // refused grant shows a toast and stops.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                    && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Utils.showToast(this, getString(R.string.storage_permission_denied));
                return;
            }
            pickImageFromGallery();
        }
    }

    private void captureImage() {

        // Inserts a MediaStore image entry with fixed title and description. Its URI is passed as
        // EXTRA_OUTPUT so the camera app writes the full photo there. The URI is kept in imageUri
        // for the camera result callback.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Sample Title");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Sample description");
        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        cameraLauncher.launch(cameraIntent);
    }

    private void pickImageFromGallery() {
        // Opens an image picker. The chosen URI arrives in the gallery launcher's callback.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");
        galleryLauncher.launch(galleryIntent);
    }

    /**
     * Recognises text from the image at imageUri asynchronously. On success, the text replaces the
     * input and is translated through translateInput. An unreadable URI throws IOException from
     * fromFilePath.
     */
    private void processImage () {

        if (imageUri == null) {
            Utils.showToast(this, "Image URI is null. Please select an image.");
            return;
        }

        // A new recognizer is created for each image.
        TextRecognizer recognizer = createTextRecognizer();

        try {
            recognizer.process(InputImage.fromFilePath(this, imageUri))
                    .addOnSuccessListener(result -> {
                        String recognizedText = result.getText();
                        inputEditText.setText(recognizedText);
                        translateInput(); // auto translate
                    })
                    .addOnFailureListener(error -> Utils.showToast(this, "Failed to process image: " + error.getMessage()));
        } catch (IOException e) {
            e.printStackTrace();
            Utils.showToast(this, "Error reading image: " + e.getMessage());
        }
    }

    // Apply Preferences
    private void applyPreferences () {

        // Called once during initialize, after the views exist. The action buttons start hidden
        // until a result arrives.
        updateFlags();
        hideButtons();
        applyTextSize();
    }

    private void updateFlags () {

        // language 1 shows the Norwegian flag, and any other value shows the English flag.
        if (language == 1) {

            flagNoView.setVisibility(View.VISIBLE);
            flagEnView.setVisibility(View.INVISIBLE);

        } else {

            flagNoView.setVisibility(View.INVISIBLE);
            flagEnView.setVisibility(View.VISIBLE);

        }
    }

    private void initPrefs () {

        // set so volume rocker controls stream_music
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Must be read first in initialize, because findViews, the flag setup and intent handling
        // all depend on the language value.
        language = AppPrefs.getInstance(this).getLanguage();
        inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    private void syncOrShowPrompt() {

        // When the dictionary is enabled, the prompt is shown; otherwise the inactive state is
        // shown.
        if (AppPrefs.getInstance(this).isDictionaryEnabled()) {
            syncPrompt.showPrompt();
        } else {
            if (syncPrompt != null) syncPrompt.showInactive();
        }
    }

    private void applyTextSize () {

        // setTextSize with a float uses scaled pixels, so the saved number is applied as sp to
        // both fields.
        int textSize = AppPrefs.getInstance(this).getTextSize();

        inputEditText.setTextSize(textSize);
        outputText.setTextSize(textSize);
    }

    /**
     * Extras "text1" and "text2" carry an input and output pair to show without translating.
     * "text2" can hold the dictionary marker, in which case the list is rebuilt. The boolean
     * "text_size_changed" reapplies the text size. Null extras are ignored.
     */
    private void applyIntentExtras (Bundle extras) {

        if (extras == null) return;

        if (extras.containsKey("text1")) {

            inputEditText.setText(extras.getString("text1"));

            // clear previous translation if any before showing new one
            outputText.setText("");
            // A null or empty "text2" leaves the output empty, but the buttons are still shown
            // below.
            showOutput(extras.getString("text2"));

            // showOutput does not show the action buttons, so this call shows them.
            refreshButtons();
            // Writes the current language back to preferences and updates the flags to match.
            AppPrefs.getInstance(this).setLanguage(language);
            updateFlags();
        }

        // apply text size if changed
        if (extras.getBoolean("text_size_changed", false)) {

            applyTextSize();
        }
    }

    // Drawer
    private void setupDrawer() {
        // слушаем открытие/закрытие drawer для фона
        drawerLayout.addDrawerListener(drawerListener());
        // Each drawer item closes the drawer before running its action.
        setupDrawerItems();   // пункты меню
        // Also called each time the drawer opens, so a dictionary setting changed elsewhere shows
        // on the header.
        updateDrawerBackground();
    }

    /**
     * Only opening the drawer triggers an action; sliding, closing and state changes do nothing.
     */
    private DrawerLayout.DrawerListener drawerListener() {
        return new DrawerLayout.DrawerListener() {
            @Override public void onDrawerOpened(View drawerView) {
                updateDrawerBackground();
            }

            @Override public void onDrawerSlide(View drawerView, float slideOffset) {}
            @Override public void onDrawerClosed(View drawerView) {}
            @Override public void onDrawerStateChanged(int newState) {}
        };
    }

    private void setupDrawerItems() {
        CardView favItem = findViewById(R.id.menu_favorites);
        CardView historyItem = findViewById(R.id.menu_history);
        CardView syncItem = findViewById(R.id.menu_sync);
        CardView settingsItem = findViewById(R.id.menu_settings);
        CardView rateItem = findViewById(R.id.menu_rate);
        CardView shareItem = findViewById(R.id.menu_share);
        CardView adItem = findViewById(R.id.menu_ad);
        CardView urlItem = findViewById(R.id.menu_url);

        findViewById(R.id.drawer_item_extra);

        // Each action runs after closeDrawer, so any screen or dialog it opens appears with the
        // drawer already closing.
        favItem.setOnClickListener(v -> { closeDrawer(); openFavorites(); });
        historyItem.setOnClickListener(v -> { closeDrawer(); openHistory(); });
        syncItem.setOnClickListener(v -> { closeDrawer(); syncOrShowPrompt(); });
        settingsItem.setOnClickListener(v -> { closeDrawer(); openSettings(); });
        rateItem.setOnClickListener(v -> { closeDrawer(); showRateDialog(); });
        shareItem.setOnClickListener(v -> { closeDrawer(); shareApp(); });
        adItem.setOnClickListener(v -> { closeDrawer(); showInterstitialAd(); });
        urlItem.setOnClickListener(v -> { closeDrawer(); openUrl(); });

        // The sync item is made visible, and a SyncPrompt is created when its layout exists.
        setupSyncPrompt(syncItem);
    }

    private void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.START);
    }

    private void updateDrawerBackground() {
        // The header background depends on the dictionary setting. A missing header view is
        // skipped.
        View headerContainer = findViewById(R.id.drawer_header);
        if (headerContainer != null) {
            int bgRes = AppPrefs.getInstance(this).isDictionaryEnabled() ?
                    R.drawable.drawer_header_bg_on :
                    R.drawable.drawer_header_bg_off;
            headerContainer.setBackgroundResource(bgRes);
        }
    }

    private void setupSyncPrompt(CardView syncItem) {
        // The sync item is shown whether or not a prompt layout exists.
        syncItem.setVisibility(View.VISIBLE);

        LinearLayout prompt = findViewById(R.id.sync_prompt);
        if (prompt != null) {
            syncPrompt = new SyncPrompt(this, prompt);
        }
    }

    // Initialization
    private void initIntent() {
        // Checks three intent sources in order. Each one can set the input and start a
        // translation. A later source overwrites the input, and because translate cancels the
        // earlier job, the last source wins.
        handleIntent();
        handleExtras();
        handleTextProcess();
    }

    private void handleIntent() {

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only plain-text shares are handled; other actions and types are ignored.
        if (Intent.ACTION_SEND.equals(action) && "text/plain".equals(type)) {
            handleSendIntent(intent);
        }
    }

    private void handleSendIntent(Intent intent) {

        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

        // A share without text is ignored.
        if (sharedText != null) {
            inputEditText.setText(sharedText);
            translate();
        }
    }

    private void handleExtras() {

        // When the intent has no extras, this passes null and applyIntentExtras returns at once.
        applyIntentExtras(getIntent().getExtras());
    }

    private void handleTextProcess() {

        // EXTRA_PROCESS_TEXT exists from API 23, so it is only read on those versions.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {

            CharSequence selectedText = getIntent()
                    .getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);

            if (selectedText != null) {
                inputEditText.setText(selectedText.toString());
                translate();
            }
        }
    }

    /**
     * Click sources go to onClick. The TextWatcher swaps the clear and paste icons, and the key
     * listener handles Enter.
     */
    private void setupListeners() {

        // system listeners
            // copy text to clipboard
            copyOutputButton.setOnClickListener(this);
            // emptying input and output strings and dictionary too
            clearButton.setOnClickListener(this);
            // sharing text from main dialog
            shareButton.setOnClickListener(this);
            // voice text
            voiceButton.setOnClickListener(this);
            // changing language to NO
            langNoLayout.setOnClickListener(this);
            // changing language to EN
            langEnLayout.setOnClickListener(this);
            // speak inputText
            speakInputButton.setOnClickListener(this);
            // speak outputText
            speakOutputButton.setOnClickListener(this);
            // fullscreen
            fullscreenButton.setOnClickListener(this);
            // drawer menu button
            menuButton.setOnClickListener(this);

        // system listeners (bottom buttons)
            // add to favorites
            favoriteButton.setOnClickListener(this);
            // process image
            imageButton.setOnClickListener(this);
            // copy original text
            copyInputButton.setOnClickListener(this);

            inputEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {}
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                            int count) {

                    // Reads the whole field on every change. Empty input shows the paste icon,
                    // which matches what onClearClicked will do.
                    if (inputEditText.getText().toString().isEmpty()) {
                        clearButton.setImageResource(R.drawable.ic_paste);
                    } else {
                        clearButton.setImageResource(R.drawable.ic_clear);
                    }
                }
            });

            // pressing enter translates when enabled in preferences
            inputEditText.setOnKeyListener((v, keyCode, event) -> {

                // The preference is read on every key event, so the setting applies at once.
                // Returning false lets the field handle Enter normally, which inserts a newline.
                if (!AppPrefs.getInstance(this).isEnterTranslates())
                    return false;

                // When the setting is enabled, pressing Enter down is always consumed, even with
                // empty input, so no newline is added. The matching key-up event falls through and
                // returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_ENTER) {

                    if (!inputEditText.getText().toString().isEmpty())
                        translate();

                    return true;
                }

                return false;
            });
    }

    private void registerLaunchers() {

        speechLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Uses only the first recognition result. A cancelled recognition, missing
                    // data or empty text does nothing.
                    if (result.getResultCode() == RESULT_OK) {

                        Intent data = result.getData();

                        if (data != null) {
                            ArrayList<String> matches =
                                    data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                            if (matches != null && !matches.isEmpty()) {
                                String recognizedText = matches.get(0);
                                if (!recognizedText.isEmpty()) {
                                    inputEditText.setText(recognizedText);
                                    translate();
                                }
                            }
                        }
                    }
                }
        );

        cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Needs both RESULT_OK and the URI set by captureImage. A cancelled capture
                    // also shows the failure toast.
                    if (result.getResultCode() == RESULT_OK && imageUri != null) {
                        processImage();
                    } else {
                        Utils.showToast(this, "Failed to capture image");
                    }
                }
        );

        galleryLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled pick is silent. An OK result without a URI shows a toast.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null && data.getData() != null) {
                            // Replaces any URI left by an earlier capture or pick before
                            // recognition runs.
                            imageUri = data.getData();
                            processImage();
                        } else {
                            Utils.showToast(this, "Failed to select image");
                        }
                    }
                }
        );
    }

    /**
     * Must run before setupListeners and applyPreferences, which use the fields assigned here.
     */
    private void findViews() {

        // input and output
        inputEditText = findViewById(R.id.et_input);
        outputText  = findViewById(R.id.tv_output);
        dictRecyclerView = findViewById(R.id.rv_dictionary);
        outputScrollView = findViewById(R.id.sv_output);

        // progress and drawer
        progressBar = findViewById(R.id.progress_bar);
        drawerLayout = findViewById(R.id.drawer_layout);
        // action buttons
        copyOutputButton = findViewById(R.id.btn_copy_output);
        clearButton  = findViewById(R.id.btn_clear);
        shareButton = findViewById(R.id.btn_share);
        voiceButton = findViewById(R.id.btn_voice);
        speakInputButton = findViewById(R.id.btn_speak_input);
        speakOutputButton = findViewById(R.id.btn_speak_output);
        favoriteButton = findViewById(R.id.btn_add_to_fav);
        copyInputButton = findViewById(R.id.btn_copy_input);
        imageButton = findViewById(R.id.btn_image_recognizer);
        fullscreenButton = findViewById(R.id.btn_fullscreen);
        // language switchers
        langNoLayout = findViewById(R.id.layout_lang_no);
        langEnLayout = findViewById(R.id.layout_lang_en);
        TextView langNoTextView = findViewById(R.id.tv_lang_no);
        TextView langEnTextView = findViewById(R.id.tv_lang_en);
        flagNoView = findViewById(R.id.iv_flag_no);
        flagEnView = findViewById(R.id.iv_flag_en);
        // drawer menu
        menuButton = findViewById(R.id.btn_menu);

        // Sets a vertical layout for the dictionary list, which showDictionary fills.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        dictRecyclerView.setLayoutManager(layoutManager);

        // The progress bar stays hidden until clearAll shows it when a translation starts.
        progressBar.setVisibility(View.INVISIBLE);
        // The language labels are looked up by resource name at runtime.
        langNoTextView.setText(getStringByName("lang_no"));
        langEnTextView.setText(getStringByName("lang_en"));
    }

    // Initializing
    private void initialize() {
        // The steps depend on this order. The language is loaded before views, listeners need the
        // views, and components add the translator and launchers. Preferences are applied to the
        // views before intents may translate, and screen setup comes last.
        initPrefs();
        findViews();
        setupListeners();
        initComponent();
        applyPreferences();
        initIntent();
        setupScreen();
    }

    private String getStringByName(String resName) {
        final String packageName = getPackageName();
        // getIdentifier returns 0 for an unknown name, and getString then throws
        // Resources.NotFoundException.
        final int resId = getResources().getIdentifier(resName, "string", packageName);
        return this.getString(resId);
    }

    private void setupScreen() {

        // A Tracker is constructed with this activity, and no reference to it is kept.
        new Tracker(this);

        if (AppPrefs.getInstance(this).isShowKeyboard()) {

            // When the preference is set, focus and the keyboard are applied 200 ms later on the
            // main looper, not at once.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                inputEditText.requestFocus();
                Utils.showKeyboard(this, inputEditText);
            }, 200);
        }

        refreshImageButton();
        setupBackHandler();
        setupDrawer();

        // Clipboard auto-paste runs 300 ms after setup. If the clipboard is not empty, it replaces
        // input set by intent handling.
        if (AppPrefs.getInstance(this).isAutoPasteEnabled()) {

            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> pasteAndTranslateDelayed(), 300
            );
        }
    }

    /**
     * Back closes an open drawer first and finishes the activity otherwise. The callback is tied
     * to this activity's lifecycle through the dispatcher.
     */
    private void setupBackHandler() {
        // Callback для кнопки/жеста "Назад"
        OnBackPressedCallback onBackPressedCallback =
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        if (drawerLayout.isDrawerOpen(Gravity.START)) {
                            drawerLayout.closeDrawer(Gravity.START);
                        } else {
                            finish();
                        }
                    }
                };

        // Регистрируем в OnBackPressedDispatcher
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

}
