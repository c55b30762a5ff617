/*
 * Robolectric tests that drive WorkActivity through its views: effect thumbnails and filters, the
 * shape grid and its lock rules, the colour dialog, touch gestures, the back button and the unlock
 * broadcast. Each test opens the editor through openEditor, which sets MainActivity.bitmap to a
 * 400 by 300 blue photo, runs AsyncTasks inline and drains the main looper, so setup work is
 * finished before any assertion runs. The helpers read preferences, the interstitial field and
 * view backgrounds, letting the tests check ad and lock state from outside.
 */
package creative.pic.artsyphotoeffecteditor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import creative.pic.artsyphotoeffecteditor.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The editor's jobs, driven through its views as the app starts it: MainActivity.bitmap set,
 * then WorkActivity built. The thumbnail loader runs at once, so effects never race it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * A solid 400 by 300 photo gives known dimensions, which the filter test checks on every
     * result it shows.
     */
    static WorkActivity openEditor() {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        MainActivity.bitmap = photo;
        return openEditor(new Intent(RuntimeEnvironment.getApplication(), WorkActivity.class));
    }

    /**
     * Builds WorkActivity from the intent that started it, with MainActivity.bitmap already set.
     */
    static WorkActivity openEditor(Intent intent) {
        // Runs queued AsyncTask work on the calling thread, so the thumbnail loader finishes
        // during setup; this stays in force until a later override replaces it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WorkActivity editor = Robolectric.buildActivity(WorkActivity.class, intent).setup().get();
        // Idling the main looper delivers work posted during setup, such as the loader's results,
        // before the editor is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /**
     * commit writes the value synchronously, so the editor sees it on the very next read.
     */
    static void setAdsDisabled(boolean disabled) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isAdsDisabled", disabled).commit();
    }

    static Object shownAd(WorkActivity editor) {
        // Reads the private interstitial field by reflection; tests compare the object before and
        // after a tap to tell whether a new ad was loaded.
        return ReflectionHelpers.getField(editor, "mInterstitialAd");
    }

    private static View lock(WorkActivity editor, int n) {
        // The lock views are numbered, so each is looked up by its resource name.
        return editor.findViewById(editor.getResources().getIdentifier("lock" + n, "id", editor.getPackageName()));
    }

    static int tileColor(WorkActivity editor, int layId) {
        // Selection shows as a plain colour background on the tile's layout, so this cast fails if
        // that background becomes another drawable type.
        return ((ColorDrawable) editor.findViewById(layId).getBackground()).getColor();
    }

    @Test
    public void thumbnailsArriveBorderedOnEveryEffectButton() {
        WorkActivity editor = openEditor();
        for (View button : new View[]{editor.eCancel1, editor.e1, editor.e2, editor.e3, editor.e4, editor.e5,
                editor.e6, editor.e7, editor.e8, editor.e9, editor.e10, editor.e11, editor.e12, editor.e13,
                editor.e14, editor.e15, editor.e16, editor.e17, editor.e18, editor.e19, editor.e20, editor.e21,
                editor.e22, editor.e23, editor.e24, editor.e25}) {
            Bitmap thumb = ((BitmapDrawable) button.getBackground()).getBitmap();
            // Every button, the reset button included, carries a 206 by 206 thumbnail, whatever
            // the photo's own 400 by 300 size.
            assertEquals(206, thumb.getWidth());
            assertEquals(206, thumb.getHeight());
        }
    }

    @Test
    public void eachEffectButtonAppliesItsFilterAndResetShowsTheSource() {
        WorkActivity editor = openEditor();
        int[] buttons = {R.id.e1, R.id.e2, R.id.e3, R.id.e4, R.id.e5, R.id.e6, R.id.e7, R.id.e8, R.id.e9,
                R.id.e10, R.id.e11, R.id.e12, R.id.e13, R.id.e14, R.id.e15, R.id.e16, R.id.e17, R.id.e18,
                R.id.e19, R.id.e20, R.id.e21, R.id.e22, R.id.e23, R.id.e24, R.id.e25};
        Class<?>[] filters = {GPUImageSepiaFilter.class, GPUImageHueFilter.class, GPUImagePixelationFilter.class,
                GPUImageGrayscaleFilter.class, GPUImageGammaFilter.class, GPUImagePosterizeFilter.class,
                GPUImageEmbossFilter.class, GPUImageHighlightShadowFilter.class, GPUImageRGBFilter.class,
                GPUImageMonochromeFilter.class, GPUImageWhiteBalanceFilter.class, GPUImageVignetteFilter.class,
                GPUImageToneCurveFilter.class, GPUImageLookupFilter.class, GPUImageGaussianBlurFilter.class,
                GPUImageDilationFilter.class, GPUImageKuwaharaFilter.class, GPUImageRGBDilationFilter.class,
                GPUImageToonFilter.class, GPUImageBulgeDistortionFilter.class, GPUImageExposureFilter.class,
                GPUImageSwirlFilter.class, GPUImageFalseColorFilter.class, GPUImageColorBalanceFilter.class,
                GPUImageLevelsFilter.class};
        for (int i = 0; i < buttons.length; i++) {
            // Captured before the tap, so the ad check below compares against this effect's own
            // click.
            Object ad = shownAd(editor);
            editor.findViewById(buttons[i]).performClick();
            // mFilter is the library's private current filter; checking its class ties each button
            // to one FilterType, in enum order.
            assertSame(filters[i], ReflectionHelpers.getField(editor.gpuimage, "mFilter").getClass());
            Bitmap shown = ((BitmapDrawable) editor.image.getDrawable()).getBitmap();
            // The preview shows a new filtered bitmap at the photo's size, never the source bitmap
            // itself.
            assertNotSame(editor.bitmap, shown);
            assertEquals(400, shown.getWidth());
            assertEquals(300, shown.getHeight());
            // Every fourth effect from e1 waits for the interstitial; a closed ad is replaced.
            assertEquals(i % 4 == 0, ad != shownAd(editor));
        }
        // The reset button puts back the very same source bitmap object, not a filtered copy.
        editor.eCancel1.performClick();
        assertSame(editor.bitmap, ((BitmapDrawable) editor.image.getDrawable()).getBitmap());

        // A tap while thumbnails are still pending: the loader's filters stay off the preview's engine.
        List<Runnable> pending = new ArrayList<>();
        // Queuing tasks instead of running them keeps the loader pending, so the tap on e2 lands
        // first and the loader's work runs afterwards.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        editor.new ThumbnailLoader().execute();
        editor.e2.performClick();
        // Runs the loader's queued background work; the preview's filter must still be the hue
        // filter that e2 set.
        pending.get(0).run();
        assertSame(GPUImageHueFilter.class, ReflectionHelpers.getField(editor.gpuimage, "mFilter").getClass());
    }

    @Test
    public void shapesSelectAndLockByTheirRules() {
        WorkActivity editor = openEditor();
        // Shape tile 1 is selected when the editor opens.
        assertEquals(editor.getColor(R.color.select), tileColor(editor, R.id.imgLay1));
        editor.findViewById(R.id.img3).performClick();
        assertEquals(editor.getColor(R.color.select), tileColor(editor, R.id.imgLay3));
        assertEquals(editor.getColor(R.color.trans), tileColor(editor, R.id.imgLay1));
        // Selecting tile 3 swaps the overlay to drawable shaped_3 and marks the shape as usable.
        assertEquals(R.drawable.shaped_3, shadowOf(editor.imgUpper.getDrawable()).getCreatedFromResId());
        assertTrue(editor.shapeUnlocked);

        Object ad = shownAd(editor);
        editor.findViewById(R.id.img5).performClick();
        // Choosing tile 5 loads a new interstitial, so the ad field now holds another object.
        assertNotSame(ad, shownAd(editor));
        assertEquals(R.drawable.shaped_5, shadowOf(editor.imgUpper.getDrawable()).getCreatedFromResId());

        // With default preferences and ads enabled, tiles 7 and 12 stay locked and lock 7 stays
        // visible.
        editor.findViewById(R.id.img7).performClick();
        assertFalse(editor.shapeUnlocked);
        assertEquals(View.VISIBLE, lock(editor, 7).getVisibility());
        editor.findViewById(R.id.img12).performClick();
        assertFalse(editor.shapeUnlocked);

        // Storing openPage as "yes" in StandOutPref unlocks a range that takes in tiles 6 and 7
        // but not tile 12.
        editor.getSharedPreferences("StandOutPref", Context.MODE_PRIVATE).edit().putString("openPage", "yes").commit();
        editor.findViewById(R.id.img7).performClick();
        assertTrue(editor.shapeUnlocked);
        assertEquals(View.GONE, lock(editor, 6).getVisibility());
        editor.findViewById(R.id.img12).performClick();
        assertFalse(editor.shapeUnlocked);

        // With ads disabled, even tile 46 unlocks and lock 11 is hidden.
        setAdsDisabled(true);
        editor.findViewById(R.id.img46).performClick();
        assertTrue(editor.shapeUnlocked);
        assertEquals(View.GONE, lock(editor, 11).getVisibility());
    }

    /**
     * Opens the colour dialog and touches the top right corner of its saturation square: pure red.
     */
    private static AlertDialog pickRed(WorkActivity editor) {
        // The dialog is built on the main looper, so the looper is idled before the dialog is
        // fetched.
        editor.findViewById(R.id.color_picker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The square view's id comes from the colour picker library's own R class, not from the
        // app's.
        View satVal = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        long now = SystemClock.uptimeMillis();
        satVal.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, satVal.getWidth(), 0, 0));
        return dialog;
    }

    @Test
    public void colourDialogTintsTheShapeOnOkOnly() {
        WorkActivity editor = openEditor();
        // Cancel leaves the overlay at its starting white tint.
        pickRed(editor).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.WHITE, ((PorterDuffColorFilter) editor.imgUpper.getColorFilter()).getColor());
        // OK applies the picked colour to the overlay as a PorterDuff tint.
        pickRed(editor).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, ((PorterDuffColorFilter) editor.imgUpper.getColorFilter()).getColor());
    }

    @Test
    public void touchMovesScalesAndRotatesThePhotoOnly() {
        WorkActivity editor = openEditor();
        ImageView image = editor.image;
        long t = SystemClock.uptimeMillis();
        // A one-finger drag from (10,10) to (40,30) moves the view by the 30 by 20 difference; UP
        // changes nothing.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 40, 30, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 40, 30, 0));
        assertEquals(30f, image.getTranslationX(), 0.01f);
        assertEquals(20f, image.getTranslationY(), 0.01f);

        // Translation is reset, so the two-finger part starts from the untranslated position.
        image.setTranslationX(0);
        image.setTranslationY(0);
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // POINTER_DOWN for pointer index 1, with fingers at (100,100) and (200,100): the recorded
        // span is 100 and the angle 0°.
        image.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 100));
        // The second finger swings a quarter turn and moves twice as far off.
        image.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 100, 300));
        // The second finger's move to (100,300) makes dx 0 and dy 200, giving a span of 200 and an
        // angle of 90°, so the scale becomes 2 and the rotation 90.
        assertEquals(2f, image.getScaleX(), 0.01f);
        assertEquals(2f, image.getScaleY(), 0.01f);
        assertEquals(90f, image.getRotation(), 0.01f);
        // The overlay shape keeps its identity transform: only the photo reacts to touch.
        assertEquals(0f, editor.imgUpper.getRotation(), 0f);
        assertEquals(1f, editor.imgUpper.getScaleX(), 0f);
        assertEquals(0f, editor.imgUpper.getTranslationX(), 0f);
    }

    private static MotionEvent twoFingers(long time, int action, float x1, float y1) {
        // Two pointers with ids 0 and 1; the first stays at (100,100) and only the second moves.
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 100;
        coords[0].y = 100;
        coords[1].x = x1;
        coords[1].y = y1;
        // Pointer count 2, with zero meta and button state, a precision of 1 in x and y, and zero
        // device id, edge flags, source and flags.
        return MotionEvent.obtain(time, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void backLeavesTheEditor() {
        WorkActivity editor = openEditor();
        editor.findViewById(R.id.btn_back).performClick();
        // btn_back finishes the activity without starting another screen.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void unlockBroadcastHidesLocksOnlyOncePurchasedAndIsRemembered() {
        WorkActivity editor = openEditor();
        Context app = RuntimeEnvironment.getApplication();
        // Before a purchase, the broadcast changes nothing and lock 6 stays visible.
        app.sendBroadcast(new Intent(WorkActivity.ACTION_REMOVE_WATERMARK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, lock(editor, 6).getVisibility());

        setAdsDisabled(true);
        app.sendBroadcast(new Intent(WorkActivity.ACTION_REMOVE_WATERMARK));
        shadowOf(Looper.getMainLooper()).idle();
        // With ads disabled, the broadcast hides every lock from 6 to 46 and stores openPage as
        // "yes".
        for (int n = 6; n <= 46; n++) {
            assertEquals(View.GONE, lock(editor, n).getVisibility());
        }
        assertEquals("yes", editor.getSharedPreferences("StandOutPref", Context.MODE_PRIVATE).getString("openPage", null));

        // A new editor opened with ads back on keeps the stored openPage, so lock 10 stays hidden,
        // lock 11 reappears and tile 8 can be used.
        setAdsDisabled(false);
        WorkActivity later = openEditor();
        assertEquals(View.GONE, lock(later, 10).getVisibility());
        assertEquals(View.VISIBLE, lock(later, 11).getVisibility());
        later.findViewById(R.id.img8).performClick();
        assertTrue(later.shapeUnlocked);
    }
}
