/*
 * Robolectric tests of saving from WorkActivity. They cover where the written PNG goes, its name,
 * size and corner logo, the gallery insert and the toast. They also cover the logo-free save when
 * ads are off, the refusal to save a locked shape, and two storage failures. The tests share the
 * save helper, which taps btn_done and polls the saving dialog because the write finishes off the
 * main thread. Each poll idles the main looper so that the dialog's dismissal can be delivered.
 */
package creative.pic.artsyphotoeffecteditor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import creative.pic.artsyphotoeffecteditor.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Saving: btn_done writes the square area as a PNG, adds it to the gallery and opens the share
 * screen, unless the selected shape is locked.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    /**
     * Taps btn_done, waits (at most ten seconds) for the saving dialog to close and returns the
     * screen that the save opened, if any.
     */
    static Intent save(WorkActivity editor) throws InterruptedException {
        editor.findViewById(R.id.btn_done).performClick();
        Dialog saving = ShadowDialog.getLatestDialog();
        // 200 polls of 50 ms make the ten-second ceiling; the loop ends early as soon as the
        // dialog closes.
        for (int i = 0; i < 200 && saving.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails instead of going on if the save never finished within the limit.
        assertFalse(saving.isShowing());
        // Null when the save opened no screen.
        return shadowOf(editor).getNextStartedActivity();
    }

    @Test
    public void doneWritesThePngWithLogoAndOpensTheShareScreen() throws Exception {
        WorkActivity editor = EditorTest.openEditor();
        Intent share = save(editor);
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        // The share intent also carries "work" as its view extra.
        assertEquals("work", share.getStringExtra("view"));
        String path = share.getStringExtra("uri");
        File dir = new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name));
        assertEquals(dir.getPath(), new File(path).getParent());
        // The file is named Photo_ followed by digits and .png, inside a folder named after the
        // app under external storage.
        assertTrue(new File(path).getName().matches("Photo_\\d+\\.png"));
        assertEquals(editor.getString(R.string.saved) + " " + path, ShadowToast.getTextOfLatestToast());

        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved image's side equals the square lay_main's width.
        int side = editor.lay_main.getWidth();
        assertEquals(side, saved.getWidth());
        assertEquals(side, saved.getHeight());
        // The logo sits in the bottom right corner; the rest is the capture.
        Bitmap capture = WorkActivity.withoutWatermark;
        // The top left pixel matches the capture, while the bottom right one differs because the
        // logo covers it.
        assertEquals(capture.getPixel(0, 0), saved.getPixel(0, 0));
        assertNotEquals(capture.getPixel(side - 1, side - 1), saved.getPixel(side - 1, side - 1));

        // The first insert into the content resolver registers the file's path and PNG type for
        // the gallery.
        ContentValues row = shadowOf(editor.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(path, row.getAsString(MediaStore.Images.Media.DATA));
        assertEquals("image/png", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
    }

    @Test
    public void noLogoWhenAdsAreDisabledAndNothingSavedForALockedShape() throws Exception {
        EditorTest.setAdsDisabled(true);
        WorkActivity editor = EditorTest.openEditor();
        Bitmap saved = BitmapFactory.decodeFile(save(editor).getStringExtra("uri"));
        // With ads disabled, the saved file matches the capture pixel for pixel.
        assertTrue(saved.sameAs(WorkActivity.withoutWatermark));

        EditorTest.setAdsDisabled(false);
        WorkActivity locked = EditorTest.openEditor();
        // Cleared so that a dialog left from the first editor can't be mistaken for one from the
        // locked save.
        ShadowDialog.reset();
        locked.findViewById(R.id.img7).performClick();
        locked.findViewById(R.id.btn_done).performClick();
        // On a locked tile, btn_done does nothing: no saving dialog is shown and no screen is
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(locked.shapeUnlocked);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(locked).getNextStartedActivity());
    }

    @Test
    public void aFailedSaveClosesTheDialogWithItsErrorAndOpensNothing() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // The storage folder must exist so that a plain file can be created inside it.
        storage.mkdirs();
        // No folder can be made under a plain file.
        File plain = new File(storage, "plain");
        plain.createNewFile();
        ShadowEnvironment.setExternalStorageDirectory(plain.toPath());
        // The failed save starts no screen and shows the folder error as a toast.
        assertNull(save(EditorTest.openEditor()));
        assertEquals("Can't create directory to save image.", ShadowToast.getTextOfLatestToast());

        // A plain file where the folder goes: it exists, but no picture can be written in it.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        WorkActivity editor = EditorTest.openEditor();
        new File(storage, editor.getString(R.string.app_name)).createNewFile();
        assertNull(save(editor));
        // The write error gets its own toast, and still no screen is opened.
        assertEquals("Can't save image.", ShadowToast.getTextOfLatestToast());
    }
}
