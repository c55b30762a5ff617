// Stand-in for the device's GPU under Robolectric, part 2: EGL has no native code there, so
// GPUImage's off-screen PixelBuffer can't be made. This shadow keeps the size and drives the
// renderer as the real buffer does (surface created and changed, one frame drawn), so each filter's
// own set-up and draw calls run; the GLES20 calls do nothing and the frame read back is blank.
package creative.pic.artsyphotoeffecteditor.gpu;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.PixelBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PixelBuffer.class)
public class ShadowPixelBuffer {

    private int width, height;
    private GLSurfaceView.Renderer renderer;

    @Implementation
    protected void __constructor__(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        // Null is passed for the GL object and EGL config, where the real buffer passes live ones,
        // so a renderer that uses them would fail.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    @Implementation
    protected Bitmap getBitmap() {
        renderer.onDrawFrame(null);
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Implementation
    protected void destroy() {
        renderer.onDrawFrame(null);
    }
}
