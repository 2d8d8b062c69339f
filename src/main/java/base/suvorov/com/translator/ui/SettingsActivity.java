/*
 * Builds a vertical settings form in code: four switches for the boolean preferences, plus a seek
 * bar and a label for the text size. Each control starts from AppPrefs' current value, or its
 * default when unset. Each change is written straight to the same SharedPreferences file with
 * apply, so AppPrefs sees it on its next read without a separate save step.
 */
package base.suvorov.com.translator.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import helpers.AppPrefs;
import base.suvorov.com.translator.R;

/** Sets the preferences that AppPrefs reads, on its keys; each view's tag is its key. */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Seek bar progress 0 maps to this size; with the max of 24, the range is 12 to 36 sp.
     */
    private static final int MIN_TEXT_SIZE = 12;

    private SharedPreferences prefs;
    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings);
        prefs = getSharedPreferences(AppPrefs.FILE, MODE_PRIVATE);
        AppPrefs current = AppPrefs.getInstance(this);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);

        addSwitch(R.string.dictionary, AppPrefs.DICTIONARY, current.isDictionaryEnabled());
        addSwitch(R.string.enter_translates, AppPrefs.ENTER_TRANSLATES, current.isEnterTranslates());
        addSwitch(R.string.show_keyboard, AppPrefs.SHOW_KEYBOARD, current.isShowKeyboard());
        addSwitch(R.string.auto_paste, AppPrefs.AUTO_PASTE, current.isAutoPasteEnabled());

        TextView label = new TextView(this);
        SeekBar size = new SeekBar(this);
        size.setTag(AppPrefs.TEXT_SIZE);
        size.setMax(24);
        // The inverse of the mapping in the listener: the default 18 sp gives progress 6.
        size.setProgress(current.getTextSize() - MIN_TEXT_SIZE);
        // Shows the stored size before any move, so the label is right when the screen opens.
        showSize(label);
        size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Example: progress 10 stores 22. The label then reads it back through AppPrefs,
                // which reads the same file that apply has already updated in memory.
                prefs.edit().putInt(AppPrefs.TEXT_SIZE, MIN_TEXT_SIZE + progress).apply();
                showSize(label);
            }

            @Override public void onStartTrackingTouch(SeekBar bar) {}
            @Override public void onStopTrackingTouch(SeekBar bar) {}
        });
        layout.addView(label);
        layout.addView(size);
        setContentView(layout);
    }

    private void showSize(TextView label) {
        label.setText(getString(R.string.text_size) + ": " + AppPrefs.getInstance(this).getTextSize() + " sp");
    }

    /**
     * Adds one switch bound to one boolean key. setChecked runs before the listener is attached,
     * so the initial value is not written back.
     */
    private void addSwitch(int text, String key, boolean on) {
        Switch view = new Switch(this);
        view.setText(text);
        view.setTag(key);
        view.setChecked(on);
        view.setOnCheckedChangeListener((button, checked) -> prefs.edit().putBoolean(key, checked).apply());
        view.setPadding(0, 24, 0, 24);
        layout.addView(view);
    }
}
