package com.meltero.bearclaw;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The host's part for tests: media info, the clock's time, a fresh process state, a test purchase. */
final class TestHost {
    private TestHost() {}

    /** What a new process has: no settings loaded, no purchase, sounds that play for 3 s on players that fail in a wrong state as a device's do. */
    static void reset() {
        // These statics outlive a test in the same JVM; nulling them makes the app load its
        // settings again.
        DataBase.alarm = null; DataBase.notify = null; DataBase.common = null;
        DataBase.clock = null; DataBase.clock_edit = null;
        Painter.edit_mode = false;
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        // The old purchase goes before billing is created, so the first billing check sees none.
        unpay();
        BillingSysUser.createBilling(Robolectric.buildActivity(Activity.class).get());
        // UTC keeps times and dates independent of the machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    /** A test's own purchase in the billing stand-in; the app reads it at its next billing check. */
    static void pay() {
        // The order id is the app's product code, which is what the billing check looks for.
        BillingClient.addTestPurchase(new Purchase(BillingSysUser.code, "test-token", Purchase.PurchaseState.PURCHASED));
        BillingSysUser.checkPaid();
    }

    static void unpay() {
        BillingClient b = BillingClient.newBuilder(null).build();
        b.queryPurchasesAsync(null, (r, list) -> {
            for (Purchase p : list) b.consumeAsync(com.android.billingclient.api.ConsumeParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build(), (r2, t) -> {});
        });
    }

    /** Sets the default time zone so that Calendar.getInstance() now reads h:m:s (today or the day the offset lands on). */
    static void setNow(int h, int m, int s) {
        long now = System.currentTimeMillis();
        // want is milliseconds since midnight plus 50 ms, so the clock shows s for the next 950
        // ms.
        long day = 24L * 3600 * 1000, want = ((h * 60L + m) * 60 + s) * 1000 + 50;
        long offset = Math.floorMod(want - now, day);
        // Keeps the offset in (-12 h, 12 h], which fits in an int. Example: at 10:00 UTC, asking
        // for 09:00 gives 23 h mod a day, shifted to -1 h.
        if (offset > 12 * 3600 * 1000) offset -= day;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    /** The host's part: a media store that lists these audio files. */
    static void mediaStore(String mime, File... files) {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
                // Rows are media type, mime and path in that order; a projection without exactly
                // three columns makes addRow throw.
                MatrixCursor c = new MatrixCursor(projection);
                for (File f : files) c.addRow(new Object[]{MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO, mime, f.getPath()});
                return c;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues v) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    /** The shown view whose text is this, as a person finds it. */
    static View find(View v, String text) {
        // Depth first, and the first match wins; unlike SettingsTest.button, the whole text must
        // match and the view must be shown.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /**
     * Read in the default zone that reset or setNow set.
     */
    static int field(int f) { return Calendar.getInstance().get(f); }
}
