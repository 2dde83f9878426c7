/*
 * Background service that every 500 ms compares Wi-Fi signal weakness (absolute RSSI) with the
 * threshold saved by SetPosition. When the signal is weaker, it speaks the message saved by
 * SetText and vibrates, once per weak period. Empty tables fall back to a threshold of "70" and a
 * built-in message. Text-to-speech starts in onCreate and speaks once when it becomes ready.
 * Polling runs from onStartCommand until onDestroy.
 */
package com.draveno.doorlock.home;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public class MyService extends Service implements TextToSpeech.OnInitListener {

    private TextToSpeech tts;
    private SQLiteDatabase db;
    private Cursor c;
    Vibrator v;
    /**
     * Set to 1 and back to 0 only by getsignal.
     */
    private int alerted = 0;

    /**
     * Creating both tables here means the queries below work on a fresh install before either
     * settings screen has been opened.
     */
    protected void openDatabase() {
        db = openOrCreateDatabase("doorlock", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS position(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, position VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS text(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, text VARCHAR);");
    }

    public MyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Database start Code
        openDatabase();
        // The engine starts asynchronously and reports back through onInit on this service.
        tts = new TextToSpeech(this, this);
        v = (Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }
    /**
     * Moves to the last row and returns column 1, the value after id, so the newest save wins. For
     * example, rows '70' then '55' give "55". The cursor is closed before returning.
     */
    protected String showRecords(String table) {
        c = db.rawQuery("SELECT * FROM " + table, null);
        c.moveToLast();
        String val ;
        if (c.getCount() == 0) {
            if (table== "text") {
               val= "You are now out of home";

            }

            else {
               val= "70";

            }
        } else {
            val = c.getString(1);
        }
        c.close();
        return val;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("Tag","log Start");
        startRepeatingTask();
        // START_STICKY asks the system to recreate the service after it is killed, and polling
        // restarts when onStartCommand runs again.
        return Service.START_STICKY;

    }

    @Override
    public void onDestroy() {
        // Removing the pending poll first stops a queued run from using the engine or database
        // after they are released.
        stopRepeatingTask();
        tts.shutdown();
        db.close();
        super.onDestroy();
        Log.e("Tag","log Destroy");
    }

    Handler mHandler = new Handler();
    private static final int INTERVAL = 500;
    Runnable mHandlerTask = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(mHandlerTask, INTERVAL);
            Log.e("Tag","log interval");
            getsignal();
        }
    };

    public void getsignal() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int rssi = wifiManager.getConnectionInfo().getRssi();
        // RSSI is negative dBm, so larger means weaker. With a threshold of 70, a reading of -75
        // gives 75 > 70 and alerts, while -65 gives 65 and resets the latch.
        int weakness = Math.abs(rssi);
        // The threshold is read again on every tick, so a newly saved position takes effect
        // without restarting the service.
        String dbval = showRecords("position");
        int threshold = Integer.parseInt(dbval);

        if (weakness > threshold) {
            // alerted latches so the alert fires once per crossing. It resets only when the
            // signal returns to the threshold or stronger.
            if (alerted == 0) {
                speakOutNow();
                alerted = 1;
            }
        }
        else {
            alerted = 0;
        }
    }

    void startRepeatingTask() {
        mHandlerTask.run();
    }

    void stopRepeatingTask() {
        mHandler.removeCallbacks(mHandlerTask);

    }
    private void speakOutNow() {
        String text = showRecords("text");
        // QUEUE_FLUSH drops anything still being spoken before the new message. The vibration
        // lasts 500 ms.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        v.vibrate(500);
        Log.e("TAG",text);

    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.ENGLISH);
            if (result != TextToSpeech.LANG_MISSING_DATA
                    && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                // Speaks the message once as soon as the engine is ready, whatever the signal is.
                speakOutNow();
            }
        }
    }
}
