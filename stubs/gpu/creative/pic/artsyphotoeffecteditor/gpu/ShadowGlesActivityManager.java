// Stand-in for the device's GPU under Robolectric, part 1: Robolectric's device reports no OpenGL
// ES, so GPUImage refuses to start. This shadow of ActivityManager reports OpenGL ES 2.0.
package creative.pic.artsyphotoeffecteditor.gpu;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowGlesActivityManager extends ShadowActivityManager {

    @Implementation
    @Override
    protected ConfigurationInfo getDeviceConfigurationInfo() {
        // Only reqGlEsVersion is filled in; the other fields keep their defaults, unlike a real
        // device's configuration.
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        return info;
    }
}
