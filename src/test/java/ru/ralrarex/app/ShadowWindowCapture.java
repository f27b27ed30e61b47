package ru.ralrarex.app;

import android.view.View;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * captureToImage() under Robolectric: ui-test 1.7.6 forces a redraw by posting to the paused main
 * looper and then waits for it, which never comes; the window is drawn anyway, so the force is a
 * no-op here. Java, because TestContext is internal to Kotlin.
 */
@Implements(className = "androidx.compose.ui.test.android.WindowCapture_androidKt", isInAndroidSdk = false)
public class ShadowWindowCapture {
    @Implementation
    protected static void forceRedraw(View view, androidx.compose.ui.test.TestContext testContext) {
    }
}
