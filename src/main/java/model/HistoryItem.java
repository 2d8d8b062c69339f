/*
 * An immutable pair of LangText values, matching one row of either FavoritesDb table.
 */
package model;

/** The input and the output of one translation. */
public class HistoryItem {

    public final LangText input;
    public final LangText output;

    public HistoryItem(LangText input, LangText output) {
        this.input = input;
        this.output = output;
    }
}
