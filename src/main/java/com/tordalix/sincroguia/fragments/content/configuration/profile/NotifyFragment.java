/*
 * Shows two switches for e-mail and alert notifications about favorites and saves them.
 * onCreateView sets each switch from the flags stored in userSgl. The save button sends both as
 * CHECKED or UNCHECKED through requestForSaveAlerts. When connectionFinished gets the saveAlerts
 * reply, it stores the same flags on the user, shows a success dialog and pops this screen. onStop
 * clears the activity's back-press listener.
 */
package com.tordalix.sincroguia.fragments.content.configuration.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.listener.SGBackPressedListener;
import com.tordalix.sincroguia.utils.FontLoader;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import de.ankri.views.Switch;

public class NotifyFragment extends BaseVolleyFragment{
	
	private Switch email;
	private Switch alert;
	
	private static final String CHECKED = "1";
	private static final String UNCHECKED = "0";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Disable the sliding menu swipe while editing
		((MainActivity)getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		
		View rootView = inflater.inflate(R.layout.conf_profile_notify, container, false);
		rootView = FontLoader.applyDefault(rootView);
		
		email = (Switch) rootView.findViewById(R.id.email);
		// Only the exact string CHECKED turns the switch on. A missing user, or a null, empty or
		// other flag, leaves it off.
		if(userSgl.getUser()!=null && userSgl.getUser().getEmailFavorites()!=null 
				&& !userSgl.getUser().getEmailFavorites().equals("") && userSgl.getUser().getEmailFavorites().equals(CHECKED)){
			email.setChecked(true);
		}else{
			email.setChecked(false);
		}
		
		alert = (Switch) rootView.findViewById(R.id.alert);
		if(userSgl.getUser()!=null && userSgl.getUser().getAlertFavorites()!=null 
				&& !userSgl.getUser().getAlertFavorites().equals("") && userSgl.getUser().getAlertFavorites().equals(CHECKED)){
			alert.setChecked(true);
		}else{
			alert.setChecked(false);
		}

		Button save = (Button) rootView.findViewById(R.id.conf_saveButton);
		save = FontLoader.applyBold(save);
		save.setOnClickListener(buttonSaveListener);

		return rootView;
	}
	
	/**
	 * Sets the exit confirmation and the header's confirm flag only when the activity has no back
	 * listener yet, so the first listener is kept.
	 */
	private void userFocused(){
		if(((MainActivity)getActivity()).onBackPressedListener!=null){
			//No call twice
		}else{
			((MainActivity)getActivity()).headerFrag.setConfirmBack(true);
			((MainActivity)getActivity()).onBackPressedListener = new SGBackPressedListener(getActivity(),
					getString(R.string.section_configuration),
					getString(R.string.conf_confirmexit));
		}
	}
		
	private OnClickListener buttonSaveListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The alert flag goes first and the email flag second, the reverse of the order the
			// fields are declared in.
			requestForSaveAlerts(alert.isChecked()? CHECKED : UNCHECKED, 
					email.isChecked()? CHECKED : UNCHECKED);
			
		}
	};
	
	@Override
	public void connectionFinished(String jsonObject, String functionName) {
		
		// Only the saveAlerts reply is handled. Both flags are rebuilt from the switches as they
		// stand when the reply arrives.
		if(functionName.equals("saveAlerts")){
			userSgl.getUser().setAlertFavorites(alert.isChecked()? CHECKED : UNCHECKED);
			userSgl.getUser().setEmailFavorites(email.isChecked()? CHECKED : UNCHECKED);
			utils.openDialogNeutral(getActivity(), getString(R.string.section_configuration), getString(R.string.success_updateMyaccount));
			getFragmentManager().popBackStack();
		}

	}
	
	
	
	/**
	 * Removing the listener ends the exit confirmation for this screen, so the next screen does
	 * not inherit it.
	 */
	@Override
	public void onStop() {
		
		((MainActivity)getActivity()).onBackPressedListener = null;
		super.onStop();
	}
}
