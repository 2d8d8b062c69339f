/*
 * Wraps one SharedPreferences file with typed getters and setters. Each getter reads the file on
 * every call and supplies its own default, so no value needs initialising. Setters use apply, so a
 * later read through any instance sees the new value at once. The sync flags use literal keys here
 * rather than public constants.
 */
package helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, one instance over one SharedPreferences file. SettingsActivity
 * writes the same keys.
 */
public class AppPrefs {

    public static final String FILE = "translator_prefs";
    public static final String LANGUAGE = "language";
    public static final String DICTIONARY = "dictionary";
    public static final String ENTER_TRANSLATES = "enter_translates";
    public static final String SHOW_KEYBOARD = "show_keyboard";
    public static final String AUTO_PASTE = "auto_paste";
    public static final String TEXT_SIZE = "text_size";

    private static AppPrefs instance;
    private final Context app;
    private final SharedPreferences prefs;

    private AppPrefs(Context app) {
        this.app = app;
        prefs = app.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** A new instance only when the application itself is new. */
    public static synchronized AppPrefs getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The comparison is by identity: a different Application object gets a fresh wrapper over
        // its own preferences.
        if (instance == null || instance.app != app) instance = new AppPrefs(app);
        return instance;
    }

    /**
     * Returns 0 when never set, which Utils.getOppositeLanguage maps to 1.
     */
    public int getLanguage() { return prefs.getInt(LANGUAGE, 0); }

    public void setLanguage(int language) { prefs.edit().putInt(LANGUAGE, language).apply(); }

    public boolean isDictionaryEnabled() { return prefs.getBoolean(DICTIONARY, true); }

    public boolean isEnterTranslates() { return prefs.getBoolean(ENTER_TRANSLATES, true); }

    public boolean isShowKeyboard() { return prefs.getBoolean(SHOW_KEYBOARD, false); }

    public boolean isAutoPasteEnabled() { return prefs.getBoolean(AUTO_PASTE, false); }

    /** In sp. */
    public int getTextSize() { return prefs.getInt(TEXT_SIZE, 18); }

    public boolean isSyncPromptShown() { return prefs.getBoolean("sync_prompt_shown", false); }

    public void setSyncPromptShown(boolean shown) { prefs.edit().putBoolean("sync_prompt_shown", shown).apply(); }

    public void setSyncCompleted(boolean completed) { prefs.edit().putBoolean("sync_completed", completed).apply(); }
}
