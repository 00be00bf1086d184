/*
 * Login screen with two routes: email and password typed into the form, or the Facebook login
 * button. Each route stores a User in userSgl before its request goes out. Each reply comes back
 * through connectionFinished, which either sends a new Facebook user on to registration step 2 or
 * completes the login through the base class and swaps in the first screen. facebookHelper gets
 * each lifecycle event and the login result so the Facebook session follows this fragment. While
 * the screen is started, the side menu's swipe is off; onStop turns margin swipes back on.
 */
package com.tordalix.sincroguia.fragments.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.widget.LoginButton;
import com.fasterxml.jackson.databind.JsonNode;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.analytics.SGAnalytics;
import com.tordalix.sincroguia.custom.SGLinkify;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.model.FacebookUser;
import com.tordalix.sincroguia.model.User;
import com.tordalix.sincroguia.utils.FontLoader;
import com.tordalix.sincroguia.utils.Validator;

import java.util.Arrays;
import java.util.regex.Pattern;

public class EntryFragment extends BaseVolleyFragment {

	private static final String TAG = EntryFragment.class.getSimpleName();
	
	private EditText email, password;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Receives the Bundle that onSaveInstanceState filled through facebookHelper, so Facebook
		// state saved there comes back here.
		facebookHelper.onCreate(getActivity(), savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//Desactivamos el menu lateral (2: sin touch)
		((MainActivity)getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		
		View rootView = inflater.inflate(R.layout.login_entry, container, false);
		rootView = FontLoader.applyBold(rootView);
		
		//El texto con la informacion extra tiene una fuente diferente
		FontLoader.applyDefault(rootView.findViewById(R.id.extrainfo));
		
		
		TextView textForgetPassword = (TextView) rootView.findViewById(R.id.textForgetPassword);
		// The whole label text is compiled as a regex, so the link covers the text that matches
		// it. Characters such as '.' or '?' in the translated string act as pattern syntax.
		Pattern patt = Pattern.compile(getString(R.string.login_text_forgetPassword));
		SGLinkify.addLinks(textForgetPassword, patt, "http://tvguide.example/es/recuperar-password");
		//Le eliminamos la linea inferior a los links
		textForgetPassword = utils.stripUnderlines(textForgetPassword);
		textForgetPassword.setTypeface(FontLoader.getDefaultFont());
		
		email = (EditText) rootView.findViewById(R.id.entry_email);
		password = (EditText) rootView.findViewById(R.id.entry_password);
		
		Button enterButton = (Button) rootView.findViewById(R.id.entry_enterButton);
		enterButton.setOnClickListener(buttonEnterListener);
		
		LoginButton facebookButton = (LoginButton) rootView.findViewById(R.id.entry_enterFbButton);
		// Binding the button to this fragment sends the Facebook login result to this fragment's
		// onActivityResult.
		facebookButton.setFragment(this);
		facebookButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_about_me", "user_friends", "user_location"));
				
		Button registerButton = (Button) rootView.findViewById(R.id.entry_registerButton);
		registerButton.setOnClickListener(buttonRegisterListener);
		
		Button cancelButton = (Button) rootView.findViewById(R.id.entry_cancelButton);
		cancelButton.setOnClickListener(buttonCancelListener);
		
		// Shown on every onCreateView, so the notice appears again whenever the view is rebuilt,
		// such as on return from the back stack.
		alert(getString(R.string.register_alert));
		
		
		return rootView;
	}

	
	private void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
        bld.setTitle(getString(R.string.app_name));
        bld.setMessage(message);
        bld.setNeutralButton(getString(R.string.action_accept), null);
        bld.create().show();
	}
	
	
	@Override
	public void connectionFinished(String jsonObject, String functionName) {
		// Only "loginFacebook" gets its own parsing. Other replies than "login" (the legal accept,
		// which may come after this screen is gone) are left alone.
		if(functionName.equals("loginFacebook")){
			try{
				JsonNode rootNode = mapper.readTree(jsonObject);
				
				// path returns a missing node when isNew is absent, and asBoolean gives false for
				// it, so such a reply takes the existing-user branch.
				boolean isNew = rootNode.path("isNew").asBoolean();
				if (isNew){
					// A new user's fbData is parsed and paired with the current token. The
					// resulting User replaces the token-only one set in onActivityResult, and
					// registration continues instead of login finishing.
					FacebookUser fbUser = mapper.readValue(rootNode.path("fbData").traverse(), FacebookUser.class);
					userSgl.setUser(new User(fbUser, facebookHelper.getFacebookToken()));
					
					((MainActivity)getActivity()).addRegisterStep2Fragment();
				}
				else{
					SGAnalytics.trackEvent(getActivity(), 
							"Login",
							"Facebook Connect",
							"4.0.3");
				
					loginSuccess(jsonObject, functionName);
				}
			}
			catch (Exception e){
				// A parse failure prints the trace and tells the user. Neither branch runs, so the
				// screen stays as it is.
				e.printStackTrace();
				utils.openDialogNeutral(getActivity(), getString(R.string.error), getString(R.string.error_conexion_server));
			}
		}
		else if (functionName.equals("login")){
			SGAnalytics.trackEvent(getActivity(), 
					"Login",
					"Email",
					"3.0.3");
			
			loginSuccess(jsonObject, functionName);
		}
	}
	
