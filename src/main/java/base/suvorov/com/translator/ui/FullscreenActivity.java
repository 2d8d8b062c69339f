/*
 * Builds its view in code: one selectable TextView holding the intent's text extra, at 32 sp with
 * 48-pixel padding, inside a ScrollView so that text longer than the screen can scroll.
 */
package base.suvorov.com.translator.ui;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** Shows the "text" extra alone, large and scrollable. */
public class FullscreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("text"));
        text.setTextSize(32);
        text.setPadding(48, 48, 48, 48);
        text.setTextIsSelectable(true);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
