/*
 * Reads the chosen list once from FavoritesDb and shows it in a two-line ListView, with the input
 * above and the translation below. Tapping a row sends both texts to MainActivity as the extras
 * text1 and text2 and closes this screen.
 */
package base.suvorov.com.translator.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import db.FavoritesDb;
import helpers.Translator;
import model.HistoryItem;
import base.suvorov.com.translator.R;

/**
 * The history ("isHistory" true) or the favorites, newest first. A tapped row opens on the main
 * screen, which replaces the one that was open.
 */
public class HistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra defaults to true, so an intent without it shows the history.
        boolean history = getIntent().getBooleanExtra("isHistory", true);
        setTitle(history ? R.string.history : R.string.favorites);

        List<HistoryItem> items = FavoritesDb.getInstance(this).getItems(history);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<HistoryItem>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // The second line shows only the plain translation: splitting on DICT_MARKER keeps
                // the part before it, and a translation without dictionary rows comes back whole
                // as element 0.
                HistoryItem item = items.get(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item.input.text);
                ((TextView) row.findViewById(android.R.id.text2))
                        .setText(item.output.text.split(Translator.DICT_MARKER)[0]);
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            HistoryItem item = items.get(position);
            // Unlike the row, the extra carries the full output, dictionary rows included.
            startActivity(new Intent(this, MainActivity.class)
                    .putExtra("text1", item.input.text)
                    .putExtra("text2", item.output.text)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            // Finishing here keeps this list off the back stack after the jump.
            finish();
        });
        setContentView(list);
    }
}
