/*
 * Immutable; its fields map to a text column and a language column in FavoritesDb.
 */
package model;

/** A text and its language. */
public class LangText {

    public final String text;
    public final String lang;

    public LangText(String text, String lang) {
        this.text = text;
        this.lang = lang;
    }
}
