package com.tordalix.sincroguia.record;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.controller.UserSingleton;
import com.tordalix.sincroguia.record.adapter.SelectPVRListAdapter;
import com.tordalix.sincroguia.record.model.ModelDataPVRInfo;

/**
 * Lists the PVRs of the platform login kept in UserSingleton and records on the one picked.
 */
public class SelectPVR extends ListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setListAdapter(new SelectPVRListAdapter(this, new int[] { R.layout.pvr_select_item },
                new int[] { R.id.pvr_name, R.id.pvr_image, R.id.pvr_mac }, UserSingleton.getInstance().getLoginPVR()));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Bundle extras = getIntent().getExtras();
        Intent myIntent = new Intent(this, GrabarEnPVR.class);
        myIntent.putExtra("channel", extras.getString("channel"));
        myIntent.putExtra("eventID", extras.getString("eventID"));
        myIntent.putExtra("title", extras.getString("title"));
        myIntent.putExtra("date", extras.getString("date"));
        myIntent.putExtra("mac", ((ModelDataPVRInfo) l.getItemAtPosition(position)).mac);
        myIntent.putExtra("uid", extras.getString("uid"));
        startActivity(myIntent);
        finish();
    }
}
