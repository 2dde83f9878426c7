/*
 * Shows the current Wi-Fi signal strength (RSSI), refreshed every 500 ms, and on a button press
 * saves its absolute value as a new row in the "position" table of the "doorlock" database, then
 * stops refreshing. The refresh loop is a Runnable that re-posts itself on a Handler before each
 * read. onPause and onDestroy remove it, and onResume starts it again. MyService reads the last
 * row of this table as its alert threshold.
 */
package com.draveno.doorlock.SetPosition;

import android.app.Fragment;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.draveno.doorlock.R;

public class SetPosition extends Fragment {
    TextView textView;
    Button savePostion;
    WifiManager wifiManager;
    private SQLiteDatabase db;
    /**
     * Refresh period of the signal poll, in milliseconds.
     */
    private static final int INTERVAL = 500;

    /**
     * Stores the index in the arguments bundle, where getShownIndex reads it back with a default
     * of 0.
     */
    public static SetPosition newInstance(int index) {
        SetPosition f = new SetPosition();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }
    protected void createDatabase() {
        // Opens the same "doorlock" database that MyService uses. IF NOT EXISTS keeps earlier rows
        // when the view is recreated.
        db = getActivity().openOrCreateDatabase("doorlock", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS position(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, position VARCHAR);");
    }

    public int getShownIndex() {
        return getArguments().getInt("index", 0);
    }

    Handler mHandler = new Handler();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.set_position, container, false);
        textView = view.findViewById(R.id.TextDoorPostion);
        savePostion = view.findViewById(R.id.savePostion);
        createDatabase();

        startRepeatingTask();

        savePostion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                insertIntoDB();
                stopRepeatingTask();
            }
        });
        return view;
    }


    /**
     * The label is the only place the reading is kept, so insertIntoDB saves whatever was last
     * displayed here.
     */
    public void getsignal(){
        wifiManager = (WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int rssi = wifiManager.getConnectionInfo().getRssi();
        textView.setText(rssi+"");
    }

    Runnable mHandlerTask = new Runnable()
    {
        @Override
        public void run() {
            // Posting the next run before reading keeps the loop going every INTERVAL ms, and only
            // removeCallbacks stops it.
            mHandler.postDelayed(mHandlerTask, INTERVAL);
            getsignal();
        }
    };

    void startRepeatingTask() {
        // Runs the first read at once instead of waiting one interval.
        mHandlerTask.run();
    }

    void stopRepeatingTask() {
        mHandler.removeCallbacks(mHandlerTask);
    }

    protected void insertIntoDB() {

        String fromTB = textView.getText().toString().trim();
        int position=Integer.parseInt(fromTB);
        // RSSI is negative dBm, so a displayed -67 is stored as '67', the same positive scale
        // MyService compares against.
        int newposition =Math.abs(position);
        if (fromTB.equals("")) {
            Toast.makeText(getActivity(), "Please fill all fields", Toast.LENGTH_LONG).show();

        } else {
            // The value is stored as quoted text, and MyService turns it back into a number with
            // Integer.parseInt.
            String query="INSERT INTO position (position) VALUES('" + newposition + "');";
            db.execSQL(query);
            Toast.makeText(getActivity(), "Saved Successfully", Toast.LENGTH_LONG).show();

        }

    }

    @Override
    public void onDestroy()
    {
        // Removes the pending poll so it no longer posts to this Handler once the fragment is
        // gone.
        stopRepeatingTask();
        db.close();
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        // Stops polling while the fragment is not visible, and onResume restarts it.
        stopRepeatingTask();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        startRepeatingTask();
        super.onResume();
    }
}
