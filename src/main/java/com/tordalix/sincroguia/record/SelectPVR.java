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
        // GrabarEnPVR gets the extras Login gave this screen and the MAC of the PVR picked.
        startActivity(new Intent(this, GrabarEnPVR.class).putExtras(getIntent())
                .putExtra("mac", ((ModelDataPVRInfo) l.getItemAtPosition(position)).mac));
        finish();
    }
}
