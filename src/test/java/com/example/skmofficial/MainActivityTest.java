/*
 * Holds the helpers launch and idleUntil, which ContactsTest imports, along with checks of the
 * screen's views, its drawn image and its notification permission request. launch goes through the
 * package manager's launch intent, so the manifest's launcher entry is exercised too. idleUntil
 * alternates checks with running the main looper, because network answers are posted from other
 * threads.
 */
package com.example.skmofficial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/**
 * NATIVE graphics makes draw fill the bitmap with real pixels rather than leave it blank.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /** Opens the screen as a phone's launcher does: through the launch intent resolved from the manifest. */
    static MainActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity, which would fail on the next line.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and visible. The cast fails if
        // the launcher entry names another class.
        return (MainActivity) Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Checks first, then runs the main looper, until done holds or five seconds pass: Volley answers on its own threads. */
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Sleeps 20 ms between rounds. It returns false on timeout instead of throwing, so callers
        // must assert the result themselves.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return false;
    }

    /** The start: with a contacts stand-in running, the banner and footer show its data in target/screen.png. */
    @Test
    public void launcherOpensScreen() throws Exception {
        MainActivity activity = launch();
        TextView banner = activity.findViewById(R.id.textbanner);
        assertEquals(TextUtils.TruncateAt.MARQUEE, banner.getEllipsize());
        // A marquee only scrolls while the view is selected.
        assertTrue(banner.isSelected());
        assertTrue(activity.findViewById(R.id.viber) instanceof Button);
        assertTrue(activity.findViewById(R.id.telegram) instanceof Button);
        assertTrue(activity.findViewById(R.id.directViber) instanceof Button);
        assertTrue(activity.findViewById(R.id.vbphonenumber) instanceof TextView);
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());

        // The result is not asserted, so the image is still written when no text arrives within
        // five seconds.
        idleUntil(() -> banner.length() > 0);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist; PNG is lossless, so the quality argument of 100
        // has no effect.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void asksForNotificationsUntilGranted() throws Exception {
        // The first launch asks for POST_NOTIFICATIONS with request code 101.
        PermissionsRequest request = shadowOf(launch()).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Once the permission is granted, a fresh launch asks for nothing.
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }
}
