// Stand-in for the interstitial ad service: a plain placeholder dialog with a word and a close button.
package helpers;

import android.app.Activity;
import android.app.AlertDialog;

public class InterstitialAd {

    private final Activity activity;
    private int translations;

    public InterstitialAd(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        translations = 0;
        new AlertDialog.Builder(activity).setMessage("Ad").setPositiveButton("Close", null).show();
    }

    public void onTranslationDone() { translations++; }

    /** Shows the ad only after every third translation since the last one shown. */
    public void showIfReady() {
        if (translations >= 3 && !activity.isFinishing()) show();
    }

    /** A real interstitial reloads here. */
    public void onResume() {}
}
