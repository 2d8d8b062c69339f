/*
 * An immutable holder of a row's text and its language code, which SpeechPlayer turns into a
 * Locale.
 */
package model;

/** One dictionary row and the language it is spoken in. */
public class DictEntry {

    public final String text;
    public final String isoLang;

    public DictEntry(String text, String isoLang) {
        this.text = text;
        this.isoLang = isoLang;
    }
}
