/*
 * Binds a caller-owned list of dictionary entries to rows inflated from item_dictionary, reading
 * the list by position. Each bind sets the row's text and shows or hides its speak button from a
 * flag fixed at construction. A tap passes the entry to a single SpeechPlayer, which the adapter
 * creates on the first tap and reuses afterwards. Only speech errors reach the user, as a toast.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import helpers.SpeechPlayer;
import helpers.Utils;
import model.DictEntry;
import base.suvorov.com.translator.R;

/** A row per dictionary entry; its speak button, shown when speech is supported, speaks the row. */
public class DictionaryAdapter extends RecyclerView.Adapter<DictionaryAdapter.Row> {

    private final List<DictEntry> entries;
    private final boolean speechSupported;
    private final Context context;
    /**
     * Null until the first speak tap, so a list that is never spoken creates no TextToSpeech
     * engine.
     */
    private SpeechPlayer speechPlayer;

    public DictionaryAdapter(List<DictEntry> entries, boolean speechSupported, Context context) {
        this.entries = entries;
        this.speechSupported = speechSupported;
        this.context = context;
    }

    static class Row extends RecyclerView.ViewHolder {
        final TextView text;
        final View speak;

        Row(View view) {
            super(view);
            text = view.findViewById(R.id.tv_entry);
            speak = view.findViewById(R.id.btn_speak_entry);
        }
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(context).inflate(R.layout.item_dictionary, parent, false));
    }

    @Override
    public void onBindViewHolder(Row row, int position) {
        DictEntry entry = entries.get(position);
        row.text.setText(entry.text);
        // Set on every bind, not only on creation, because a recycled row keeps whatever
        // visibility it last had.
        row.speak.setVisibility(speechSupported ? View.VISIBLE : View.GONE);
        // A fresh listener per bind captures this position's entry, so a recycled row never speaks
        // the entry it showed before.
        row.speak.setOnClickListener(v -> speak(entry));
    }

    private void speak(DictEntry entry) {
        if (speechPlayer == null) speechPlayer = new SpeechPlayer(context);
        speechPlayer.speak(entry.text, entry.isoLang, new SpeechPlayer.SpeechCallback() {
            @Override public void onStart() {}
            @Override public void onDone() {}
            @Override public void onError(Exception e) {
                Utils.showToast(context, "TTS error: " + e.getMessage());
            }
        });
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }
}
