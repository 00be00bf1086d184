/*
 * Edits the user's profile nickname. The text field starts with the stored value, and the first
 * time it gains focus it sets an exit confirmation on the activity. The save button sends
 * non-empty text through requestForUpdateNickname, or shows a validation dialog naming the field.
 * When connectionFinished gets the updateProfileNickName reply, it copies the field's text into
 * the stored profile, shows a success dialog and pops the screen. onStop removes the back listener
 * again.
 */
package com.tordalix.sincroguia.fragments.content.configuration.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.listener.SGBackPressedListener;
import com.tordalix.sincroguia.utils.FontLoader;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class NicknameFragment extends BaseVolleyFragment {
	
	private EditText nickname; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Disable the sliding menu swipe while editing
		((MainActivity)getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		
		View rootView = inflater.inflate(R.layout.conf_profile_nickname, container, false);
		rootView = FontLoader.applyBold(rootView);
		
		nickname = (EditText) rootView.findViewById(R.id.conf_nick);
		nickname = FontLoader.applyDefault(nickname);
		nickname.setText(userSgl.getUser().getProfile().getNickname());
		nickname.setOnFocusChangeListener(focusChangeListener);

		Button save = (Button) rootView.findViewById(R.id.conf_saveButton);
		save.setOnClickListener(buttonSaveListener);

		return rootView;
	}
	
	/**
	 * A field gaining the focus sets up the back confirmation, but only if the activity has none
	 * yet, so it is created once.
	 */
	private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Losing focus, or finding a listener already set, does nothing. So only the first
			// gain of focus after the screen starts, or after onStop cleared the listener, builds
			// the SGBackPressedListener.
			if(!hasFocus || ((MainActivity)getActivity()).onBackPressedListener!=null){
				//No call twice
			}else{
				((MainActivity)getActivity()).headerFrag.setConfirmBack(true);
				((MainActivity)getActivity()).onBackPressedListener = new SGBackPressedListener(getActivity(),
						getString(R.string.section_configuration),
						getString(R.string.conf_confirmexit));
			}
			
		}
	};
		
	private OnClickListener buttonSaveListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Only an empty string is rejected. A nickname made of spaces passes and is sent as
			// typed.
			if(nickname.getText()!=null && !nickname.getText().toString().equals("")){
				requestForUpdateNickname(nickname.getText().toString());
			}else{
				// The field's own label string is inserted into the required-item message, so the
				// dialog names the nickname field.
				utils.openDialogNeutral(getActivity(),
						getString(R.string.error_validation_title), getString(R.string.error_validation_itemrequerired,
							getString(R.string.conf_nick)));
			}		
			
		}
	};

	@Override
	public void connectionFinished(String jsonObject, String functionName) {
		
		// Other function names are ignored. The field is read again when the reply arrives, so the
		// stored nickname is whatever the field holds at that moment.
		if(functionName.equals("updateProfileNickName")){
			
			userSgl.getUser().getProfile().setNickname(nickname.getText().toString());
			
			utils.openDialogNeutral(getActivity(), getString(R.string.section_configuration), getString(R.string.success_updateMyaccount));
			getFragmentManager().popBackStack();
		}
	}
	
	/**
	 * Clearing the listener here is what lets the focus listener above create a fresh confirmation
	 * the next time this screen is used.
	 */
	@Override
	public void onStop() {
		
		((MainActivity)getActivity()).onBackPressedListener = null;
		super.onStop();
	}
}
