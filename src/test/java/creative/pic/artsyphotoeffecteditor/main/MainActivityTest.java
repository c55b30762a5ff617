/*
 * Robolectric test of the launch path. It checks that the package's launch intent names
 * MainActivity, that btn_pick asks for any image, and that a cancelled result starts nothing. It
 * then checks that an OK result pointing at a real PNG opens WorkActivity. The editor is built
 * from that same intent through EditorTest.openEditor, so it reads the bitmap that MainActivity
 * decoded. The test finally checks the photo's size, the square working area, the shape tiles and
 * the first shape's selection.
 */
package creative.pic.artsyphotoeffecteditor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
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
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: the launcher screen asks for a photo and opens the editor with it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pickedPhotoOpensTheEditorAndCancelStaysPut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowActivity shadow = shadowOf(main);

        main.findViewById(R.id.btn_pick).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A cancel arrives with null data, which is harmless because onActivityResult reads data
        // only after RESULT_OK.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        // A 40 by 30 PNG in the cache folder gives a real file URI that the content resolver can
        // open, and a size unlike EditorTest's 400 by 300.
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main.findViewById(R.id.btn_pick).performClick();
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        Intent opened = shadow.getNextStartedActivity();
        assertEquals(WorkActivity.class.getName(), opened.getComponent().getClassName());

        WorkActivity editor = EditorTest.openEditor(opened);
        Bitmap shown = ((BitmapDrawable) editor.image.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
        // The working area is square.
        assertEquals(editor.lay_main.getWidth(), editor.lay_main.getHeight());
        // All 46 shape tiles show the very same bitmap object as the main image, not copies of it.
        for (int n = 1; n <= 46; n++) {
            ImageView tile = (ImageView) editor.findViewById(editor.getResources().getIdentifier("imgg" + n, "id", editor.getPackageName()));
            assertSame(shown, ((BitmapDrawable) tile.getDrawable()).getBitmap());
        }
        // Shape 1 is the default overlay, and tile 1 is the one selected.
        assertEquals(R.drawable.shaped_1, shadowOf(editor.imgUpper.getDrawable()).getCreatedFromResId());
        assertEquals(editor.getColor(R.color.select), EditorTest.tileColor(editor, R.id.imgLay1));
    }
}
