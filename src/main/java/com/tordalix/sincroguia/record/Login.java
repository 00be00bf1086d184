/*
 * Collects platform credentials, logs in to the PVR service and forwards the pending recording to
 * the next screen. onCreate reads the event details from the intent extras. When the "login" extra
 * is "Done" in any letter case, it fills the fields from UserSingleton and starts the Start task
 * at once; otherwise the task waits for the accept button. Start sends a login request in the
 * background, and onPostExecute decides from its result. On success the credentials are saved to
 * preferences and UserSingleton, and the user goes to GrabarEnPVR or SelectPVR depending on how
 * many PVRs came back.
 */
package com.tordalix.sincroguia.record;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.controller.UserSingleton;
import com.tordalix.sincroguia.custom.SGLinkify;
import com.tordalix.sincroguia.record.server.HttpDownload;
import com.tordalix.sincroguia.record.server.RequestLoginPVR;
import com.tordalix.sincroguia.record.server.ServerEventLoginPVR;
import com.tordalix.sincroguia.utils.FontLoader;
import com.tordalix.sincroguia.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class Login extends Activity {
    
    String idPlatform;
    String login;
    String channelName;
    String eventID;
    String title;
    String date;
    
    String mUser;
    String mPassword;
    /**
     * Filled from reqLogin.getResults() in onPostExecute. mUser and mPassword must be set before
     * each Start runs, since doInBackground reads them.
     */
    ServerEventLoginPVR loginPVREvent;
    
    UserSingleton userSgl;
    protected Start            	    start;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Quito el titulo
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pvr_login);

        Utils utils = new Utils();
        FontLoader.applyBold(this.findViewById(R.id.content));
        FontLoader.applyDefault(this.findViewById(R.id.header));
        
        userSgl = UserSingleton.getInstance();
        // The launching intent must carry extras, including "login": a null value makes
        // equalsIgnoreCase below throw.
        eventID = getIntent().getExtras().getString("eventID");
        channelName = getIntent().getExtras().getString("channel");
        title = getIntent().getExtras().getString("title");
        idPlatform = getIntent().getExtras().getString("idPlatform");
        date = getIntent().getExtras().getString("date");
        login = getIntent().getExtras().getString("login");
        
        // Created here so the auto-login branch below can execute it immediately.
        start = new Start();
        start.setActivity(this);

        if(login.equalsIgnoreCase("Done")) {
            mUser = userSgl.getPlatformUser();
            mPassword = userSgl.getPlatformPassword();
            EditText etUser = (EditText) findViewById(R.id.et_user);
            etUser.setText(mUser);
            EditText etPass = (EditText) findViewById(R.id.et_password);
            etPass.setText(mPassword);
            start.execute();
        }
        
        TextView moreInfo = (TextView) findViewById(R.id.moreInfo);
        // The pattern is built from a string resource rather than a literal, so changing that
        // resource changes which text is matched.
        Pattern patt = Pattern.compile(getString(R.string.record_moreinfo));
        SGLinkify.addLinks(moreInfo, patt, "http://tvguide.example/es/servicios");
        utils.stripUnderlines(moreInfo);
        
        // The back icon, its title text and the cancel button share one listener that only
        // finishes the activity, discarding any typed credentials.
        ImageButton buttonBack = (ImageButton) findViewById(R.id.header_back);
        buttonBack.setOnClickListener(buttonBackListener);
        TextView textBack = (TextView) findViewById(R.id.header_backtitle);
        textBack.setOnClickListener(buttonBackListener);
        
        Button buttonCancel = (Button) findViewById(R.id.b_cancel);
        buttonCancel.setOnClickListener(buttonBackListener);
        
        Button buttonAccept = (Button) findViewById(R.id.b_accept);
        buttonAccept.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Values are read at click time, so edits made after an auto-login attempt are
                // what get sent.
                EditText etUser = (EditText) Login.this.findViewById(R.id.et_user);
                mUser = etUser.getText().toString();
                EditText etPass = (EditText) Login.this.findViewById(R.id.et_password);
                mPassword = etPass.getText().toString();
                // A fresh task per press, since an executed AsyncTask cannot be run again.
                start = new Start();
                start.setActivity(Login.this);
                start.execute();
            }
        });
    }
    
    /**
     * Stores both values in the private "SincroGuiaTV_Preferences" file under keys suffixed by the
     * platform id, so each platform keeps its own pair. For idPlatform "5" the user goes under
     * "SincroGuiaTV_Plat_User_5". commit() writes synchronously on the calling thread, here the UI
     * thread from onPostExecute.
     */
    public void saveUserPlatformInPreferences(String user, String password, String idPlatform){
        SharedPreferences pref = Login.this.getSharedPreferences("SincroGuiaTV_Preferences",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = pref.edit();

        editor.putString("SincroGuiaTV_Plat_User_"     + idPlatform, user);
        editor.putString("SincroGuiaTV_Plat_Password_" + idPlatform, password);
        editor.commit();
    }
    
    private View.OnClickListener buttonBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Login.this.finish();
        }
    };
    
    /**
     * Matches the header back and cancel buttons: it only finishes this activity.
     */
    @Override
    public void onBackPressed() {
            this.finish();
    }
    
    @Override
    public void onStart() {
        super.onStart();

    };

    @Override
    public void onStop() {
        super.onStop();
    };

    protected class Start extends AsyncTask<Context, Integer, String> {

        Login           	       mActivity;
        RequestLoginPVR            reqLogin;
        ProgressDialog             progress;

        public void setActivity(Login activity) {
            this.mActivity = activity;
        }


        @Override
        protected String doInBackground(Context... params) {

            // Built from the fields as they stand when the task runs. An exception is only logged,
            // leaving getResults() for onPostExecute to read.
            reqLogin = new RequestLoginPVR(mUser, mPassword, channelName, title, date, eventID);
            try {
                reqLogin.start(getApplicationContext());
            } catch (UnsupportedEncodingException ex) {
                Logger.getLogger(Login.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(Login.class.getName()).log(Level.SEVERE, null, ex);
            }
            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The network check only chooses between an error toast and the progress dialog.
            // doInBackground runs either way, and progress stays null when the toast path is
            // taken.
            HttpDownload down = new HttpDownload();
            if (!down.isNetworkAvailable(getApplicationContext()))
            {
                String msgError = mActivity.getString(R.string.error_conexion);
                Toast.makeText(mActivity, msgError, Toast.LENGTH_LONG).show();
            }
            else {
                String msgLoading = mActivity.getString(R.string.cargando);
                String msgTitle = mActivity.getString(R.string.conectando);

                // Indeterminate and not cancelable by the user, so it stays until onPostExecute
                // cancels it.
                progress = ProgressDialog.show(mActivity, msgTitle, msgLoading, true, false);

            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // The broad catch also absorbs the exception raised when no dialog was shown, so the
            // result handling below still runs.
            try {
                progress.cancel();
            } catch (Exception e) {
                Log.w("Login", "Error while cancelling progress dialog. Exception: " + e.toString());
            }
            
            loginPVREvent = reqLogin.getResults();
            
            // A null result shows nothing and leaves the login screen open for another try.
            if (loginPVREvent != null) 
            {
                // Wrong credentials show error_user and skip the PVR checks; nothing is saved.
                if (loginPVREvent.wrongUser)
                {
                    Toast.makeText(mActivity.getApplicationContext(),getString(R.string.error_user), Toast.LENGTH_LONG).show();
                }
                else 
                {
                    // Credentials are kept only when noPVR is false and at least one PVR came
                    // back. Otherwise error_nopvr is shown and the screen stays open.
                    if (!loginPVREvent.noPVR && !loginPVREvent.pvrs.isEmpty()) 
                    {
                        if (loginPVREvent.pvrs.size() > 0) 
                        {
                            // GrabarEnPVR reads user and password from UserSingleton, so these
                            // must be set before it starts.
                            saveUserPlatformInPreferences(mUser, mPassword, idPlatform);
                            userSgl.setPlatformUser(mUser);
                            userSgl.setPlatformPassword(mPassword);
                            userSgl.setLoginPVR(loginPVREvent);

                            // With exactly one PVR its mac is known, so recording goes straight to
                            // GrabarEnPVR. With two or more, SelectPVR is opened with the
                            // credentials and uid instead of a mac.
                            if (loginPVREvent.pvrs.size() == 1) 
                            {
                                Intent myIntent = new Intent(Login.this, GrabarEnPVR.class);
                                myIntent.putExtra("channel",channelName);
                                myIntent.putExtra("eventID",eventID);
                                myIntent.putExtra("title",title);
                                myIntent.putExtra("date",date);
                                myIntent.putExtra("mac",loginPVREvent.pvrs.get(0).mac);
                                myIntent.putExtra("uid", loginPVREvent.uid);
                                Login.this.startActivity(myIntent);
                            } 
                            else 
                            {
                                Intent myIntent = new Intent(Login.this, SelectPVR.class);
                                myIntent.putExtra("channel",  channelName);
                                myIntent.putExtra("eventID", eventID);
                                myIntent.putExtra("title", title);
                                myIntent.putExtra("date", date);
                                myIntent.putExtra("user",mUser);
                                myIntent.putExtra("password",mPassword);
                                myIntent.putExtra("uid", loginPVREvent.uid);
                                Login.this.startActivity(myIntent);
                            }
                            // Finished after either launch, so going back from the next screen
                            // does not return to the login form.
                            Login.this.finish();
                        }
                    } else
                    {
                        Toast.makeText(mActivity.getApplicationContext(),getString(R.string.error_nopvr), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
