/*
 * First registration screen: it collects name, surname, email and a repeated password, validates
 * them locally, and sends only email and password for a server check. When a reply arrives,
 * connectionFinished builds the User in userSgl from the form and opens step 2. Cancel clears
 * userSgl and pops the screen. As on the entry screen, the side menu's swipe is off while this
 * screen is shown.
 */
package com.tordalix.sincroguia.fragments.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.model.User;
import com.tordalix.sincroguia.utils.FontLoader;
import com.tordalix.sincroguia.utils.Validator;

public class RegisterStep1Fragment extends BaseVolleyFragment {

	private EditText name, lastname, email, password, repeatpassword;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//Desactivamos el menu lateral (2: sin touch)
		((MainActivity)getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		
		View rootView = inflater.inflate(R.layout.register_step1, container, false);
		rootView = FontLoader.applyBold(rootView);
		
		name = (EditText) rootView.findViewById(R.id.register_name);
		lastname = (EditText) rootView.findViewById(R.id.register_lastname);
		email = (EditText) rootView.findViewById(R.id.register_email);
		password = (EditText) rootView.findViewById(R.id.register_password);
		repeatpassword = (EditText) rootView.findViewById(R.id.register_repeatpassword);
		
		Button enterButton = (Button) rootView.findViewById(R.id.register_enterButton);
		enterButton.setOnClickListener(buttonEnterListener);

		Button cancelButton = (Button) rootView.findViewById(R.id.register_cancelButton);
		cancelButton.setOnClickListener(buttonCancelListener);
		
		return rootView;
	}

	/**
	 * functionName and the reply body are not read, so any reply routed here counts as a pass. The
	 * User is built from the fields as they read when the reply arrives, not when Enter was
	 * tapped.
	 */
	@Override
	public void connectionFinished(String jsonObject, String functionName) {
		userSgl.setUser(new User(
				name.getText().toString(),
				lastname.getText().toString(),
				email.getText().toString(),
				password.getText().toString()));
		
		((MainActivity)getActivity()).addRegisterStep2Fragment();
	}

	
	/**
	 * Each check shows one dialog and returns, so only the first failing field is reported, in
	 * this order: name, surname, email presence, email format, password, repeat, match. With
	 * surname empty and email malformed, only the surname dialog appears.
	 */
	private View.OnClickListener buttonEnterListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if (name.getText() == null || name.getText().toString().equals("")){
				utils.openDialogNeutral(getActivity(), getString(R.string.error_validation_title), getString(R.string.error_validation_itemrequerired,
						getString(R.string.register_name)));
				return;
			}
			if (lastname.getText() == null || lastname.getText().toString().equals("")){
				utils.openDialogNeutral(getActivity(), getString(R.string.error_validation_title), getString(R.string.error_validation_itemrequerired,
						getString(R.string.register_lastname)));
				return;
			}
			if (email.getText() == null || email.getText().toString().equals("")){
				utils.openDialogNeutral(getActivity(), getString(R.string.error_validation_title), getString(R.string.error_validation_itemrequerired,
						getString(R.string.register_email)));
				return;
			}
			else{
				if (!Validator.isEmailValid(email.getText().toString())) {
					utils.openDialogNeutral(getActivity(), getString(R.string.error_validation_title), getString(R.string.error_validation_itemwrong,
							getString(R.string.register_email)));
					return;
				}
			}
			if (password.getText() == null || password.getText().toString().equals("")){
				utils.openDialogNeutral(getActivity(), getString(R.string.error_validation_title), getString(R.string.error_validation_itemrequerired,
						getString(R.string.register_password)));
				return;
			}
			if (repeatpassword.getText() == null || repeatpassword.getText().toString().equals("")){
				utils.openDialogNeutral(getActivity(), getString(R.string.error_validation_title), getString(R.string.error_validation_itemrequerired,
						getString(R.string.register_repeatPassword)));
				return;
			}
			else{
				// An exact string match, so case and spaces count: 'abc ' and 'abc' are rejected
				// as different.
				if (!repeatpassword.getText().toString().equals(password.getText().toString())) {
					utils.openDialogNeutral(getActivity(), getString(R.string.error_validation_title), getString(R.string.error_validation_passwordrepeatwrong));
					return;
				}
			}
			
			// Name and surname are not sent; they reach the User only in connectionFinished.
			requestForCheckRegisterStep1(email.getText().toString(), password.getText().toString());
		}
	};
	
	
	private View.OnClickListener buttonCancelListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Clears whatever user userSgl held, not just one from this screen, before returning.
			userSgl.setUser(null);
			getFragmentManager().popBackStack();
		}
	};

	/**
	 * Turned off again on each start, since onCreateView may not run again when the fragment
	 * restarts.
	 */
	@Override
	public void onStart() {
		//Desactivamos el touch sobre la vista actual para que no se pueda abrir el menu lateral
		((MainActivity)getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		super.onStart();
	}
}
