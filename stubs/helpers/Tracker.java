// Stand-in for the analytics service: logs that the screen was opened, sends nothing.
package helpers;

import android.app.Activity;
import android.util.Log;

public class Tracker {

    public Tracker(Activity activity) {
        Log.i("Tracker", "screen opened: " + activity.getClass().getSimpleName());
    }
}
