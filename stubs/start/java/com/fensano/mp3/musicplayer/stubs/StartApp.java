/*
 * Starts the app in its host here, Robolectric, with the media store stand-in indexing the music
 * folder named by -Dmusic.dir. It launches the app as a device's launcher would, lets the splash
 * screen hand over to the main screen, prints the texts the main screen shows and saves a PNG of it
 * to -Dscreen.png (default target/main-screen.png). Not a test; run it with
 * mvn -q test -Dtest=StartApp -Dmusic.dir=/path/to/music -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.fensano.mp3.musicplayer.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String musicDir = System.getProperty("music.dir");
        if (musicDir == null || !new File(musicDir).isDirectory()) {
            throw new IllegalArgumentException("Name a music folder: -Dmusic.dir=/path/to/music");
        }
        Application app = RuntimeEnvironment.getApplication();
        System.out.println(MediaStoreStub.install(app, new File(musicDir)) + " songs indexed in " + musicDir);
        // As the user allows it when the app asks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As the system does, bindService creates and binds the app's own service.
        System.setProperty("robolectric.bindRealServices", "true");

        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Robolectric's main looper stays paused, so its clock is moved on by hand for the splash
        // screen's posted work to run, which on a device happens by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Robolectric only records the intent the splash screen starts and opens no activity, so
        // the main screen is built from that intent below.
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            throw new IllegalStateException(splash.getClass().getSimpleName() + " started no activity");
        }
        Activity main = launch(next);
        shadowOf(Looper.getMainLooper()).idle();

        View screen = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName() + " shows:");
        printTexts(screen);
        // The native graphics mode set on the class makes draw paint real pixels into this bitmap,
        // which Robolectric's legacy graphics mode leaves blank.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screen.png", "target/main-screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png);
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    // Texts of the views on screen; an empty field shows its hint.
    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
