/*
 * A list activity started for a result. onCreate picks a string array by the intent's action and
 * lists it, and a tap returns the tapped index together with the profile position, passed back
 * unchanged.
 */
package com.dalriro.bluecareplus.custom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.main.BaseAppCompatActivity;

/**
 * Menu shown as a dialog and started for a result. The intent's action picks the entries:
 * "profile_list" (add, edit, delete, reload), "hand_write_list" (glucose from the meter, glucose by
 * hand, blood pressure by hand) or "send_data_list" (everything, weight, glucose, blood pressure).
 * A tap returns RESULT_OK with the entry's "position" and the "profile_position" it was started
 * with; back returns the default RESULT_CANCELED.
 */
public class CustomDialog extends BaseAppCompatActivity {
    private int profilePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_dialog);

        // -1 when the caller sends no profile position; it is returned as is either way.
        profilePosition = getIntent().getIntExtra("profile_position", -1);

        // An unknown or null action leaves the list empty, so only back can close the dialog, with
        // RESULT_CANCELED.
        String[] entries = new String[0];
        String action = getIntent().getAction();
        if ("profile_list".equals(action)) {
            entries = getResources().getStringArray(R.array.custom_dialog_profile_list);
        } else if ("hand_write_list".equals(action)) {
            entries = getResources().getStringArray(R.array.custom_dialog_hand_write_list);
        } else if ("send_data_list".equals(action)) {
            entries = getResources().getStringArray(R.array.custom_dialog_send_data_list);
        }

        ListView listView = findViewById(R.id.lv_custom_dialog);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                // The index within the shown array; for example, 2 is delete in profile_list.
                intent.putExtra("position", position);
                intent.putExtra("profile_position", profilePosition);
                setResult(RESULT_OK, intent);
                // finish delivers the result to the caller's onActivityResult.
                finish();
            }
        });
    }
}
