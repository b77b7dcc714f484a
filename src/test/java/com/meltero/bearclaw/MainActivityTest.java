package com.meltero.bearclaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    @org.junit.Before
    public void setUp() { TestHost.reset(); }

    @Test
    public void launcherStartsTheClock() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.meltero.bearclaw");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));

        View upper = a.findViewById(R.id.bg_upper), clock = a.findViewById(R.id.painter_v), lower = a.findViewById(R.id.bg_lower);
        assertNotNull(upper);
        assertNotNull(lower);
        assertEquals(MainActivity.painter_v, clock);
        assertEquals(View.VISIBLE, clock.getVisibility());

        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        int lit = 0;
        for (int y = 0; y < b.getHeight(); y += 4)
            for (int x = 0; x < b.getWidth(); x += 4)
                if ((b.getPixel(x, y) & 0xffffff) != 0) lit++;
        org.junit.Assert.assertTrue("clock drew nothing", lit > 0);
    }
}
