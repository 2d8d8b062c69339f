/*
 * Launches the app, optionally with shared text, and writes out what it shows instead of asserting
 * anything. The text comes from the "text" system property. When it is given, the launcher intent
 * becomes a text/plain send and the run waits until the output is filled. The window is then laid
 * out and drawn at 1080 by 1920 into a bitmap saved as a PNG. The input, the output and any
 * visible dictionary rows are printed.
 */
package base.suvorov.com.translator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host (README): the stand-in server, then the app from its
 * launcher intent, with -Dtext handed in as a plain-text share. Prints the screen's texts and saves
 * it to target/screen.png. Plain test runs leave it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        String text = System.getProperty("text", "");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (!text.isEmpty()) intent.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        launch(intent);
        if (!text.isEmpty()) waitFor(() -> !text(R.id.tv_output).isEmpty());

        View screen = activity.getWindow().getDecorView();
        layOut(screen, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream creates no directories, so target must already exist or this throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Input:  " + text(R.id.et_input) + "\nOutput: " + text(R.id.tv_output));
        ViewGroup rows = view(R.id.rv_dictionary);
        // isShown is checked on every pass, so a hidden dictionary list prints no rows.
        for (int i = 0; rows.isShown() && i < rows.getChildCount(); i++) {
            System.out.println("Row:    " + ((android.widget.TextView) rows.getChildAt(i).findViewById(R.id.tv_entry)).getText());
        }
        System.out.println("Screen: target/screen.png");
    }
}
