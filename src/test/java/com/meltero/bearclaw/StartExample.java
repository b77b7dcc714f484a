/*
 * A single test launches MainActivity from a launcher intent under Robolectric with native
 * graphics, lets 2 s of main-looper time pass, draws the window's decor view into a bitmap and
 * writes it as a PNG under target/start. It asserts nothing and only prints where the picture
 * went.
 */
package com.meltero.bearclaw;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The start: runs the launcher activity in its host, Robolectric, and saves a picture of the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        // The host's part: media info for every sound the app may play.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // makeMainActivity builds an ACTION_MAIN intent with CATEGORY_LAUNCHER, the same one a
        // launcher sends.
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                android.content.Intent.makeMainActivity(new android.content.ComponentName("com.meltero.bearclaw", MainActivity.class.getName()))).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = a.getWindow().getDecorView();
        // The size comes from the layout done in setup(); a width or height of zero would make
        // createBitmap throw IllegalArgumentException.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        File out = new File("target/start/main.png");
        out.getParentFile().mkdirs();
        // PNG is lossless, so the quality value of 100 is ignored.
        try (FileOutputStream f = new FileOutputStream(out)) { b.compress(Bitmap.CompressFormat.PNG, 100, f); }
        System.out.println("Screen saved: " + out.getAbsolutePath());
    }
}
