/*
 * Lets the user restyle one photo taken from MainActivity.bitmap, lay a tinted shape over it, and
 * save the square result as a PNG before opening ShareImageActivity. onCreate sizes a square work
 * area and starts ThumbnailLoader, which renders one preview per effect button and creates the
 * shared GPUImage engine. Effect taps re-filter the untouched source bitmap into the main
 * ImageView. Shape taps highlight a tile and call setBitmapDraw, which sets shapeUnlocked from two
 * preference stores and a broadcast receiver. The done button saves on a worker thread only while
 * shapeUnlocked is true. Many taps first show a loaded interstitial ad and do their work once it
 * closes.
 */
package creative.pic.artsyphotoeffecteditor.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import creative.pic.artsyphotoeffecteditor.R;
import creative.pic.artsyphotoeffecteditor.touchlistiner.MultiTouchListener;
import creative.pic.artsyphotoeffecteditor.utility.GPUImageFilterTools;
import creative.pic.artsyphotoeffecteditor.utility.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * onClick below handles the back, done and colour-picker buttons and the 46 shape tiles, choosing
 * the branch by view id. The effect buttons do not use it; each has its own listener set in
 * showEffectView.
 */
public class WorkActivity extends Activity implements View.OnClickListener {

    /**
     * Action of the broadcast that removewatermark_update listens for.
     */
    public static final String ACTION_REMOVE_WATERMARK = "creative.pic.artsyphotoeffecteditor.REMOVE_WATERMARK";

    /**
     * Two preference stores are in play. preferences is the app's default store, read for
     * "isAdsDisabled". prefs is the private "StandOutPref" store, read for "openPage". Mixing them
     * up would change which shapes count as unlocked.
     */
    SharedPreferences preferences, prefs;
    /**
     * The activity's filter engine for the full-size photo. It is null until
     * ThumbnailLoader.onPreExecute runs, which showEffectView triggers before any effect listener
     * exists.
     */
    GPUImage gpuimage;
    /**
     * image holds the photo, filtered or not, and is moved by touch. imgUpper holds the shape
     * drawable drawn over it and tinted with shadowColor.
     */
    ImageView image, imgUpper;
    /**
     * bitmap is the unfiltered source. Each effect filters it afresh, so effects replace one
     * another instead of stacking. bitmapF is the picture SaveImage writes to disk, with or
     * without the logo merged in.
     */
    Bitmap bitmap, bitmapF;
    RelativeLayout lay_main;
    /**
     * The 46 tile previews in the shape strip. setImage fills every one with the photo.
     */
    private ImageView[] ImageArr = new ImageView[46];
    /**
     * Display size in pixels. screenHeight leaves out 105 dp, which ImageUtils.dpToPx converts to
     * pixels.
     */
    float screenWidth, screenHeight;
    /**
     * Absolute path of the last saved PNG. The save thread writes it and the dismiss listener
     * reads it for the toast and the share intent.
     */
    String filename;
    /**
     * Logo layout. It stays hidden except for the moment SaveImage draws it into a bitmap.
     */
    LinearLayout logo_ll;
    String MyPREFERENCES = "StandOutPref";
    SharedPreferences.Editor editor;
    /**
     * Lock overlays of tiles 6 to 10, indexed 0 to 4. initialization fills this array and
     * setImageVisibility hides its views.
     */
    private ImageView[] lockArr = new ImageView[5];
    /**
     * Lock overlays of tiles 11 to 46, indexed 0 to 35. setImageVisibilityAll hides its views.
     */
    private ImageView[] lockArrAll = new ImageView[36];
    /**
     * Shape index last passed to setBitmapDraw, from 1 to 46 for the tiles.
     */
    int _position;
    /**
     * Gate for the done button. setBitmapDraw sets it per shape, and the receiver sets it to true.
     */
    boolean shapeUnlocked = true;
    /**
     * Static, so it outlives this activity instance. SaveImage stores the captured work area here
     * before any logo is merged, whatever the ad setting.
     */
    public static Bitmap withoutWatermark;
    private InterstitialAd mInterstitialAd;
    /**
     * Strength bar. It starts at 50, and its listener callbacks in showEffectView have empty
     * bodies.
     */
    SeekBar seek;
    /*----------effect buttons-----------*/
    Button eCancel1, e1, e2, e3, e4, e5, e6, e7, e8, e9, e10, e11, e12, e13, e14, e15, e16, e17, e18, e19, e20,
            e21, e22, e23, e24, e25;
    /**
     * Frames of the 46 shape tiles. setSelectShapeLayout paints the chosen frame with
     * R.color.select and the others with R.color.trans.
     */
    private View[] layArr = new View[46];
    private GPUImageFilter mFilter;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;

