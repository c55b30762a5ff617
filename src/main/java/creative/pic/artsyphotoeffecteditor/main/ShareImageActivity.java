/*
 * Decodes the file whose path arrives as the "uri" extra into the share_image view. On btn_share
 * it sends that same file through a chooser as a PNG stream. The uri field is set in onCreate and
 * read again by share, so share relies on onCreate having run first.
 */
package creative.pic.artsyphotoeffecteditor.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import creative.pic.artsyphotoeffecteditor.R;

import java.io.File;

/**
 * Shows the image that WorkActivity saved, whose path comes as the extra "uri", and shares it.
 */
public class ShareImageActivity extends Activity {

    /**
     * Holds a plain file path rather than a URI string: decodeFile and Uri.fromFile(new File(uri))
     * both treat it as a path.
     */
    String uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        uri = getIntent().getStringExtra("uri");
        ((ImageView) findViewById(R.id.share_image)).setImageBitmap(BitmapFactory.decodeFile(uri));
    }

    /**
     * Joined to btn_share in the layout. Offers the saved PNG to any app that takes an image.
     */
    public void share(View v) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(uri)));
        startActivity(Intent.createChooser(send, "Share"));
    }
}
