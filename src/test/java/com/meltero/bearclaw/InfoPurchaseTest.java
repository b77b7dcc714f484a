/*
 * Tests the information screen and the purchase paths the way the app opens them, starting from
 * the option menu. openInfo clicks the menu's information button, checks that the recorded intent
 * targets Info, and builds Info from that intent, so each test reaches Info with the extras the
 * menu supplies. The tests read back the version text, the intents Info starts, a log line from
 * the review request, dialog messages and BillingSysUser.isPaid(). Together they cover the free
 * state, a buy that changes nothing, and a paid state undone by a test consume.
 */
package com.meltero.bearclaw;

import static com.meltero.bearclaw.SettingsTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InfoPurchaseTest {
    @Before
    public void setUp() { TestHost.reset(); }

    static OptionMenu openMenu() {
        return Robolectric.buildActivity(OptionMenu.class).setup().get();
    }

    /** Opens Info as the app does: the option menu's information button. */
    static Info openInfo(OptionMenu menu) {
        // button is SettingsTest's helper that finds a button by its text.
        button(menu, menu.getString(R.string.information)).performClick();
        Intent i = shadowOf(menu).getNextStartedActivity();
        assertEquals(Info.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(Info.class, i).setup().get();
    }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Returns the message text of the most recently shown dialog.
     */
    static String dialogText() { return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.org_msg)).getText().toString(); }

    /**
     * Clicks the same view the given number of times, as repeated taps.
     */
    static void tap(View v, int times) { for (int i = 0; i < times; i++) v.performClick(); }

    @Test
    public void infoShowsVersionAndOffersHelpRateAndReport() {
        Info info = openInfo(openMenu());
        // Without TestHost.pay, the version line reads Free.
        assertEquals("VERSION:2.5  Free Version", text(info, R.id.version_txt));
        assertEquals("(C) " + info.getString(R.string.supplier), text(info, R.id.supplier));

        button(info, "Help").performClick();
        Intent help = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("com.google.android.youtube", help.getPackage());
        // Help opens a playlist in the YouTube app through an ACTION_VIEW intent.
        assertTrue(help.getDataString().contains("playlist?list="));

        button(info, "Rate").performClick();
        // Exactly one log line under this tag shows a single in-app review request.
        assertEquals(1, ShadowLog.getLogsForTag("requestInAppReview()").size());

        // Set to known values before the report is built, so the flags in its body can be checked.
        DataBase.alarm.param.data[0].week.tue = true;
        DataBase.alarm.param.data[0].week.thu = false;
        button(info, info.getString(R.string.mail_title_bug_report)).performClick();
        Intent mail = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertEquals(info.getString(R.string.mail_addr), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body joins its fields with "$" and begins with the device brand; the test checks
        // only its start, a few fragments and its end.
        assertTrue(body.startsWith("mkr" + Build.BRAND + "$"));
        assertTrue(body.contains("sdk" + Build.VERSION.SDK_INT + "$"));
        assertTrue(body.contains("alm$TK0$"));
        assertTrue(body.contains("tstrue$wdtrue$thfalse$"));
        assertTrue(body.contains("clk$"));
        assertTrue(body.endsWith("cmn$fre$"));
    }

    @Test
    public void buyPathLeavesTheAppUnpaid() {
        OptionMenu menu = openMenu();
        // In the test environment, buying from the menu yields the cant_buy message.
        menu.findViewById(R.id.complete_btn).performClick();
        assertEquals(menu.getString(R.string.cant_buy), dialogText());

        Info info = openInfo(menu);
        View name = info.findViewById(R.id.app_name_display);
        // 28 taps start nothing; the 29th opens the Complete screen.
        tap(name, 28);
        assertNull(shadowOf(info).getNextStartedActivity());
        tap(name, 1);
        Intent i = shadowOf(info).getNextStartedActivity();
        assertEquals(Complete.class.getName(), i.getComponent().getClassName());
        Complete c = Robolectric.buildActivity(Complete.class, i).setup().get();
        // Buy closes Complete but leaves the app unpaid, so a new menu still shows the buy button.
        button(c, "Buy").performClick();
        assertTrue(c.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BillingSysUser.isPaid());
        assertEquals(View.VISIBLE, openMenu().findViewById(R.id.complete_btn).getVisibility());
    }

    @Test
    public void testPurchasePaysAndConsumingUnpays() {
        TestHost.pay();
        OptionMenu menu = openMenu();
        // The paid state hides both the buy button and the ad.
        assertEquals(View.GONE, menu.findViewById(R.id.complete_btn).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.ad).getVisibility());
        Info info = openInfo(menu);
        assertEquals("VERSION:2.5  Paid Version", text(info, R.id.version_txt));

        View supplier = info.findViewById(R.id.supplier);
        // 31 taps on the supplier line show no dialog at all; the 32nd shows the test consume
        // message.
        tap(supplier, 31);
        assertNull(ShadowDialog.getLatestDialog());
        tap(supplier, 1);
        assertEquals(info.getString(R.string.test_consume), dialogText());
        // the app reads the purchase again at the clock's next start
        Robolectric.buildActivity(MainActivity.class).create();
        assertFalse(BillingSysUser.isPaid());
    }
}
