/*
 * Launch screen that restores a saved login and chooses where the app starts. When the network is
 * up, stored preferences are loaded into UserSingleton. A saved email and password adds
 * LoginInitFragment; a saved social-login flag adds LoginFacebookFragment; with neither,
 * MainActivity opens after a 3 s delay. Every networked path also arms a 10 s timeout that clears
 * the user and opens MainActivity. Both tasks share one Timer, which onDestroy cancels together
 * with the login fragment's pending Volley requests. With no network, a dialog closes the screen.
 */
package com.tordalix.sincroguia.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.controller.UserSingleton;
import com.tordalix.sincroguia.controller.VolleyS;
import com.tordalix.sincroguia.fragments.login.LoginFacebookFragment;
import com.tordalix.sincroguia.fragments.login.LoginInitFragment;
import com.tordalix.sincroguia.model.User;
import com.tordalix.sincroguia.record.server.HttpDownload;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends FragmentActivity {
    private static final String TAG = "SplashScreenActivity";
    
    private long splashDelay = 3000; //3 seconds
    private long splashTimeout = 10000; // 10 seconds

    protected UserSingleton userSgl;

    TimerTask taskTimeout;
    /**
     * A single Timer runs both tasks on its own background thread, not on the UI thread.
     */
    Timer timer = new Timer();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash_screen);
		
		findViewById(R.id.progressbar).setVisibility(View.GONE);
		
        HttpDownload down = new HttpDownload();
		if (down.isNetworkAvailable(getApplicationContext())){
			// The singleton is taken only on this path; after the no-connection dialog userSgl
			// stays null.
			userSgl = UserSingleton.getInstance();
	        
			getUserPreferences();
	        // getUserPreferences builds an email and password user only when the social-login flag
	        // is false, so in practice the first two branches do not overlap.
	        if (userSgl.getUser() != null && userSgl.getUser().getEmail() != null && userSgl.getUser().getPassword() != null){
		        log("Existe un usuario de SincroguiaTV.");
	        	
		        // On recreation the fragment manager restores the fragment on its own, so adding
		        // it again would create a duplicate.
		        if (savedInstanceState == null) {
		            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		            t.add(R.id.facebook, new LoginInitFragment());
		            t.commit();
		        }
	        } else if (userSgl.getUser() != null && userSgl.getUser().isFacebook()){
	        	log("Existe un usuario de Facebook.");
	        	
	            if (savedInstanceState == null) {
		            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		            t.add(R.id.facebook, new LoginFacebookFragment());
		            t.commit();
		        }
	        } else {
	        	// Advise inconsistency data
       	 		log("No existe el usuario o hay inconsistencia de datos.");
       	 		
       	 		// Only this branch schedules the normal hand-over; the two login branches arm just
       	 		// the timeout below.
       	 		configureTimer();
	        }

	        // Armed in all three branches, so the screen leaves within 10 s even if the login
	        // never answers.
	        configureTimeout();
			
		} else {
			alertNoConnection();
			
		}
	}

    private void configureTimeout() {
      
      this.taskTimeout = new TimerTask() {            
          @Override
          public void run() {
        	  forceCloseActivity();
          }
      };

      timer.schedule(taskTimeout, splashTimeout);
    }

	private void configureTimer() {

      	TimerTask task = new TimerTask() {            
            @Override
            public void run() {
            	closeActivity();
            }
        };

        timer.schedule(task, splashDelay);
	}

	@Override
	protected void onDestroy() {
		// The pending hand-over and timeout go with the screen, and so does the reply of its login.
		timer.cancel();
		// The fragment is found through its container, and only requests tagged with that fragment
		// object are cancelled.
		Fragment login = getSupportFragmentManager().findFragmentById(R.id.facebook);
		if (login != null)
			VolleyS.getInstance(getApplicationContext()).getRequestQueue().cancelAll(login);
		super.onDestroy();
	}
	
	public void closeActivity() {
		// This stops the timeout from opening MainActivity a second time. configureTimeout runs
		// right after configureTimer, so taskTimeout is set well before the 3 s delay ends.
		taskTimeout.cancel();

    	Intent mainIntent = new Intent(this, MainActivity.class);
    	startActivity(mainIntent);
    	overridePendingTransition(0, 0);
    	finish();
	}
	
	public void forceCloseActivity() {
		// Clearing the user means MainActivity starts with nobody logged in.
		userSgl.setUser(null);
      	//Force close
      	this.getSupportFragmentManager().popBackStack();
      	Intent mainIntent = new Intent(this, MainActivity.class);
      	startActivity(mainIntent);
      	overridePendingTransition(0, 0);
      	finish();
	}
	
	public void getUserPreferences() {
		SharedPreferences settings = getSharedPreferences("SincroGuiaTV_Preferences", 0);
		// The sentinel defaults mark keys that were never saved.
		String user = settings.getString("SincroGuiaTV_Email", "SincroGuiaTV_NOEMAIL");
		String password = settings.getString("SincroGuiaTV_Password", "SincroGuiaTV_NOPASSWORD");
		boolean facebook = settings.getBoolean("SincroGuiaTV_Facebook", false);
		String firstPage = settings.getString("SincroGuiaTV_FirstPage", "SincroGuiaTV_FirstPage_3");
		// Compruebo si el login fue a través de facebook y cargo el usuario
		if (facebook){
			User u = new User (facebook);
			userSgl.setUser(u);		
		} else {
			// Compruebo si hay usuario y contraseña guardados y cargo el usuario
			if (!user.equals("SincroGuiaTV_NOEMAIL") && !password.equals("SincroGuiaTV_NOPASSWORD") && !facebook){
				User u = new User (user, password);
				userSgl.setUser(u);
				// Cargo la página por defecto
				Integer first = Integer.valueOf(firstPage.split("_")[2]);
				// A stored "SincroGuiaTV_FirstPage_3" splits into "SincroGuiaTV", "FirstPage",
				// "3", and piece 2 parses to 3.
				userSgl.setFirstPage(first);
			}
		}
		
	}
	
	/**
	 * Accepting the dialog finishes the splash screen without starting any other activity.
	 */
	void alertNoConnection(){
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setTitle(getString(R.string.app_name));
		bld.setMessage(getString(R.string.error_conexion));
		bld.setNeutralButton(getString(R.string.action_accept), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				SplashScreenActivity.this.finish();
			}
		});
		Dialog dialog = bld.create();
		dialog.show();
	}

    // Logging is disabled
    private void log(String text) {
    }
}
