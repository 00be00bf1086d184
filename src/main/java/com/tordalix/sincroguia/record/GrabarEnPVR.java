/*
 * Sends a recording request to a PVR in two steps, then reports the outcome and closes. onCreate
 * reads the event, channel, title, date, PVR mac and uid from the intent extras, and the platform
 * credentials from UserSingleton. If the network is available, it then runs the Start task. Start
 * sends a select request first and, only on success, a record request, storing each outcome in
 * reqSelectOk and reqRecOk. onPostExecute reads those flags on the UI thread to choose a toast and
 * finish the activity.
 */
package com.tordalix.sincroguia.record;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.controller.UserSingleton;
import com.tordalix.sincroguia.record.server.HttpDownload;
import com.tordalix.sincroguia.record.server.RequestRecPVR;
import com.tordalix.sincroguia.record.server.RequestSelectPVR;
import com.tordalix.sincroguia.utils.FontLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GrabarEnPVR extends Activity {
    
    String user;
    String password;
    String channelName;
    String eventID;
    String title;
    String date;
    String mac;
    String uid;
    
    /**
     * Written by Start.doInBackground and read in onPostExecute. Both are reset to false in
     * onCreate, so a skipped step counts as failure.
     */
    boolean reqSelectOk;
    boolean reqRecOk;
    
    UserSingleton userSgl;
    protected Start            	    start;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Quito el titulo
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pvr_grabar);

        FontLoader.applyBold(this.findViewById(R.id.content));

        reqSelectOk = false;
        reqRecOk = false;
        
        // The launching intent must carry extras; without them getExtras() returns null and these
        // reads throw.
        eventID = getIntent().getExtras().getString("eventID");
        channelName = getIntent().getExtras().getString("channel");
        title = getIntent().getExtras().getString("title");
        date = getIntent().getExtras().getString("date");
        mac = getIntent().getExtras().getString("mac");
        uid = getIntent().getExtras().getString("uid");
        userSgl = UserSingleton.getInstance();
        
        user = userSgl.getPlatformUser();
        password = userSgl.getPlatformPassword();
        
        // Compruebo conexion a internet
        
        String msgError = getString(R.string.error_conexion);
        HttpDownload down = new HttpDownload();
        // Without a network only the error toast is shown; the task is not started and the
        // activity stays open rather than finishing.
        if ( ! down.isNetworkAvailable(getApplicationContext())){
            Toast.makeText(this, msgError, Toast.LENGTH_LONG).show();
        }
        else 
        {
            // setActivity must precede execute, because onPreExecute reads mActivity for its
            // dialog strings.
            start = new Start();
            start.setActivity(this);
            start.execute();
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();

    };
    
    @Override
    public void onStop() {
        super.onStop();

    };

    /**
     * Request parameters come from the enclosing activity's fields, so onCreate fills them before
     * the task starts.
     */
    protected class Start extends AsyncTask<Context, Integer, String> {

        GrabarEnPVR           	       mActivity;
        RequestSelectPVR               reqSelect;
        RequestRecPVR                  reqRec;
        ProgressDialog                 progress;

        public void setActivity(GrabarEnPVR activity) {
            this.mActivity = activity;
        }


        @Override
        protected String doInBackground(Context... params) {

            reqSelect = new RequestSelectPVR(uid, user, password, mac, channelName, title, date, eventID);
            try {
                reqSelect.start(getApplicationContext());
            } catch (UnsupportedEncodingException ex) {
                Logger.getLogger(Login.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(Login.class.getName()).log(Level.SEVERE, null, ex);
            }
            // The catches above only log, so execution reaches this read even after an exception.
            reqSelectOk = reqSelect.getResults();
            // The record request depends on the select step succeeding; when it fails, reqRecOk
            // keeps its false value from onCreate.
            if (reqSelectOk) {
                reqRec = new RequestRecPVR(uid, user, password, mac, channelName, title, date, eventID);
                try {
                    reqRec.start(getApplicationContext());
                } catch (UnsupportedEncodingException ex) {
                    Logger.getLogger(Login.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(Login.class.getName()).log(Level.SEVERE, null, ex);
                }
                reqRecOk = reqRec.getResults();
            }
            
            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            String msgLoading = mActivity.getString(R.string.cargando);
            String msgSending = mActivity.getString(R.string.enviando_grabacion);

            // Indeterminate and not cancelable, so the user waits for both requests.
            progress       = ProgressDialog.show(mActivity, msgSending, msgLoading, true, false);
            
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // Cancelling inside a catch means a failure here is only logged and does not stop the
            // result toast or finish().
            try {
                progress.cancel();
            } catch (Exception e) {
                Log.w("ChannelGuide", "Error while cancelling progress dialog. Exception: " + e.toString());
            }
            
            // Three outcomes: both true shows rec_ok; select false shows no_sel_pvr whatever
            // reqRecOk holds; select true with record false shows no_rec_pvr.
            if (reqSelectOk && reqRecOk){
               String msgRecOk = mActivity.getString(R.string.rec_ok);
               Toast.makeText(mActivity.getApplicationContext(),msgRecOk, Toast.LENGTH_LONG).show();
            } else {
                if(!reqSelectOk){
                    String msgNoSelPVR = mActivity.getString(R.string.no_sel_pvr);
                    Toast.makeText(mActivity.getApplicationContext(),msgNoSelPVR, Toast.LENGTH_LONG).show();
                }
                else if(!reqRecOk){
                    String msgNoRecPVR = mActivity.getString(R.string.no_rec_pvr);
                    Toast.makeText(mActivity.getApplicationContext(),msgNoRecPVR, Toast.LENGTH_LONG).show();
                }
            }
            // Finishes in every outcome, so the screen lasts only as long as the request.
            GrabarEnPVR.this.finish();
        }
    }
}
