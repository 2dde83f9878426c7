/*
 * Home screen of the app. It disables the connect button when Wi-Fi is already connected, and
 * otherwise that button turns Wi-Fi on. Two buttons swap the content_main container for
 * SetPosition or SetText and push the change onto the back stack, so Back returns here. A
 * Start/Stop pair starts or stops MyService, and only one of them is visible at a time. Which one
 * shows first depends on whether MyService is in the list of running services.
 */
package com.draveno.doorlock.home;

import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.draveno.doorlock.R;
import com.draveno.doorlock.SetPosition.SetPosition;
import com.draveno.doorlock.SetText.SetText;

public class HomeTask extends Fragment {
/**
 * All five buttons are looked up and wired in onCreateView.
 */
Button connectwifi, setpostion, settext, StartService, StopService;

    public static HomeTask newInstance(int index) {
        HomeTask f = new HomeTask();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }
    public int getShownIndex() {
        return getArguments().getInt("index", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_layout, container, false);
        connectwifi = view.findViewById(R.id.connectrouter);
        setpostion = view.findViewById(R.id.setposition);
        settext = view.findViewById(R.id.settext);

        // getNetworkInfo(TYPE_WIFI) reports the Wi-Fi link state. When it is connected, the
        // connect button is turned off because there is nothing left to do.
        NetworkInfo mWifi = ((ConnectivityManager) this.getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi.isConnected()) {
            connectwifi.setEnabled(false);
        }

        connectwifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WifiManager wifiManager = (WifiManager)HomeTask.this.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // This only switches the radio on. Joining a network is left to the system.
                wifiManager.setWifiEnabled(true);
            }
        });

        setpostion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetPosition details = new SetPosition();
                // replace takes this fragment out of content_main, and addToBackStack(null) lets
                // the Back key bring it back.
                HomeTask.this.getFragmentManager().beginTransaction().replace(R.id.content_main, details).addToBackStack(null).commit();


            }
        });
        settext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetText details = new SetText();
                // Uses the same replace and back-stack step as the position screen.
                HomeTask.this.getFragmentManager().beginTransaction().replace(R.id.content_main, details).addToBackStack(null).commit();
            }
        });
        StartService = view.findViewById(R.id.service);
        StopService = view.findViewById(R.id.stop);


        // Setting the buttons from the running state means the screen still matches a service that
        // was started before this fragment was recreated.
        if (isMyServiceRunning(MyService.class)) {
            StopService.setVisibility(View.VISIBLE);
            StartService.setVisibility(View.INVISIBLE);
        } else {
            StartService.setVisibility(View.VISIBLE);
            StopService.setVisibility(View.INVISIBLE);

        }

        StartService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeTask.this.getActivity(), MyService.class);
                // startService leads to onStartCommand, which begins polling. The buttons swap at
                // once without waiting for the service.
                HomeTask.this.getActivity().startService(intent);

                StopService.setVisibility(View.VISIBLE);
                StartService.setVisibility(View.INVISIBLE);
            }
        });

        StopService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeTask.this.getActivity(), MyService.class);
                // stopService leads to MyService.onDestroy, which stops polling and releases
                // text-to-speech and the database.
                HomeTask.this.getActivity().stopService(intent);
                StartService.setVisibility(View.VISIBLE);
                StopService.setVisibility(View.INVISIBLE);
            }
        });

        return view;
    }

    /**
     * Compares fully qualified class names against the list from getRunningServices, where
     * Integer.MAX_VALUE asks for every entry. It returns false when nothing matches.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager)(this.getActivity().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
