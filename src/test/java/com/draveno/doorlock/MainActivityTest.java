/*
 * Runs the home screen and the screens it opens under Robolectric, pressing the real buttons of a
 * launched MainActivity and checking what the screens show and store. A test feeds in a signal
 * strength through the Wi-Fi manager's shadow and pumps the paused main looper to let posted work
 * and timed polling run. It then reads back what the screens saved through the app's own
 * "doorlock" database. Each test starts a new activity, so views from one test never leak into
 * another.
 */
package com.draveno.doorlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draveno.doorlock.home.MyService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Each screen job, started from the launcher activity and driven through its real buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * setRssi writes fake readings into this manager's shadow, and the screens under test read the
     * signal from that same manager.
     */
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    private MainActivity launch() {
        // setup() drives the activity through create, start and resume, so the HomeTask fragment's
        // views exist when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * performClick runs the listener at once, but fragment transactions and toasts it posts only
     * happen when the paused main looper is idled. Without that step, findViewById for the newly
     * opened screen would find nothing.
     */
    private void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setRssi(int rssi) {
        // A fresh WifiInfo is built on each call, so setRssi(-63) makes the next
        // getConnectionInfo() report -63.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * Each table has one column named like the table itself, so stored("position") runs SELECT
     * position FROM position and returns the rows as strings in cursor order. The cursor and the
     * database are both closed on exit.
     */
    private List<String> stored(String table) {
        List<String> rows = new ArrayList<>();
        try (SQLiteDatabase db = app.openOrCreateDatabase("doorlock", Context.MODE_PRIVATE, null);
             Cursor c = db.rawQuery("SELECT " + table + " FROM " + table, null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
        }
        return rows;
    }

    /**
     * The launcher intent must resolve to MainActivity. With no service reported running, home
     * offers start (service) and hides stop.
     */
    @Test
    public void launchShowsHomeWithStartWhenServiceIsNotRunning() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity activity = launch();
        for (int id : new int[]{R.id.connectrouter, R.id.setposition, R.id.settext}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.service).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.stop).getVisibility());
    }

    @Test
    public void launchShowsStopWhenServiceIsRunning() {
        // Listing a RunningServiceInfo for MyService makes the activity manager report it as
        // running, so home should show stop instead of start.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MyService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stop).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.service).getVisibility());
    }

    /**
     * When Wi-Fi is off the connect button is enabled, and pressing it turns Wi-Fi on.
     */
    @Test
    public void connectRouterTurnsWifiOnAndIsDisabledWhileConnected() {
        wifi.setWifiEnabled(false);
        MainActivity activity = launch();
        assertTrue(activity.findViewById(R.id.connectrouter).isEnabled());
        click(activity, R.id.connectrouter);
        assertTrue(wifi.isWifiEnabled());

        // The enabled state is decided when the screen is built, so after faking a connected Wi-Fi
        // network the check uses a newly launched activity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(launch().findViewById(R.id.connectrouter).isEnabled());
    }

    @Test
    public void setPositionFollowsSignalAndSavesItsMagnitude() {
        setRssi(-63);
        MainActivity activity = launch();
        click(activity, R.id.setposition);
        TextView level = activity.findViewById(R.id.TextDoorPostion);
        // The reading is shown signed and unchanged.
        assertEquals("-63", level.getText().toString());
        setRssi(-58);
        // Advancing 500 ms must pick up the new reading, so the screen polls at least that often.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("-58", level.getText().toString());

        click(activity, R.id.savePostion);
        // Only the magnitude is saved, with no sign: -58 is stored as "58".
        assertEquals(Collections.singletonList("58"), stored("position"));
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        setRssi(-80);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After saving, a full second at -80 leaves -58 on screen, so polling has stopped.
        assertEquals("-58", level.getText().toString());

        // Popping the back stack must bring home back, with its setposition button.
        activity.getFragmentManager().popBackStackImmediate();
        assertNotNull(activity.findViewById(R.id.setposition));
    }

    @Test
    public void setTextStoresTheMessageAsTypedAndRejectsBlank() {
        MainActivity activity = launch();
        click(activity, R.id.settext);
        EditText message = activity.findViewById(R.id.alramtext);
        // A message of only whitespace counts as blank and is rejected, and nothing is written to
        // the table.
        message.setText("   ");
        click(activity, R.id.savetext);
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        assertTrue(stored("text").isEmpty());

        message.setText("Don't leave, \"door\" open");
        click(activity, R.id.savetext);
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        // Apostrophes, commas and double quotes are stored exactly as typed.
        assertEquals(Collections.singletonList("Don't leave, \"door\" open"), stored("text"));
    }

    @Test
    public void startAndStopSwitchTheServiceAndTheButtons() {
        // The manifest must declare MyService for it to be started by intent.
        assertNotNull(app.getPackageManager().resolveService(new Intent(app, MyService.class), 0));
        MainActivity activity = launch();
        click(activity, R.id.service);
        // Pressing start must send a start intent for MyService, and start and stop then swap
        // visibility.
        assertEquals(MyService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stop).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.service).getVisibility());

        click(activity, R.id.stop);
        assertEquals(MyService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.service).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.stop).getVisibility());
    }
}
