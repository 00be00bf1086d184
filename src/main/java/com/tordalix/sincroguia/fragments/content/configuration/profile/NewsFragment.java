/*
 * Shows two switches for the user's newsletter and news-platform subscriptions and saves them.
 * onCreateView sets each switch from the flags stored in userSgl. The save button sends both flags
 * as CHECKED or UNCHECKED through requestForSaveNews. When connectionFinished gets the saveNews
 * reply, it writes the same flags into the stored user, shows a success dialog and pops this
 * screen. onStop clears the back-press listener that userFocused may have set on the activity.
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

public class NewsFragment extends BaseVolleyFragment{
	
	private Switch newsletter;
	private Switch newsplatform;
	
	private static final String CHECKED = "1";
	private static final String UNCHECKED = "0";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Disable the sliding menu swipe while editing
		((MainActivity)getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		
		View rootView = inflater.inflate(R.layout.conf_profile_news, container, false);
		rootView = FontLoader.applyDefault(rootView);
		
		newsletter = (Switch) rootView.findViewById(R.id.newsletter);
		// Only the exact string CHECKED turns the switch on. A missing user, a null or empty flag,
		// or any other value such as UNCHECKED leaves it off.
		if(userSgl.getUser()!=null && userSgl.getUser().getNewsletter()!=null 
				&& !userSgl.getUser().getNewsletter().equals("") && userSgl.getUser().getNewsletter().equals(CHECKED)){
			newsletter.setChecked(true);
		}else{
			newsletter.setChecked(false);
		}
		
		newsplatform = (Switch) rootView.findViewById(R.id.newsplatform);
		if(userSgl.getUser()!=null && userSgl.getUser().getNewsPlatform()!=null 
				&& !userSgl.getUser().getNewsPlatform().equals("") && userSgl.getUser().getNewsPlatform().equals(CHECKED)){
			newsplatform.setChecked(true);
		}else{
			newsplatform.setChecked(false);
		}

		Button save = (Button) rootView.findViewById(R.id.conf_saveButton);
		save = FontLoader.applyBold(save);
		save.setOnClickListener(buttonSaveListener);

		return rootView;
	}
	
	/**
	 * Sets the exit confirmation on the activity and marks the header for it, but only when no
	 * back listener exists yet, so repeated calls keep the first one.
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
			
			// The newsletter flag is the first argument and the platform flag the second.
			requestForSaveNews(newsletter.isChecked()? CHECKED : UNCHECKED, 
					newsplatform.isChecked()? CHECKED : UNCHECKED);
			
		}
	};
	
	@Override
	public void connectionFinished(String jsonObject, String functionName) {
		
		// Only the saveNews reply is handled. The switches are read again here, so the stored user
		// gets their state as it is when the reply arrives.
		if(functionName.equals("saveNews")){
			userSgl.getUser().setNewsletter(newsletter.isChecked()? CHECKED : UNCHECKED);
			userSgl.getUser().setNewsPlatform(newsplatform.isChecked()? CHECKED : UNCHECKED);
			utils.openDialogNeutral(getActivity(), getString(R.string.section_configuration), getString(R.string.success_updateMyaccount));
			getFragmentManager().popBackStack();
		}

	}
	
	
	
	/**
	 * Clearing the activity's listener drops the exit confirmation once this screen stops, so a
	 * later edit can install a new one.
	 */
	@Override
	public void onStop() {
		
		((MainActivity)getActivity()).onBackPressedListener = null;
		super.onStop();
	}
}
