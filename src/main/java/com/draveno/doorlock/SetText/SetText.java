/*
 * Lets the user type the alert message and saves it, trimmed and non-empty, as a new row in the
 * "text" table of the "doorlock" database. MyService speaks the most recent row when the signal
 * weakens. The database is opened in onCreateView and closed in onDestroy.
 */
package com.draveno.doorlock.SetText;

import android.app.Fragment;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.draveno.doorlock.R;

public class SetText extends Fragment {

    Button savetext;
    TextView alramtext;
    private SQLiteDatabase db;


    public static SetText newInstance(int index) {
        SetText f = new SetText();
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }
    protected void createDatabase() {
        db = getActivity().openOrCreateDatabase("doorlock", Context.MODE_PRIVATE, null);
        // MyService creates the same schema, so whichever runs first creates the table.
        db.execSQL("CREATE TABLE IF NOT EXISTS text(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, text VARCHAR);");
    }


    public int getShownIndex() {
        return getArguments().getInt("index", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        createDatabase();
        View view = inflater.inflate(R.layout.set_text, container, false);
        savetext = view.findViewById(R.id.savetext);
        alramtext = view.findViewById(R.id.alramtext);
        savetext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                insertIntoDB();
            }
        });
        return view;
    }

    protected void insertIntoDB() {
        // Trimming makes input that is only whitespace count as empty, which shows the toast
        // instead of saving.
        String fromTB = alramtext.getText().toString().trim();
        if (fromTB.equals("")) {
            Toast.makeText(getActivity(), "Please fill all fields", Toast.LENGTH_LONG).show();

        } else {
            // A bound parameter stores quotes and other characters exactly as typed. Each save
            // adds a row, and MyService reads only the last one.
            String query="INSERT INTO text (text) VALUES(?);";
            db.execSQL(query, new Object[]{fromTB});
            Toast.makeText(getActivity(), "Saved Successfully", Toast.LENGTH_LONG).show();

        }

    }

    @Override
    public void onDestroy()
    {
        // Pairs with createDatabase, which onCreateView calls.
        db.close();
        super.onDestroy();
    }
}