	/**
	 * Shared success path for both login kinds: the base class handles the reply first, then this
	 * screen is popped and the first screen is added with true.
	 */
	private void loginSuccess(String jsonObject, String functionName){
		super.connectionFinished(jsonObject, functionName);
		
		getFragmentManager().popBackStack();
		((MainActivity)getActivity()).addFirstFragment(true);
	}

	/**
	 * Checks run in a fixed order, and the first failure shows its dialog and stops: empty email,
	 * then email format, then empty password. For example, an email that Validator rejects, with
	 * an empty password, yields only the invalid-email dialog.
	 */
	private View.OnClickListener buttonEnterListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if (email != null && email.getText() != null && !email.getText().toString().equals("")){
				if (!Validator.isEmailValid(email.getText().toString())) {
					utils.openDialogNeutral(getActivity(), getString(R.string.error_validation_title), getString(R.string.error_validation_itemwrong,
							getString(R.string.login_text_email)));
				}
				else{
					// Both fields passed, so the credentials go into userSgl before the request;
					// the reply is handled later in connectionFinished.
					if (password != null && password.getText() != null && !password.getText().toString().equals("")){
						//En el local guardamos el email y password
						userSgl.setUser(new User(email.getText().toString(), password.getText().toString()));
						
						//Request al servidor
						requestForLogin(email.getText().toString(), password.getText().toString());
					}
					else{
						utils.openDialogNeutral(getActivity(), getString(R.string.error_validation_title), getString(R.string.error_validation_itemrequerired,
								getString(R.string.login_text_password)));
					}
				}
				
			}
			else{
				utils.openDialogNeutral(getActivity(), getString(R.string.error_validation_title), getString(R.string.error_validation_itemrequerired,
						getString(R.string.login_text_email)));
			}
		}
	};
	
	private View.OnClickListener buttonRegisterListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			((MainActivity)getActivity()).addRegisterStep1Fragment();
		}
	};
	
	private View.OnClickListener buttonCancelListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			//Cerrando sesion del facebook
			facebookHelper.logout();
			// Cancel calls facebookHelper.logout and then leaves the screen without sending any
			// request.
			getFragmentManager().popBackStack();
		}
	};
	
	
	//Luego de haber iniciado sesion desde el facebook SDK
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The helper sees the result first so that getFacebookToken reflects it. Any result that
		// leaves a non-empty token, whatever its requestCode, sets a token-only user and sends the
		// Facebook login request. The token is compared with equals, so getFacebookToken must not
		// return null.
		facebookHelper.onActivityResult(requestCode, resultCode, data);
		
		if (!facebookHelper.getFacebookToken().equals("")){
			//Request de login con facebook
			userSgl.setUser(new User(facebookHelper.getFacebookToken()));

			requestForLoginWithFacebook();
		}
    }

    /**
     * Like onPause, onDestroy and onSaveInstanceState below, this calls super and then forwards
     * the same event to facebookHelper.
     */
    @Override
    public void onResume() {
        super.onResume();
        facebookHelper.onResume();
    }
	
    @Override
    public void onPause() {
        super.onPause();
        facebookHelper.onPause();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        facebookHelper.onDestroy();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        facebookHelper.onSaveInstanceState(outState);
    }
    
    /**
     * Undoes the TOUCHMODE_NONE set in onStart and onCreateView, so other screens get margin
     * swipes back once this one stops.
     */
    @Override
    public void onStop() {
    	//Reactivamos el sliding menu (0: touch en el margen)
		((MainActivity)getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        super.onStop();
    }
    
    /**
     * Set here as well as in onCreateView, since onStart also runs when the fragment restarts
     * without rebuilding its view.
     */
    @Override
    public void onStart() {
    	//Desactivamos el touch sobre la vista actual para que no se pueda abrir el menu lateral
		((MainActivity)getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    	super.onStart();
    }
}