    /**
     * Runs whenever the receiver fires. If ads are now disabled, it unlocks all shapes and records
     * "openPage" in StandOutPref, so shapes 6 to 10 count as unlocked on later visits too.
     * shapeUnlocked is set true so the current shape can be saved.
     */
    private BroadcastReceiver removewatermark_update = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            if (preferences.getBoolean("isAdsDisabled", false)) {
                shapeUnlocked = true;
                setImageVisibilityAll();
                // Only the presence of "openPage" is checked elsewhere (a non-null test), so the
                // value "yes" itself carries no meaning. commit writes synchronously, so the flag
                // is stored before the next setBitmapDraw call reads it.
                editor.putString("openPage", "yes");
                editor.commit();
                shapeUnlocked = true;
                setImageVisibility();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated first, because every findViewById below and in the helpers
        // depends on it.
        setContentView(R.layout.activity_work);
        // Read by the receiver, initialization, setBitmapDraw and SaveImage to decide on unlocks
        // and the logo.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The first ad starts loading at once, so it may be ready by the first tap. Until isLoaded
        // returns true, every ad-gated action runs directly.
        loadInterstitialAd();
        DisplayMetrics dimension = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dimension);
        // Example: a display 1080 px wide makes screenWidth 1080, and the work area below becomes
        // 1080 by 1080 px.
        screenWidth = dimension.widthPixels;
        screenHeight = dimension.heightPixels - ImageUtils.dpToPx(WorkActivity.this, 105);
        prefs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        editor = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE).edit();
        // MainActivity.bitmap must already be set when this activity starts. ThumbnailLoader
        // scales it, setImage shows it, and every effect filters it, so a null here fails in those
        // places.
        bitmap = MainActivity.bitmap;

        lay_main = (RelativeLayout) findViewById(R.id.lay_main);
        // Width and height are both set to the screen width. That square is exactly what SaveImage
        // captures, so the saved PNG has the screen's width on both sides.
        lay_main.getLayoutParams().width = (int) screenWidth;
        lay_main.getLayoutParams().height = (int) screenWidth;
        // The layout params were changed in place, so the view must be re-laid out for the new
        // size to take effect.
        lay_main.postInvalidate();
        lay_main.requestLayout();
        logo_ll = (LinearLayout) findViewById(R.id.logo_ll);
        image = (ImageView) findViewById(R.id.image);
        imgUpper = (ImageView) findViewById(R.id.imgUpper);
        // The unfiltered photo is shown first. ResetImageClickListener restores this same bitmap.
        image.setImageBitmap(bitmap);

        // Must run before initialization. It starts ThumbnailLoader, whose onPreExecute creates
        // gpuimage right away on this thread.
        showEffectView();

        // Fills the tile and lock arrays and selects shape 1, which also sets imgUpper and
        // shapeUnlocked.
        initialization();

        // Touch gestures on the photo go to MultiTouchListener with rotation enabled. imgUpper
        // gets no listener, so the shape stays fixed while the photo moves beneath it.
        image.setOnTouchListener(new MultiTouchListener().enableRotation(true));
        // Paired with unregisterReceiver in onDestroy. The receiver touches views and editor, so
        // it must not outlive this activity.
        registerReceiver(removewatermark_update, new IntentFilter(ACTION_REMOVE_WATERMARK));
    }

    /**
     * Creates a new InterstitialAd for each load instead of reusing one. A shown interstitial
     * cannot be shown again, so every onAdClosed below calls this method to have a fresh ad ready.
     */
    private void loadInterstitialAd() {
        mInterstitialAd = new InterstitialAd(WorkActivity.this);
        // The ad unit id comes from the string resource inst_placement.
        mInterstitialAd.setAdUnitId(getString(R.string.inst_placement));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Binds the 26 effect buttons, starts thumbnail rendering and attaches one listener per
     * button. The buttons eCancel1 and e1 to e25 pair up, in order, with ThumbnailLoader's bb0 to
     * bb25. The listeners for e1, e5, e9, e13, e17, e21 and e25 are ad-gated; the rest apply their
     * filter at once.
     */
    private void showEffectView() {
        seek = (SeekBar) findViewById(R.id.seek);
        // The bar starts at the midpoint of its default range of 0 to 100.
        seek.setProgress(50);
        eCancel1 = (Button) findViewById(R.id.eCancel1);
        e1 = (Button) findViewById(R.id.e1);
        e2 = (Button) findViewById(R.id.e2);
        e3 = (Button) findViewById(R.id.e3);
        e4 = (Button) findViewById(R.id.e4);
        e5 = (Button) findViewById(R.id.e5);
        e6 = (Button) findViewById(R.id.e6);
        e7 = (Button) findViewById(R.id.e7);
        e8 = (Button) findViewById(R.id.e8);
        e9 = (Button) findViewById(R.id.e9);
        e10 = (Button) findViewById(R.id.e10);
        e11 = (Button) findViewById(R.id.e11);
        e12 = (Button) findViewById(R.id.e12);
        e13 = (Button) findViewById(R.id.e13);
        e14 = (Button) findViewById(R.id.e14);
        e15 = (Button) findViewById(R.id.e15);
        e16 = (Button) findViewById(R.id.e16);
        e17 = (Button) findViewById(R.id.e17);
        e18 = (Button) findViewById(R.id.e18);
        e19 = (Button) findViewById(R.id.e19);
        e20 = (Button) findViewById(R.id.e20);
        e21 = (Button) findViewById(R.id.e21);
        e22 = (Button) findViewById(R.id.e22);
        e23 = (Button) findViewById(R.id.e23);
        e24 = (Button) findViewById(R.id.e24);
        e25 = (Button) findViewById(R.id.e25);

        // execute() runs onPreExecute on this thread before returning. Both GPUImage instances
        // therefore exist before any listener attached below can fire, while doInBackground
        // renders the previews on a worker thread.
        new ThumbnailLoader().execute();

        // The reset button shows bb0, the unfiltered preview, and puts the original bitmap back.
        eCancel1.setOnClickListener(new ResetImageClickListener());
        e1.setOnClickListener(new SepiaClickListener());
        e2.setOnClickListener(new HueClickListener());
        e3.setOnClickListener(new PixelationClickListener());
        e4.setOnClickListener(new GrayscaleClickListener());
        e5.setOnClickListener(new GammaClickListener());
        e6.setOnClickListener(new PosterizeClickListener());
        e7.setOnClickListener(new EmbossClickListener());
        e8.setOnClickListener(new HighlightShadowClickListener());
        // Ad-gated pattern shared by e1, e5, e9, e13, e17, e21 and e25. With a loaded ad, the
        // filter runs only in onAdClosed, after the user dismisses the ad, and a new ad load
        // starts. Without one, the filter runs at once.
        e9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    // The listener is set again on each tap. The single ad object then applies the
                    // filter of whichever button was tapped last, not one left over from an
                    // earlier tap.
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // The next ad load starts before the filtering. mInterstitialAd now
                            // points to a new object, while this listener stays on the closed one.
                            loadInterstitialAd();
                            // createFilterForType builds a new filter for each tap. The filter is
                            // applied to the unmodified source, so choosing RGB after, say, sepia
                            // shows RGB alone.
                            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                                    GPUImageFilterTools.FilterType.RGB));
                            image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
                        }
                    });
                    mInterstitialAd.show();
                } else {
                    // Same result as the ad path, just without waiting. Keep both branches in step
                    // when changing the filter for this button.
                    gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                            GPUImageFilterTools.FilterType.RGB));
                    image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
                }
            }
        });
        // Plain pattern used by most buttons: set the filter type, render the source through it,
        // and display the result on the UI thread with no ad check.
        e10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                        GPUImageFilterTools.FilterType.MONOCHROME));
                image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
            }
        });
        e11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                        GPUImageFilterTools.FilterType.WHITE_BALANCE));
                image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
            }
        });
        e12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                        GPUImageFilterTools.FilterType.VIGNETTE));
                image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
            }
        });
        // Ad-gated like e9, with the tone curve filter in both branches.
        e13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                                    GPUImageFilterTools.FilterType.TONE_CURVE));
                            image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
                        }
                    });
                    mInterstitialAd.show();
                } else {
                    gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                            GPUImageFilterTools.FilterType.TONE_CURVE));
                    image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
                }
            }
        });
        e14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                        GPUImageFilterTools.FilterType.LOOKUP_AMATORKA));
                image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
            }
        });
        e15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                        GPUImageFilterTools.FilterType.GAUSSIAN_BLUR));
                image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
            }
        });
        e16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                        GPUImageFilterTools.FilterType.DILATION));
                image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
            }
        });
        // Ad-gated like e9, with the Kuwahara filter in both branches.
        e17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                                    GPUImageFilterTools.FilterType.KUWAHARA));
                            image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
                        }
                    });
                    mInterstitialAd.show();
                } else {
                    gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                            GPUImageFilterTools.FilterType.KUWAHARA));
                    image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
                }
            }
        });
        e18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                        GPUImageFilterTools.FilterType.RGB_DILATION));
                image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
            }
        });
        e19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                        GPUImageFilterTools.FilterType.TOON));
                image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
            }
        });
        e20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                        GPUImageFilterTools.FilterType.BULGE_DISTORTION));
                image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
            }
        });
        // Ad-gated like e9, with the exposure filter in both branches.
        e21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                                    GPUImageFilterTools.FilterType.EXPOSURE));
                            image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
                        }
                    });
                    mInterstitialAd.show();
                } else {
                    gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                            GPUImageFilterTools.FilterType.EXPOSURE));
                    image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
                }
            }
        });
        e22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                        GPUImageFilterTools.FilterType.SWIRL));
                image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
            }
        });
        e23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                        GPUImageFilterTools.FilterType.FALSE_COLOR));
                image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
            }
        });
        e24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                        GPUImageFilterTools.FilterType.COLOR_BALANCE));
                image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
            }
        });
        // Ad-gated like e9. This is the last effect button, paired with the last thumbnail, bb25.
        e25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                                    GPUImageFilterTools.FilterType.LEVELS_FILTER_MIN));
                            image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
                        }
                    });
                    mInterstitialAd.show();
                } else {
                    gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                            GPUImageFilterTools.FilterType.LEVELS_FILTER_MIN));
                    image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
                }
            }
        });


        // All three callbacks have empty bodies, so moving the bar does not change the displayed
        // picture.
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Listener for e1. It uses the same ad-gated flow as the anonymous e9 listener, so sepia is
     * applied either after the ad closes or at once.
     */
    class SepiaClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd();
                        gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                                GPUImageFilterTools.FilterType.SEPIA));
                        image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
                    }
                });
                mInterstitialAd.show();
            } else {
                gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                        GPUImageFilterTools.FilterType.SEPIA));
                image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
            }
        }
    }

    /**
     * Shows the source bitmap again. It leaves gpuimage's filter as it is, but the next effect tap
     * replaces that filter anyway.
     */
    class ResetImageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            image.setImageBitmap(bitmap);
        }
    }

    /**
     * Listener for e2. It applies hue at once, with no ad check.
     */
    class HueClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.HUE));
            image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
        }
    }

    /**
     * Listener for e3. It applies pixelation at once, with no ad check.
     */
    class PixelationClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.PIXELATION));
            image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
        }
    }

    /**
     * Listener for e4. It applies grayscale at once, with no ad check.
     */
    class GrayscaleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.GRAYSCALE));
            image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
        }
    }

    /**
     * Listener for e5. It is ad-gated like e1, with the gamma filter in both branches.
     */
    class GammaClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd();
                        gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                                GPUImageFilterTools.FilterType.GAMMA));
                        image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
                    }
                });
                mInterstitialAd.show();
            } else {
                gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                        GPUImageFilterTools.FilterType.GAMMA));
                image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
            }
        }
    }

    /**
     * Listener for e6. It applies posterize at once, with no ad check.
     */
    class PosterizeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.POSTERIZE));
            image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
        }
    }

    /**
     * Listener for e7. It applies emboss at once, with no ad check.
     */
    class EmbossClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.EMBOSS));
            image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
        }
    }

    /**
     * Listener for e8. It applies highlight/shadow at once, with no ad check.
     */
    class HighlightShadowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.HIGHLIGHT_SHADOW));
            image.setImageBitmap(gpuimage.getBitmapWithFilterApplied(bitmap));
        }
    }

    /**
     * Renders 26 preview bitmaps off the UI thread and sets them as the backgrounds of the effect
     * buttons. The filter order in doInBackground must match the button order eCancel1 and e1 to
     * e25, or previews will show under the wrong buttons.
     */
    class ThumbnailLoader extends AsyncTask<Void, Void, Void> {
        /**
         * bb0 to bb25 hold the previews. All of them start as the same scaled bitmap, and each is
         * then replaced by its filtered, bordered result.
         */
        Bitmap bb0, bb1, bb2, bb3, bb4, bb5, bb6, bb7, bb8, bb9, bb10, bb11,
                bb12, bb13, bb14, bb15, bb16, bb17, bb18, bb19, bb20, bb21,
                bb22, bb23, bb24, bb25;
        /**
         * The loader's own engine, so that effect taps on the UI thread, which use the activity's
         * gpuimage, never change the filter under a thumbnail being drawn.
         */
        GPUImage gpuimage;

        /**
         * Runs on the thread that called execute(), here the UI thread, before doInBackground
         * starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Scales the source to 200 by 200 px, ignoring its aspect ratio, so every button gets
            // a square preview. The last argument turns bilinear filtering off.
            bb25 = Bitmap.createScaledBitmap(bitmap, 200, 200, false);
            // Every other bbN aliases this one scaled bitmap as input. Each filtered result is
            // stored back into its own field.
            bb24 = bb25;
            bb23 = bb25;
            bb22 = bb25;
            bb21 = bb25;
            bb20 = bb25;
            bb19 = bb25;
            bb18 = bb25;
            bb17 = bb25;
            bb16 = bb25;
            bb15 = bb25;
            bb14 = bb25;
            bb13 = bb25;
            bb12 = bb25;
            bb11 = bb25;
            bb10 = bb25;
            bb9 = bb25;
            bb8 = bb25;
            bb7 = bb25;
            bb6 = bb25;
            bb5 = bb25;
            bb4 = bb25;
            bb3 = bb25;
            bb2 = bb25;
            bb1 = bb25;
            bb0 = bb25;
            // Creates the activity's engine, which the effect listeners use. It is made here, on
            // the UI thread, so that it exists before those listeners are attached.
            WorkActivity.this.gpuimage = new GPUImage(getApplicationContext());
            // This assignment targets the loader's own field, which hides the activity field of
            // the same name.
            gpuimage = new GPUImage(getApplicationContext());
        }

        /**
         * Applies one filter per preview in sequence on a single engine. Each setFilter must come
         * before its getBitmapWithFilterApplied call.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // A plain GPUImageFilter built from a vertex shader and a fragment shader that samples
            // the input texture as it is. bb0, the reset button's preview, therefore shows the
            // photo without any effect.
            gpuimage.setFilter(new GPUImageFilter("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                    "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}"));
            // Reads bb0, which still aliases the shared scaled input, and replaces it with the
            // rendered result.
            bb0 = gpuimage.getBitmapWithFilterApplied(bb0);
            // Adds a 3 px white frame. A 200 by 200 preview becomes 206 by 206.
            bb0 = addBorder(bb0, 3, Color.WHITE);
            // From here on, each filter type matches the one applied by the button with the same
            // number: bb1 goes with e1 (sepia), bb2 with e2 (hue), and so on.
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.SEPIA));
            bb1 = gpuimage.getBitmapWithFilterApplied(bb1);
            bb1 = addBorder(bb1, 3, Color.WHITE);
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.HUE));
            bb2 = gpuimage.getBitmapWithFilterApplied(bb2);
            bb2 = addBorder(bb2, 3, Color.WHITE);
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.PIXELATION));
            bb3 = gpuimage.getBitmapWithFilterApplied(bb3);
            bb3 = addBorder(bb3, 3, Color.WHITE);
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.GRAYSCALE));
            bb4 = gpuimage.getBitmapWithFilterApplied(bb4);
            bb4 = addBorder(bb4, 3, Color.WHITE);
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.GAMMA));
            bb5 = gpuimage.getBitmapWithFilterApplied(bb5);
            bb5 = addBorder(bb5, 3, Color.WHITE);
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.POSTERIZE));
            bb6 = gpuimage.getBitmapWithFilterApplied(bb6);
            bb6 = addBorder(bb6, 3, Color.WHITE);
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.EMBOSS));
            bb7 = gpuimage.getBitmapWithFilterApplied(bb7);
            bb7 = addBorder(bb7, 3, Color.WHITE);
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.HIGHLIGHT_SHADOW));
            bb8 = gpuimage.getBitmapWithFilterApplied(bb8);
            bb8 = addBorder(bb8, 3, Color.WHITE);
            // bb9 pairs with e9, the ad-gated RGB button. Thumbnails ignore ad gating.
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.RGB));
            bb9 = gpuimage.getBitmapWithFilterApplied(bb9);
            bb9 = addBorder(bb9, 3, Color.WHITE);
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.MONOCHROME));
            bb10 = gpuimage.getBitmapWithFilterApplied(bb10);
            bb10 = addBorder(bb10, 3, Color.WHITE);
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.WHITE_BALANCE));
            bb11 = gpuimage.getBitmapWithFilterApplied(bb11);
            bb11 = addBorder(bb11, 3, Color.WHITE);
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.VIGNETTE));
            bb12 = gpuimage.getBitmapWithFilterApplied(bb12);
            bb12 = addBorder(bb12, 3, Color.WHITE);
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.TONE_CURVE));
            bb13 = gpuimage.getBitmapWithFilterApplied(bb13);
            bb13 = addBorder(bb13, 3, Color.WHITE);
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.LOOKUP_AMATORKA));
            bb14 = gpuimage.getBitmapWithFilterApplied(bb14);
            bb14 = addBorder(bb14, 3, Color.WHITE);
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.GAUSSIAN_BLUR));
            bb15 = gpuimage.getBitmapWithFilterApplied(bb15);
            bb15 = addBorder(bb15, 3, Color.WHITE);
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.DILATION));
            bb16 = gpuimage.getBitmapWithFilterApplied(bb16);
            bb16 = addBorder(bb16, 3, Color.WHITE);
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.KUWAHARA));
            bb17 = gpuimage.getBitmapWithFilterApplied(bb17);
            bb17 = addBorder(bb17, 3, Color.WHITE);
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.RGB_DILATION));
            bb18 = gpuimage.getBitmapWithFilterApplied(bb18);
            bb18 = addBorder(bb18, 3, Color.WHITE);
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.TOON));
            bb19 = gpuimage.getBitmapWithFilterApplied(bb19);
            bb19 = addBorder(bb19, 3, Color.WHITE);
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.BULGE_DISTORTION));
            bb20 = gpuimage.getBitmapWithFilterApplied(bb20);
            bb20 = addBorder(bb20, 3, Color.WHITE);
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.EXPOSURE));
            bb21 = gpuimage.getBitmapWithFilterApplied(bb21);
            bb21 = addBorder(bb21, 3, Color.WHITE);
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.SWIRL));
            bb22 = gpuimage.getBitmapWithFilterApplied(bb22);
            bb22 = addBorder(bb22, 3, Color.WHITE);
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.FALSE_COLOR));
            bb23 = gpuimage.getBitmapWithFilterApplied(bb23);
            bb23 = addBorder(bb23, 3, Color.WHITE);
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.COLOR_BALANCE));
            bb24 = gpuimage.getBitmapWithFilterApplied(bb24);
            bb24 = addBorder(bb24, 3, Color.WHITE);
            // The last filter, for e25. Adding a button means adding a step here and a field
            // above.
            gpuimage.setFilter(GPUImageFilterTools.createFilterForType(WorkActivity.this,
                    GPUImageFilterTools.FilterType.LEVELS_FILTER_MIN));
            bb25 = gpuimage.getBitmapWithFilterApplied(bb25);
            bb25 = addBorder(bb25, 3, Color.WHITE);
            // The results travel in the bb fields rather than in the return value, so
            // onPostExecute reads those fields directly.
            return null;
        }

        /**
         * Runs on the UI thread once doInBackground returns, so it can touch the buttons. Each
         * button gets a new BitmapDrawable that wraps its preview and replaces the button's
         * background.
         */
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Below API 16, setBackground does not exist, so setBackgroundDrawable is used. From
            // API 16 on, setBackground is used. Both branches pair the same bitmap with the same
            // button.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                eCancel1.setBackgroundDrawable(new BitmapDrawable(getResources(), bb0));
                e1.setBackgroundDrawable(new BitmapDrawable(getResources(), bb1));
                e2.setBackgroundDrawable(new BitmapDrawable(getResources(), bb2));
                e3.setBackgroundDrawable(new BitmapDrawable(getResources(), bb3));
                e4.setBackgroundDrawable(new BitmapDrawable(getResources(), bb4));
                e5.setBackgroundDrawable(new BitmapDrawable(getResources(), bb5));
                e6.setBackgroundDrawable(new BitmapDrawable(getResources(), bb6));
                e7.setBackgroundDrawable(new BitmapDrawable(getResources(), bb7));
                e8.setBackgroundDrawable(new BitmapDrawable(getResources(), bb8));
                e9.setBackgroundDrawable(new BitmapDrawable(getResources(), bb9));
                e10.setBackgroundDrawable(new BitmapDrawable(getResources(), bb10));
                e11.setBackgroundDrawable(new BitmapDrawable(getResources(), bb11));
                e12.setBackgroundDrawable(new BitmapDrawable(getResources(), bb12));
                e13.setBackgroundDrawable(new BitmapDrawable(getResources(), bb13));
                e14.setBackgroundDrawable(new BitmapDrawable(getResources(), bb14));
                e15.setBackgroundDrawable(new BitmapDrawable(getResources(), bb15));
                e16.setBackgroundDrawable(new BitmapDrawable(getResources(), bb16));
                e17.setBackgroundDrawable(new BitmapDrawable(getResources(), bb17));
                e18.setBackgroundDrawable(new BitmapDrawable(getResources(), bb18));
                e19.setBackgroundDrawable(new BitmapDrawable(getResources(), bb19));
                e20.setBackgroundDrawable(new BitmapDrawable(getResources(), bb20));
                e21.setBackgroundDrawable(new BitmapDrawable(getResources(), bb21));
                e22.setBackgroundDrawable(new BitmapDrawable(getResources(), bb22));
                e23.setBackgroundDrawable(new BitmapDrawable(getResources(), bb23));
                e24.setBackgroundDrawable(new BitmapDrawable(getResources(), bb24));
                e25.setBackgroundDrawable(new BitmapDrawable(getResources(), bb25));
            } else {
                // Branch for API 16 and above, with the same pairing as the branch above.
                eCancel1.setBackground(new BitmapDrawable(getResources(), bb0));
                e1.setBackground(new BitmapDrawable(getResources(), bb1));
                e2.setBackground(new BitmapDrawable(getResources(), bb2));
                e3.setBackground(new BitmapDrawable(getResources(), bb3));
                e4.setBackground(new BitmapDrawable(getResources(), bb4));
                e5.setBackground(new BitmapDrawable(getResources(), bb5));
                e6.setBackground(new BitmapDrawable(getResources(), bb6));
                e7.setBackground(new BitmapDrawable(getResources(), bb7));
                e8.setBackground(new BitmapDrawable(getResources(), bb8));
                e9.setBackground(new BitmapDrawable(getResources(), bb9));
                e10.setBackground(new BitmapDrawable(getResources(), bb10));
                e11.setBackground(new BitmapDrawable(getResources(), bb11));
                e12.setBackground(new BitmapDrawable(getResources(), bb12));
                e13.setBackground(new BitmapDrawable(getResources(), bb13));
                e14.setBackground(new BitmapDrawable(getResources(), bb14));
                e15.setBackground(new BitmapDrawable(getResources(), bb15));
                e16.setBackground(new BitmapDrawable(getResources(), bb16));
                e17.setBackground(new BitmapDrawable(getResources(), bb17));
                e18.setBackground(new BitmapDrawable(getResources(), bb18));
                e19.setBackground(new BitmapDrawable(getResources(), bb19));
                e20.setBackground(new BitmapDrawable(getResources(), bb20));
                e21.setBackground(new BitmapDrawable(getResources(), bb21));
                e22.setBackground(new BitmapDrawable(getResources(), bb22));
                e23.setBackground(new BitmapDrawable(getResources(), bb23));
                e24.setBackground(new BitmapDrawable(getResources(), bb24));
                e25.setBackground(new BitmapDrawable(getResources(), bb25));
            }
        }
    }

    /**
     * Collects the 46 tile frames, the 46 tile images and the 41 lock overlays. It then shows the
     * photo in every tile, selects shape 1 and hides the locks covered by stored unlock flags. The
     * arrays must be filled before setImage, setSelectShapeLayout and the visibility helpers run,
     * because those iterate over them.
     */
    private void initialization() {
        // Index k holds imgLay(k+1). setSelectShapeLayout compares these views' ids with the
        // R.id.imgLayN passed by onClick.
        layArr[0] = findViewById(R.id.imgLay1);
        layArr[1] = findViewById(R.id.imgLay2);
        layArr[2] = findViewById(R.id.imgLay3);
        layArr[3] = findViewById(R.id.imgLay4);
        layArr[4] = findViewById(R.id.imgLay5);
        layArr[5] = findViewById(R.id.imgLay6);
        layArr[6] = findViewById(R.id.imgLay7);
        layArr[7] = findViewById(R.id.imgLay8);
        layArr[8] = findViewById(R.id.imgLay9);
        layArr[9] = findViewById(R.id.imgLay10);
        layArr[10] = findViewById(R.id.imgLay11);
        layArr[11] = findViewById(R.id.imgLay12);
        layArr[12] = findViewById(R.id.imgLay13);
        layArr[13] = findViewById(R.id.imgLay14);
        layArr[14] = findViewById(R.id.imgLay15);
        layArr[15] = findViewById(R.id.imgLay16);
        layArr[16] = findViewById(R.id.imgLay17);
        layArr[17] = findViewById(R.id.imgLay18);
        layArr[18] = findViewById(R.id.imgLay19);
        layArr[19] = findViewById(R.id.imgLay20);
        layArr[20] = findViewById(R.id.imgLay21);
        layArr[21] = findViewById(R.id.imgLay22);
        layArr[22] = findViewById(R.id.imgLay23);
        layArr[23] = findViewById(R.id.imgLay24);
        layArr[24] = findViewById(R.id.imgLay25);
        layArr[25] = findViewById(R.id.imgLay26);
        layArr[26] = findViewById(R.id.imgLay27);
        layArr[27] = findViewById(R.id.imgLay28);
        layArr[28] = findViewById(R.id.imgLay29);
        layArr[29] = findViewById(R.id.imgLay30);
        layArr[30] = findViewById(R.id.imgLay31);
        layArr[31] = findViewById(R.id.imgLay32);
        layArr[32] = findViewById(R.id.imgLay33);
        layArr[33] = findViewById(R.id.imgLay34);
        layArr[34] = findViewById(R.id.imgLay35);
        layArr[35] = findViewById(R.id.imgLay36);
        layArr[36] = findViewById(R.id.imgLay37);
        layArr[37] = findViewById(R.id.imgLay38);
        layArr[38] = findViewById(R.id.imgLay39);
        layArr[39] = findViewById(R.id.imgLay40);
        layArr[40] = findViewById(R.id.imgLay41);
        layArr[41] = findViewById(R.id.imgLay42);
        layArr[42] = findViewById(R.id.imgLay43);
        layArr[43] = findViewById(R.id.imgLay44);
        layArr[44] = findViewById(R.id.imgLay45);
        layArr[45] = findViewById(R.id.imgLay46);

        // Index k holds imgg(k+1), the preview image inside tile k+1.
        ImageArr[0] = (ImageView) findViewById(R.id.imgg1);
        ImageArr[1] = (ImageView) findViewById(R.id.imgg2);
        ImageArr[2] = (ImageView) findViewById(R.id.imgg3);
        ImageArr[3] = (ImageView) findViewById(R.id.imgg4);
        ImageArr[4] = (ImageView) findViewById(R.id.imgg5);
        ImageArr[5] = (ImageView) findViewById(R.id.imgg6);
        ImageArr[6] = (ImageView) findViewById(R.id.imgg7);
        ImageArr[7] = (ImageView) findViewById(R.id.imgg8);
        ImageArr[8] = (ImageView) findViewById(R.id.imgg9);
        ImageArr[9] = (ImageView) findViewById(R.id.imgg10);
        ImageArr[10] = (ImageView) findViewById(R.id.imgg11);
        ImageArr[11] = (ImageView) findViewById(R.id.imgg12);
        ImageArr[12] = (ImageView) findViewById(R.id.imgg13);
        ImageArr[13] = (ImageView) findViewById(R.id.imgg14);
        ImageArr[14] = (ImageView) findViewById(R.id.imgg15);
        ImageArr[15] = (ImageView) findViewById(R.id.imgg16);
        ImageArr[16] = (ImageView) findViewById(R.id.imgg17);
        ImageArr[17] = (ImageView) findViewById(R.id.imgg18);
        ImageArr[18] = (ImageView) findViewById(R.id.imgg19);
        ImageArr[19] = (ImageView) findViewById(R.id.imgg20);
        ImageArr[20] = (ImageView) findViewById(R.id.imgg21);
        ImageArr[21] = (ImageView) findViewById(R.id.imgg22);
        ImageArr[22] = (ImageView) findViewById(R.id.imgg23);
        ImageArr[23] = (ImageView) findViewById(R.id.imgg24);
        ImageArr[24] = (ImageView) findViewById(R.id.imgg25);
        ImageArr[25] = (ImageView) findViewById(R.id.imgg26);
        ImageArr[26] = (ImageView) findViewById(R.id.imgg27);
        ImageArr[27] = (ImageView) findViewById(R.id.imgg28);
        ImageArr[28] = (ImageView) findViewById(R.id.imgg29);
        ImageArr[29] = (ImageView) findViewById(R.id.imgg30);
        ImageArr[30] = (ImageView) findViewById(R.id.imgg31);
        ImageArr[31] = (ImageView) findViewById(R.id.imgg32);
        ImageArr[32] = (ImageView) findViewById(R.id.imgg33);
        ImageArr[33] = (ImageView) findViewById(R.id.imgg34);
        ImageArr[34] = (ImageView) findViewById(R.id.imgg35);
        ImageArr[35] = (ImageView) findViewById(R.id.imgg36);
        ImageArr[36] = (ImageView) findViewById(R.id.imgg37);
        ImageArr[37] = (ImageView) findViewById(R.id.imgg38);
        ImageArr[38] = (ImageView) findViewById(R.id.imgg39);
        ImageArr[39] = (ImageView) findViewById(R.id.imgg40);
        ImageArr[40] = (ImageView) findViewById(R.id.imgg41);
        ImageArr[41] = (ImageView) findViewById(R.id.imgg42);
        ImageArr[42] = (ImageView) findViewById(R.id.imgg43);
        ImageArr[43] = (ImageView) findViewById(R.id.imgg44);
        ImageArr[44] = (ImageView) findViewById(R.id.imgg45);
        ImageArr[45] = (ImageView) findViewById(R.id.imgg46);

        // Lock overlays lockN of tiles 6 to 10 go to lockArr, those of tiles 11 to 46 to lockArrAll.
        for (int i = 6; i <= 46; i++) {
            // The overlay id is looked up by its name built at runtime. For example, i = 7 looks
            // up "lock7" in this package's id resources.
            ImageView lock = (ImageView) findViewById(getResources().getIdentifier("lock" + i, "id", getPackageName()));
            // Examples: i = 6 goes to lockArr[0] and i = 10 to lockArr[4]. i = 11 goes to
            // lockArrAll[0] and i = 46 to lockArrAll[35]. The two ranges fill the 5 and 36 slots
            // exactly.
            if (i <= 10) {
                lockArr[i - 6] = lock;
            } else {
                lockArrAll[i - 11] = lock;
            }
        }

        // Every tile shows the same full photo. The shape artwork for each tile is not applied
        // here.
        setImage();

        // Shape 1 is the default selection, which makes shapeUnlocked true from the start.
        setBitmapDraw(1);
        try {
            // Marks tile 1's frame as selected to match the default shape. Any exception from the
            // colour lookup is swallowed, so setup continues without the highlight.
            layArr[0].setBackgroundColor(getResources().getColor(R.color.select));

        } catch (Exception e) {
        }

        // A stored "openPage" from an earlier visit hides the locks on tiles 6 to 10 right away.
        if (prefs.getString("openPage", null) != null) {
            setImageVisibility();
        }

        // With ads disabled, the locks on tiles 11 to 46 are hidden as well. Tiles 6 to 10 keep
        // their locks here unless "openPage" is also set.
        if (preferences.getBoolean("isAdsDisabled", false)) {
            setImageVisibilityAll();
        }
    }

    /**
     * Every shape case first highlights its tile, then calls setBitmapDraw. The tile is
     * highlighted even when the shape turns out locked, and only shapeUnlocked then decides
     * whether done saves.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Leaves the screen the same way the system back key does.
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_done:
                // Saving runs only while shapeUnlocked is true, that is, while the current shape is
                // unlocked according to setBitmapDraw. With a ready ad, the save waits until the
                // ad is closed; otherwise nothing is saved.
                if (mInterstitialAd.isLoaded()) {
                    // The listener is installed just before show(), so saving waits until the user
                    // closes the ad.
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // shapeUnlocked is read when the ad closes, not when done was tapped.
                            // The receiver may have set it to true in the meantime.
                            if (shapeUnlocked) {
                                SaveImage();
                            } else {
                                if (_position > 5) {
                                    if (_position < 10) {
                                    } else {
                                    }
                                }
                            }
                        }
                    });
                    mInterstitialAd.show();
                } else {
                    // Path with no loaded ad. The same shapeUnlocked check applies without delay.
                    if (shapeUnlocked) {
                        SaveImage();
                    } else {
                        if (_position > 5) {
                            if (_position < 10) {
                            } else {
                            }
                        }
                    }
                }


                break;
            // Opens a colour picker set to the current shadowColor.
            case R.id.color_picker:
                // AmbilWarnaDialog reports the chosen colour as an int through onOk. onCancel does
                // nothing, so the tint stays as it was.
                new AmbilWarnaDialog(WorkActivity.this, shadowColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        updateColor(color);
                    }

                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                }).show();
                break;
            // Ad-gated shapes are 1, 5, 10, 15, 20, 25, 30, 35, 40 and 45. With a loaded ad, both
            // the tile highlight and the shape change wait until the ad closes.
            case R.id.img1:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            // Highlight and shape are applied together after the ad, so the tile
                            // selection never runs ahead of imgUpper.
                            setSelectShapeLayout(R.id.imgLay1);
                            setBitmapDraw(1);
                        }
                    });
                    mInterstitialAd.show();
                } else {
                    // No ad ready, so the selection happens at once.
                    setSelectShapeLayout(R.id.imgLay1);
                    setBitmapDraw(1);
                }

                break;
            case R.id.img10:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            setSelectShapeLayout(R.id.imgLay10);
                            setBitmapDraw(10);
                        }
                    });
                    mInterstitialAd.show();
                } else {
                    setSelectShapeLayout(R.id.imgLay10);
                    setBitmapDraw(10);
                }

                break;
            // Plain shape case: select and draw at once. setBitmapDraw decides whether shape 11
            // can be saved.
            case R.id.img11:
                setSelectShapeLayout(R.id.imgLay11);
                setBitmapDraw(11);
                break;
            case R.id.img12:
                setSelectShapeLayout(R.id.imgLay12);
                setBitmapDraw(12);
                break;
            case R.id.img13:
                setSelectShapeLayout(R.id.imgLay13);
                setBitmapDraw(13);
                break;
            case R.id.img14:
                setSelectShapeLayout(R.id.imgLay14);
                setBitmapDraw(14);
                break;
            case R.id.img15:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            setSelectShapeLayout(R.id.imgLay15);
                            setBitmapDraw(15);
                        }
                    });
                    mInterstitialAd.show();
                } else {
                    setSelectShapeLayout(R.id.imgLay15);
                    setBitmapDraw(15);
                }

                break;
            case R.id.img16:
                setSelectShapeLayout(R.id.imgLay16);
                setBitmapDraw(16);
                break;
            case R.id.img17:
                setSelectShapeLayout(R.id.imgLay17);
                setBitmapDraw(17);
                break;
            case R.id.img18:
                setSelectShapeLayout(R.id.imgLay18);
                setBitmapDraw(18);
                break;
            case R.id.img19:
                setSelectShapeLayout(R.id.imgLay19);
                setBitmapDraw(19);
                break;
            case R.id.img2:
                setSelectShapeLayout(R.id.imgLay2);
                setBitmapDraw(2);
                break;
            case R.id.img20:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            setSelectShapeLayout(R.id.imgLay20);
                            setBitmapDraw(20);
                        }
                    });
                    mInterstitialAd.show();
                } else {
                    setSelectShapeLayout(R.id.imgLay20);
                    setBitmapDraw(20);
                }

                break;
            case R.id.img21:
                setSelectShapeLayout(R.id.imgLay21);
                setBitmapDraw(21);
                break;
            case R.id.img22:
                setSelectShapeLayout(R.id.imgLay22);
                setBitmapDraw(22);
                break;
            case R.id.img23:
                setSelectShapeLayout(R.id.imgLay23);
                setBitmapDraw(23);
                break;
            case R.id.img24:
                setSelectShapeLayout(R.id.imgLay24);
                setBitmapDraw(24);
                break;
            case R.id.img25:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            setSelectShapeLayout(R.id.imgLay25);
                            setBitmapDraw(25);
                        }
                    });
                    mInterstitialAd.show();
                } else {
                    setSelectShapeLayout(R.id.imgLay25);
                    setBitmapDraw(25);
                }

                break;
            case R.id.img26:
                setSelectShapeLayout(R.id.imgLay26);
                setBitmapDraw(26);
                break;
            case R.id.img27:
                setSelectShapeLayout(R.id.imgLay27);
                setBitmapDraw(27);
                break;
            case R.id.img28:
                setSelectShapeLayout(R.id.imgLay28);
                setBitmapDraw(28);
                break;
            case R.id.img29:
                setSelectShapeLayout(R.id.imgLay29);
                setBitmapDraw(29);
                break;
            case R.id.img3:
                setSelectShapeLayout(R.id.imgLay3);
                setBitmapDraw(3);
                break;
            case R.id.img30:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            setSelectShapeLayout(R.id.imgLay30);
                            setBitmapDraw(30);
                        }
                    });
                    mInterstitialAd.show();
                } else {
                    setSelectShapeLayout(R.id.imgLay30);
                    setBitmapDraw(30);
                }

                break;
            case R.id.img31:
                setSelectShapeLayout(R.id.imgLay31);
                setBitmapDraw(31);
                break;
            case R.id.img32:
                setSelectShapeLayout(R.id.imgLay32);
                setBitmapDraw(32);
                break;
            case R.id.img33:
                setSelectShapeLayout(R.id.imgLay33);
                setBitmapDraw(33);
                break;
            case R.id.img34:
                setSelectShapeLayout(R.id.imgLay34);
                setBitmapDraw(34);
                break;
            case R.id.img35:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            setSelectShapeLayout(R.id.imgLay35);
                            setBitmapDraw(35);
                        }
                    });
                    mInterstitialAd.show();
                } else {
                    setSelectShapeLayout(R.id.imgLay35);
                    setBitmapDraw(35);
                }

                break;
            case R.id.img36:
                setSelectShapeLayout(R.id.imgLay36);
                setBitmapDraw(36);
                break;
            case R.id.img37:
                setSelectShapeLayout(R.id.imgLay37);
                setBitmapDraw(37);
                break;
            case R.id.img38:
                setSelectShapeLayout(R.id.imgLay38);
                setBitmapDraw(38);
                break;
            case R.id.img39:
                setSelectShapeLayout(R.id.imgLay39);
                setBitmapDraw(39);
                break;
            case R.id.img4:
                setSelectShapeLayout(R.id.imgLay4);
                setBitmapDraw(4);
                break;
            case R.id.img40:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            setSelectShapeLayout(R.id.imgLay40);
                            setBitmapDraw(40);
                        }
                    });
                    mInterstitialAd.show();
                } else {
                    setSelectShapeLayout(R.id.imgLay40);
                    setBitmapDraw(40);
                }

                break;
            case R.id.img41:
                setSelectShapeLayout(R.id.imgLay41);
                setBitmapDraw(41);
                break;
            case R.id.img42:
                setSelectShapeLayout(R.id.imgLay42);
                setBitmapDraw(42);
                break;
            case R.id.img43:
                setSelectShapeLayout(R.id.imgLay43);
                setBitmapDraw(43);
                break;
            case R.id.img44:
                setSelectShapeLayout(R.id.imgLay44);
                setBitmapDraw(44);
                break;
            case R.id.img45:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            setSelectShapeLayout(R.id.imgLay45);
                            setBitmapDraw(45);
                        }
                    });
                    mInterstitialAd.show();
                } else {
                    setSelectShapeLayout(R.id.imgLay45);
                    setBitmapDraw(45);
                }

                break;
            case R.id.img46:
                setSelectShapeLayout(R.id.imgLay46);
                setBitmapDraw(46);
                break;
            case R.id.img5:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            setSelectShapeLayout(R.id.imgLay5);
                            setBitmapDraw(5);
                        }
                    });
                    mInterstitialAd.show();
                } else {
                    setSelectShapeLayout(R.id.imgLay5);
                    setBitmapDraw(5);
                }

                break;
            case R.id.img6:
                setSelectShapeLayout(R.id.imgLay6);
                setBitmapDraw(6);
                break;
            case R.id.img7:
                setSelectShapeLayout(R.id.imgLay7);
                setBitmapDraw(7);
                break;
            case R.id.img8:
                setSelectShapeLayout(R.id.imgLay8);
                setBitmapDraw(8);
                break;
            case R.id.img9:
                setSelectShapeLayout(R.id.imgLay9);
                setBitmapDraw(9);
                break;
        }
    }

    /**
     * Current overlay tint, starting as opaque white. It is initialised when the instance is
     * created, so the first setBitmapDraw call in initialization already has a colour to apply.
     */
    private int shadowColor = Color.parseColor("#ffffff");

    /**
     * Remembers the picked colour and tints the current shape with it. setBitmapDraw reapplies
     * shadowColor to every new shape, so the tint carries over when the user changes shapes.
     */
    private void updateColor(int color) {
        shadowColor = color;
        // Turns the int into hex and parses it back. For an opaque colour such as 0xFF3366CC,
        // toHexString gives "ff3366cc", and "#ff3366cc" parses to the same ARGB value.
        // ImageView.setColorFilter(int) blends in SRC_ATOP mode, so the shape's visible pixels
        // take the colour and its transparent parts stay transparent.
        imgUpper.setColorFilter(Color.parseColor("#" + Integer.toHexString(color)));
    }

    /**
     * Maps a shape index to the drawable named "shaped_<i>" and decides whether saving is allowed.
     * Index 12 loads "shaped_12", and index 0 falls back to "shaped_1". Indices up to 5 are always
     * usable. Indices 6 to 10 need any value under "openPage" in the StandOutPref store. Indices
     * 11 and above need "isAdsDisabled" in the default preferences. The outcome lands in
     * shapeUnlocked, which the done button checks before saving.
     */
    private void setBitmapDraw(int i) {
        String mDrawableName;
        // Any i other than 0 is used as it is. Index 0 loads shape 1's drawable, but _position
        // below still records 0.
        if (i != 0) {
            mDrawableName = "shaped_" + String.valueOf(i);
        } else {
            mDrawableName = "shaped_" + String.valueOf(1);
        }
        // Resolves the drawable id from its name at runtime, so the drawables must keep the
        // "shaped_N" naming for N from 1 to 46.
        int resID = getResources().getIdentifier(mDrawableName, "drawable", getPackageName());
        imgUpper.setImageResource(resID);
        // A new image resource does not carry the tint over, so the current shadowColor is applied
        // again after every shape change.
        imgUpper.setColorFilter(Color.parseColor("#" + Integer.toHexString(shadowColor)));
        // Stored before the unlock checks. It reflects the chosen shape whether or not that shape
        // is usable.
        _position = i;
        if (i <= 5) {
            shapeUnlocked = true;
        } else {
            if (i > 5 && i < 11) {
                if (prefs.getString("openPage", null) != null) {
                    shapeUnlocked = true;
                    // Besides allowing the save, this hides the lock overlays on tiles 6 to 10 as
                    // a side effect.
                    setImageVisibility();
                } else {
                    shapeUnlocked = false;
                }
            } else {
                if (preferences.getBoolean("isAdsDisabled", false)) {
                    shapeUnlocked = true;
                    // Hides the locks on tiles 11 to 46. The locks on 6 to 10 stay unless
                    // "openPage" is also present.
                    setImageVisibilityAll();
                } else {
                    shapeUnlocked = false;
                }
            }
        }
    }

    /**
     * Highlights exactly one tile frame, the one whose view id equals id, and clears the others.
     * An id that matches no frame leaves all 46 cleared.
     */
    public void setSelectShapeLayout(int id) {

        // A full pass over all 46 frames on every tap, so no earlier highlight is left behind.
        for (int i = 0; i < layArr.length; i++) {
            if (layArr[i].getId() == id) {
                layArr[i].setBackgroundColor(getResources().getColor(R.color.select));
            } else {
                layArr[i].setBackgroundColor(getResources().getColor(R.color.trans));
            }
        }
    }

    /**
     * Puts the full-size source bitmap into every tile image, 46 in all. It must run after
     * ImageArr is filled.
     */
    public void setImage() {

        for (ImageView tile : ImageArr) {
            tile.setImageBitmap(bitmap);
        }
    }

    /**
     * Hides the views in lockArr (5 slots). Called when shapes 6 to 10 become unlocked.
     */
    public void setImageVisibility() {

        for (ImageView lock : lockArr) {
            lock.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the views in lockArrAll (36 slots, the same count as shapes 11 to 46). Called when all
     * shapes become unlocked.
     */
    public void setImageVisibilityAll() {

        for (ImageView lock : lockArrAll) {
            lock.setVisibility(View.GONE);
        }
    }

    /**
     * Frames a bitmap with a solid border. It makes a canvas larger by twice borderSize in each
     * direction, fills it with color and draws the original at offset borderSize. Example: 200 by
     * 200 with borderSize 3 becomes 206 by 206, with the photo at pixels 3 to 202 on each axis.
     * The new bitmap keeps bmp's pixel config.
     */
    private Bitmap addBorder(Bitmap bmp, int borderSize, int color) {
        Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize * 2, bmp.getHeight() + borderSize * 2, bmp.getConfig());
        Canvas canvas = new Canvas(bmpWithBorder);
        // Filling the whole canvas first means that, once the photo is drawn over the middle, only
        // the 3 px margin shows the colour.
        canvas.drawColor(color);
        canvas.drawBitmap(bmp, borderSize, borderSize, null);
        return bmpWithBorder;
    }

    /**
     * Captures the work area, decides on the logo, then writes the PNG on a worker thread while a
     * dialog blocks the screen. The drawing-cache captures need view access and so must run on the
     * UI thread before the thread starts. The dismiss listener set at the end opens the share
     * screen.
     */
    private void SaveImage() {
        // The drawing cache holds what lay_main currently shows, photo and shape overlay together.
        // The bitmap is taken from it before the cache is disabled again.
        lay_main.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(lay_main.getDrawingCache());
        lay_main.setDrawingCacheEnabled(false);

        // The logo layout is shown just long enough to capture it into logo_Btm, then hidden
        // again, so the user does not see it on screen.
        logo_ll.setVisibility(View.VISIBLE);
        logo_ll.setDrawingCacheEnabled(true);
        Bitmap logo_Btm = Bitmap.createBitmap(logo_ll.getDrawingCache());
        logo_ll.setDrawingCacheEnabled(false);
        logo_ll.setVisibility(View.GONE);
        // Set before any logo merge, so this always holds the plain capture.
        withoutWatermark = bitmap;
        // With ads disabled, the file gets the plain capture. Otherwise ImageUtils.mergelogo
        // combines the capture with the logo bitmap.
        if (preferences.getBoolean("isAdsDisabled", false)) {
            bitmapF = bitmap;
        } else {
            bitmapF = ImageUtils.mergelogo(bitmap, logo_Btm);
        }

        // The dialog stays up until the worker dismisses it after a successful write, or until
        // fail closes it.
        final ProgressDialog ringProgressDialog = new ProgressDialog(WorkActivity.this);
        ringProgressDialog.setMessage("Saving image..");
        // Not cancelable, so neither back nor an outside touch can dismiss it and open the share
        // screen early.
        ringProgressDialog.setCancelable(false);
        ringProgressDialog.show();
        // File I/O runs off the UI thread. Everything it needs, bitmapF and the dialog, was set up
        // above.
        new Thread(new Runnable() {
            /**
             * On the UI thread, closes the dialog without opening the share screen and shows
             * message.
             */
            private void fail(final String message) {
                // Called from the worker, runOnUiThread posts this runnable instead of running it.
                // It therefore runs after SaveImage has returned and the share listener has been
                // set, so clearing the listener here reliably stops the share screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ringProgressDialog.setOnDismissListener(null);
                        ringProgressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void run() {
                // Any exception not caught in the inner block, such as an interrupted sleep, ends
                // the thread here with nothing else done.
                try {
                    // Folder named after the app_name string, directly under the external storage
                    // root.
                    File pictureFileDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name));

                    // mkdirs is only tried when the folder is missing. Both a missing folder that
                    // cannot be created and a failed mkdirs lead to fail.
                    if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {
                        fail("Can't create directory to save image.");
                    } else {
                        // The current time in milliseconds makes the name unique per save, for
                        // example Photo_1234567890123.png.
                        final String photoFile = "Photo_" + System.currentTimeMillis() + ".png";
                        // Written on this thread and read later by the dismiss listener on the UI
                        // thread, after dismiss has been called.
                        filename = pictureFileDir.getPath() + File.separator + photoFile;
                        File pictureFile = new File(filename);
                        try {
                            // A new timestamped name normally does not exist yet. The
                            // FileOutputStream below would create the file anyway.
                            if (!pictureFile.exists()) {
                                pictureFile.createNewFile();
                            }
                            // The inner try/finally closes the stream whether the write succeeds
                            // or throws.
                            FileOutputStream ostream = new FileOutputStream(pictureFile);
                            try {
                                // PNG is lossless, so the quality value 100 does not change the
                                // output. compress reports a failed write, such as a full disk,
                                // by returning false.
                                if (!bitmapF.compress(Bitmap.CompressFormat.PNG, 100, ostream)) {
                                    throw new IOException("Can't write " + filename);
                                }
                                // Pushes any buffered bytes to the file before close.
                                ostream.flush();
                            } finally {
                                ostream.close();
                            }

                            // Tells the media scanner about the new file so it shows up in gallery
                            // apps.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pictureFile)));
                            // Also registers the file directly in MediaStore's external images
                            // table.
                            addImageGallery(pictureFile);

                        } catch (Exception e) {
                            // If writing fails, the dialog closes with an error and no share
                            // screen opens.
                            e.printStackTrace();
                            fail("Can't save image.");
                            return;
                        }
                        // Keeps the dialog up for one more second after a successful write.
                        Thread.sleep(1000);
                        // Dialog.dismiss can be called from any thread. The dismiss listener set
                        // below then runs on the UI thread.
                        ringProgressDialog.dismiss();
                    }
                } catch (Exception ex) {
                }
            }
        }).start();

        // Set after the thread starts, but the worker does not dismiss the dialog until after its
        // one-second sleep.
        ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Shows the saved path. filename is the field the worker set, not a local copy.
                Toast.makeText(getApplicationContext(), getString(R.string.saved) + " " + filename, Toast.LENGTH_SHORT).show();
                // The share screen receives "view" = "work" and "uri" = the absolute file path as
                // a plain string.
                Intent share = new Intent(WorkActivity.this, ShareImageActivity.class);
                share.putExtra("view", "work");
                share.putExtra("uri", filename);
                startActivity(share);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver in onCreate, so the receiver cannot fire after this
        // activity is gone.
        unregisterReceiver(removewatermark_update);
    }

    /**
     * Inserts a MediaStore row that points at the saved file by its absolute path.
     */
    private void addImageGallery(File file) {
        ContentValues values = new ContentValues();
        // The DATA column holds the file path.
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The insert goes into the external images collection, where image pickers and galleries
        // read from.
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
