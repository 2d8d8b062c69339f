// Stand-in for the banner ad service: a plain placeholder banner with a word, no network.
package ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdManager {

    private final FrameLayout container;
    private final TextView banner;

    public AdManager(Activity activity, FrameLayout container) {
        this.container = container;
        banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.rgb(255, 236, 179));
        banner.setTextColor(Color.BLACK);
        banner.setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
        container.addView(banner);
    }

    public void pause() { banner.setVisibility(View.INVISIBLE); }

    public void resume() { banner.setVisibility(View.VISIBLE); }

    /** A banner reloads when a new translation starts. */
    public void onTranslationStart() { banner.invalidate(); }

    public void destroy() { container.removeView(banner); }
}
