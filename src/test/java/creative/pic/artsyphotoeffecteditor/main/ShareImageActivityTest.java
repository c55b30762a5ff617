/*
 * Writes a blank 20×10 PNG into the app cache and opens ShareImageActivity on it through the
 * "view" and "uri" extras. It checks that the image view shows a bitmap of that size, then clicks
 * share and checks the intent the screen starts. Robolectric records started activities instead of
 * launching them, so the test reads the chooser back and unwraps the ACTION_SEND inside it.
 */
package creative.pic.artsyphotoeffecteditor.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import creative.pic.artsyphotoeffecteditor.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The share screen shows the saved PNG and shares it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {

    @Test
    public void showsTheSavedPngAndSharesIt() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Photo_1.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Width and height differ so that a swapped decode would fail the size checks below.
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareImageActivity.class)
                .putExtra("view", "work").putExtra("uri", png.getPath());
        // setup() runs create, start and resume, so the views and the loaded bitmap exist before
        // they are read.
        ShareImageActivity screen = Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.share_image)).getDrawable()).getBitmap();
        assertEquals(20, shown.getWidth());
        assertEquals(10, shown.getHeight());

        screen.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The stream is expected as a file Uri built from the same path that was passed in.
        assertEquals(Uri.fromFile(png), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
