/*
 * Keeps two tables with identical columns in one SQLite database, one for history and one for
 * favorites; each row holds a text and a language for both input and output. Rows are written by
 * the shared insert helper and come back in reverse _id order. Favorites are matched on input and
 * output text only, ignoring the languages. One instance per application context is shared by all
 * callers.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import model.HistoryItem;
import model.LangText;

/** The translations made (history) and the pairs the user keeps (favorites). */
public class FavoritesDb extends SQLiteOpenHelper {

    private static FavoritesDb instance;
    private final Context app;

    private FavoritesDb(Context app) {
        super(app, "translator.db", null, 1);
        this.app = app;
    }

    /** A new instance only when the application itself is new. */
    public static synchronized FavoritesDb getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different Application object closes the helper held for the old one before a new one
        // is made.
        if (instance == null || instance.app != app) {
            if (instance != null) instance.close();
            instance = new FavoritesDb(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[] { "history", "favorites" }) {
            // AUTOINCREMENT keeps _id increasing, which the newest-first order of getItems relies
            // on.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " input TEXT, input_lang TEXT, output TEXT, output_lang TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * History keeps duplicates: the same translation made twice gives two rows.
     */
    public void addHistory(HistoryItem item) {
        insert("history", item);
    }

    /** Adds the pair and answers true, or removes it when it is there and answers false. */
    public boolean toggleFavorite(HistoryItem item) {
        // The check ignores languages, so the same texts under other languages count as one
        // favorite, and the delete removes every matching row at once.
        if (isFavorite(item.input.text, item.output.text)) {
            getWritableDatabase().delete("favorites", "input = ? AND output = ?",
                    new String[] { item.input.text, item.output.text });
            return false;
        }
        insert("favorites", item);
        return true;
    }

    public boolean isFavorite(String input, String output) {
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT 1 FROM favorites WHERE input = ? AND output = ?", new String[] { input, output })) {
            // True when at least one row matches.
            return c.moveToFirst();
        }
    }

    /** The history or the favorites, newest first. */
    public List<HistoryItem> getItems(boolean history) {
        List<HistoryItem> items = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(history ? "history" : "favorites",
                new String[] { "input", "input_lang", "output", "output_lang" }, null, null, null, null, "_id DESC")) {
            // Column indices follow the projection order above: input, input_lang, output,
            // output_lang.
            while (c.moveToNext()) {
                items.add(new HistoryItem(new LangText(c.getString(0), c.getString(1)),
                        new LangText(c.getString(2), c.getString(3))));
            }
        }
        return items;
    }

    private void insert(String table, HistoryItem item) {
        ContentValues values = new ContentValues();
        values.put("input", item.input.text);
        values.put("input_lang", item.input.lang);
        values.put("output", item.output.text);
        values.put("output_lang", item.output.lang);
        getWritableDatabase().insert(table, null, values);
    }
}
