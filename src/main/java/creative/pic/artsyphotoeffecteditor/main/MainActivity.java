/*
 * Lets the user pick an image with the system content picker, decodes it into the static bitmap
 * field, then starts WorkActivity, which reads that field when it starts. pickPhoto launches the
 * picker with request code PICK_PHOTO. onActivityResult acts only when that same code comes back
 * with RESULT_OK, and it assigns the field before it starts the editor, so the editor always finds
 * the new photo.
 */
package creative.pic.artsyphotoeffecteditor.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import creative.pic.artsyphotoeffecteditor.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Launcher screen. It asks for a photo and opens WorkActivity with it.
 */
public class MainActivity extends Activity {

    /**
     * Request code that ties the picker's result back to pickPhoto; onActivityResult ignores
     * results that carry any other code.
     */
    static final int PICK_PHOTO = 1;
    /**
     * The picked photo, read by WorkActivity when it starts.
     */
    public static Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    /**
     * Joined to btn_pick in the layout.
     */
    public void pickPhoto(View v) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        startActivityForResult(pick, PICK_PHOTO);
    }

    /**
     * A picked photo opens the editor; a cancelled pick leaves the user here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK) {
            try {
                InputStream photo = getContentResolver().openInputStream(data.getData());
                try {
                    // The stream is closed in the finally block even if decoding throws, and
                    // WorkActivity is started only after this assignment.
                    bitmap = BitmapFactory.decodeStream(photo);
                } finally {
                    photo.close();
                }
                startActivity(new Intent(MainActivity.this, WorkActivity.class));
            } catch (IOException e) {
                // If the picked content can't be opened, the error is logged and no editor is
                // started, so the user stays on this screen.
                e.printStackTrace();
            }
        }
    }
}
