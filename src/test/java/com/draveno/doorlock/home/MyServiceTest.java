/*
 * Runs MyService through create and start under Robolectric, with rows seeded into its database
 * and the signal faked on the Wi-Fi manager. Advancing the main looper clock in 500 ms steps lets
 * one poll run per step. The speech shadow records what the service said, so tests can check when
 * it speaks and what it says.
 */
package com.draveno.doorlock.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWifiInfo;

/** The alert: MyService created and started as Android would, polling the signal every 500 ms. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private void setRssi(int rssi) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * Moving the clock by exactly one interval runs one poll at the new reading.
     */
    private void pollAt(int rssi) {
        setRssi(rssi);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Reads the list from the newest TextToSpeech instance, which is assumed to be the one the
     * service made.
     */
    private List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    @Test
    public void speaksNewestTextOncePerCrossingUntilDestroyed() {
        // create() runs before the inserts, which need the position and text tables to exist.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
        SQLiteDatabase db = app.openOrCreateDatabase("doorlock", Context.MODE_PRIVATE, null);
        // Two rows go into each table. The newest pair (60, "Door open") must win over (80,
        // "old").
        for (String[] row : new String[][]{{"80", "old"}, {"60", "Door open"}}) {
            db.execSQL("INSERT INTO position (position) VALUES (?)", new Object[]{row[0]});
            db.execSQL("INSERT INTO text (text) VALUES (?)", new Object[]{row[1]});
        }
        db.close();
        setRssi(-61);
        // At -61 the magnitude 61 is past the saved 60, so the service speaks on start, flushing
        // the queue and vibrating for 500 ms.
        service.startCommand(0, 1);
        assertEquals(Arrays.asList("Door open"), spoken());
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getQueueMode());
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // The count of unclosed-resource errors is noted here, so that after the polls it can show
        // no cursor was left open.
        int open = ShadowCloseGuard.getErrors().size();
        pollAt(-61);
        assertEquals(1, spoken().size());
        // Staying at -61 does not repeat the alert. Going back to -60 and then to -61 counts as a
        // new crossing, so the alert is spoken a second time.
        pollAt(-60);
        pollAt(-61);
        assertEquals(2, spoken().size());
        assertEquals("each poll closes its cursors", open, ShadowCloseGuard.getErrors().size());

        // Once the service is destroyed, polling stops, and a further crossing speaks nothing.
        service.destroy();
        pollAt(-60);
        pollAt(-61);
        assertEquals(2, spoken().size());
    }

    @Test
    public void emptyTablesAlertPast70WithDefaultText() {
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
        // With both tables empty the threshold is 70. At -70 nothing is said, so a reading must go
        // strictly past 70 to trigger the default message.
        setRssi(-70);
        service.startCommand(0, 1);
        assertTrue(spoken().isEmpty());
        pollAt(-71);
        assertEquals(Arrays.asList("You are now out of home"), spoken());
    }
}
