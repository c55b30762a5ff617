/*
 * Two stateless helpers. dpToPx scales a dp count by the screen density and rounds it to whole
 * pixels. mergelogo copies a picture into a new ARGB_8888 bitmap and paints a logo over its lower
 * right corner, leaving both inputs unchanged.
 */
package creative.pic.artsyphotoeffecteditor.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Bitmap and size helpers of the editor.
 */
public class ImageUtils {

    /**
     * Converts dp to pixels by the display density.
     */
    public static int dpToPx(Context context, int dp) {
        // Example: 48 dp at density 2.625 gives 126 px; Math.round returns an int, so the product
        // is rounded rather than cut off.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Returns a new bitmap the size of bitmap, with logo drawn at its bottom right corner.
     */
    public static Bitmap mergelogo(Bitmap bitmap, Bitmap logo) {
        Bitmap merged = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // These offsets line the logo's bottom right corner up with the picture's. A logo larger
        // than the picture gets negative offsets and is clipped at the top and left.
        canvas.drawBitmap(logo, bitmap.getWidth() - logo.getWidth(), bitmap.getHeight() - logo.getHeight(), null);
        return merged;
    }
}
