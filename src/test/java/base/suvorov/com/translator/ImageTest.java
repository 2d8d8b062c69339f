/*
 * Checks that text recognised in a gallery picture is translated, and that a denied permission, a
 * cancelled capture and an empty gallery answer each give their own toast. The image dialog offers
 * camera at item 0 and gallery at item 1. After a choice, the test answers the request the app
 * made with a chosen result code and data. The recogniser client and the image loader are mocked
 * statically only inside a try-with-resources block, so they return to normal once that block
 * closes.
 */
package base.suvorov.com.translator;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.robolectric.shadows.ShadowToast;

import helpers.AppPrefs;

/**
 * Text from an image. ML Kit's recogniser and image loading run only on a device, so these tests
 * replace them; the app's calls to the library stay as they are.
 */
public class ImageTest extends AppTest {

    /** Taps the image button and chooses camera (0) or gallery (1); answers the request it makes. */
    private Intent choose(int item) {
        click(R.id.btn_image_recognizer);
        shadowOf(dialog()).clickOnItem(item);
        idle(300);
        // Returns the intent of the next activity started for a result. If the choice started
        // nothing, this is null and reading .intent throws.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void galleryPictureTextIsTranslated() throws Exception {
        setPref(AppPrefs.DICTIONARY, false);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        InputImage image = mock(InputImage.class);
        Text text = mock(Text.class);
        when(text.getText()).thenReturn("hund");
        TextRecognizer recognizer = mock(TextRecognizer.class);
        // The recogniser answers only for this exact image mock. The static fromFilePath mock
        // returns that mock only for the picked Uri, so the two mocks must line up.
        when(recognizer.process(image)).thenReturn(Tasks.forResult(text));
        try (MockedStatic<TextRecognition> recognition = mockStatic(TextRecognition.class);
             MockedStatic<InputImage> images = mockStatic(InputImage.class)) {
            // any() accepts whatever context the app passes. Only the Uri has to match.
            images.when(() -> InputImage.fromFilePath(any(), eq(picture))).thenReturn(image);
            recognition.when(() -> TextRecognition.getClient(any(TextRecognizerOptionsInterface.class))).thenReturn(recognizer);
            launch(null);
            Intent pick = choose(1);
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // The gallery answer carries the picture Uri as its data, and this is what
            // fromFilePath is matched against.
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
            // The output is waited for instead of being read at once. The input then holds the
            // recognised text.
            waitFor(() -> text(R.id.tv_output).equals("dog"));
            assertEquals("hund", text(R.id.et_input));
        }
    }

    @Test
    public void deniedCancelledAndEmptyAnswersShowTheirToasts() throws Exception {
        launch(null);
        click(R.id.btn_image_recognizer);
        // The camera item is chosen without the camera permission granted, so a permission request
        // is expected instead of a capture intent.
        shadowOf(dialog()).clickOnItem(0);
        idle(300);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        // The denial is delivered by calling the callback directly, with a denied result for each
        // entry.
        activity.onRequestPermissionsResult(100, asked,
                new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
        assertEquals(app.getString(R.string.camera_permission_denied), ShadowToast.getTextOfLatestToast());

        // With the permission granted, the same camera choice goes straight to a capture request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent capture = choose(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A cancelled capture with no data gives the capture failure toast.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals("Failed to capture image", ShadowToast.getTextOfLatestToast());

        // An OK gallery answer whose intent carries no data Uri still counts as a failure.
        shadowOf(activity).receiveResult(choose(1), Activity.RESULT_OK, new Intent());
        assertEquals("Failed to select image", ShadowToast.getTextOfLatestToast());
    }
}
