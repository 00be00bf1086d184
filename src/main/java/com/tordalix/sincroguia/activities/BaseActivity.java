/*
 * Base activity with a sliding side menu, which the app's screens extend to share startup work and
 * saved settings. onCreate takes the shared UserSingleton, copies premium and interstitial state
 * into it from the "SincroGuiaTV_Preferences" file, loads the two Myriad Pro typefaces for
 * FontLoader and adds MenuFragment behind the content. The remaining helpers read or write keys in
 * that same preferences file, and the getters push the values they read into the singleton. Back
 * presses go to a listener when one is set, and otherwise to the default behaviour.
 */
package com.tordalix.sincroguia.activities;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.controller.UserSingleton;
import com.tordalix.sincroguia.custom.SGTypeFace;
import com.tordalix.sincroguia.fragments.menu.MenuFragment;
import com.tordalix.sincroguia.listener.SGOnBackPressedListener;
import com.tordalix.sincroguia.utils.FontLoader;
import com.tordalix.sincroguia.utils.Utils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseActivity extends SlidingFragmentActivity {
	/**
	 * These are static, so each activity created overwrites them with freshly loaded typefaces for
	 * the whole app.
	 */
	public static Typeface TYPEFACE_REGULAR, TYPEFACE_BOLD;
	
	protected Utils utils;
	protected UserSingleton userSgl;
	public SGOnBackPressedListener onBackPressedListener;
	
	public SlidingMenu menu;
	public MenuFragment menuFrag;
	  
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features only take effect when requested before any content is added, so these
		// calls come ahead of setBehindContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		utils = new Utils();
		
		userSgl = UserSingleton.getInstance();
			
		setBehindContentView(R.layout.menu_frame);
		
		// userSgl must already be set here, because both loaders write their results into the
		// singleton.
		getPremiumPreferences();
		getInterstitialPreferences();
		
        TYPEFACE_REGULAR = SGTypeFace.initializeAppTypeface(this, "MyriadPro-Regular.otf");
        TYPEFACE_BOLD = SGTypeFace.initializeAppTypeface(this, "MyriadPro-Bold.otf");
        
        FontLoader.setDefaultFont(TYPEFACE_REGULAR);
		FontLoader.setBoldFont(TYPEFACE_BOLD);

	    FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
	    menuFrag = new MenuFragment();
	    t.add(R.id.menu_frame, menuFrag);
	    t.commit();	
		
		menu = getSlidingMenu();
		menu.setBehindOffsetRes(R.dimen.menu_offset);
		// With no touch mode above, a swipe does not open the menu; it opens only when code asks
		// for it.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// applyDefault hands back the menu, so the field is reassigned with its result.
		menu = FontLoader.applyDefault(menu);

	}
	
	/**
	 * Without an argument, the stored first page is 3.
	 */
	public void saveUserInPreferences(){
		saveUserInPreferences("3");
	}
	
	/**
	 * Requires userSgl.getUser() to be non-null. firstPage must be a number with no underscore,
	 * because SplashScreenActivity splits the stored value on "_" and parses the third piece.
	 */
	public void saveUserInPreferences(String firstPage){
			// Guardo en las preferences el user y password por si en próximas ejecuciones está
			// registrado o directamente ha hecho login en la red social
			SharedPreferences settings = getSharedPreferences("SincroGuiaTV_Preferences", 0);
			SharedPreferences.Editor editor = settings.edit();
			// Cargo el email y el password
			editor.putString("SincroGuiaTV_Email", userSgl.getUser().getEmail());
			editor.putString("SincroGuiaTV_Password", userSgl.getUser().getPassword());
			// Cargo el login a través de facebook
			editor.putBoolean("SincroGuiaTV_Facebook", userSgl.getUser().isFacebook());
			// Cargo la primera página mostrada por defecto en el menú tras el login
			editor.putString("SincroGuiaTV_FirstPage", "SincroGuiaTV_FirstPage_" + firstPage);
			editor.commit();
	}
	
	public void removeUserPreferencies(){
		SharedPreferences settings = getSharedPreferences("SincroGuiaTV_Preferences", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("SincroGuiaTV_Email");
		editor.remove("SincroGuiaTV_Password");
		editor.remove("SincroGuiaTV_Facebook");
		editor.remove("SincroGuiaTV_FirstPage");
		editor.commit();
	}
	
	/**
	 * Platform credentials count only as a pair: if either the user or the password is missing,
	 * both singleton values are set to null.
	 */
	public void getUserPlatformPreferences(String idPlatform){
		SharedPreferences settings = getSharedPreferences("SincroGuiaTV_Preferences", 0);
		String user = settings.getString("SincroGuiaTV_Plat_User_" + idPlatform, "SincroGuiaTV_NOUSER");
		String password = settings.getString("SincroGuiaTV_Plat_Password_" + idPlatform, "SincroGuiaTV_NOPASSWORD");
		// Compruebo si no hay usuario ni contraseña guardado para borrar el singleton del usuario y de la contraseña
		if (!user.equals("SincroGuiaTV_NOUSER") && !password.equals("SincroGuiaTV_NOPASSWORD")){
			userSgl.setPlatformUser(user);
			userSgl.setPlatformPassword(password);
		} else {
			userSgl.setPlatformUser(null);
			userSgl.setPlatformPassword(null);
		}
	}
	
	public void removeUserPlatformInPreferencies(String idPlatform){
		SharedPreferences settings = getSharedPreferences("SincroGuiaTV_Preferences", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("SincroGuiaTV_Plat_User_" + idPlatform);
		editor.remove("SincroGuiaTV_Plat_Password_" + idPlatform);
		editor.commit();
	}
	
	/**
	 * clear() drops every key, including the premium flag and the interstitial counter, not only
	 * the login.
	 */
	public void clearPreferencies(){
		SharedPreferences settings = getSharedPreferences("SincroGuiaTV_Preferences", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}
	
	public void savePremiumPreferences() {
		SharedPreferences settings = getSharedPreferences("SincroGuiaTV_Preferences", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("SincroGuiaTV_Premium", "true");
		editor.commit();
	}
	
	/**
	 * Only the presence of the key is checked, not its value; savePremiumPreferences writes
	 * nothing but "true".
	 */
	public void getPremiumPreferences() {
		SharedPreferences settings = getSharedPreferences("SincroGuiaTV_Preferences", 0);
		String premium = settings.getString("SincroGuiaTV_Premium", null);
		if (premium != null) {
			userSgl.setPremium(true);
		} else {
			userSgl.setPremium(false);
		}
	}

	public void removePremiumPreferencies(){
		SharedPreferences settings = getSharedPreferences("SincroGuiaTV_Preferences", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("SincroGuiaTV_Premium");
		editor.commit();
	}

	public void saveInterstitialPreferences(int numSeen) {
		SharedPreferences settings = getSharedPreferences("SincroGuiaTV_Preferences", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("SincroGuiaTV_Interstitial", numSeen);
		editor.commit();
	}
	
	public void getInterstitialPreferences() {
		SharedPreferences settings = getSharedPreferences("SincroGuiaTV_Preferences", 0);
		// The count defaults to 1 when it was never saved. The dialog stays enabled while the
		// count is 3 or less, so a stored 4 turns it off.
		int numSeen = settings.getInt("SincroGuiaTV_Interstitial", 1);
		userSgl.setNumSeenInterstitialDialog(numSeen);
		if (numSeen > 3) {
			userSgl.setShowInterstitialDialog(false);
		} else {
			userSgl.setShowInterstitialDialog(true);
		}
	}

	@Override
	public void onBackPressed() {
		// A listener, when set, fully replaces the default back handling.
		if (onBackPressedListener != null) {
			onBackPressedListener.doBack();
		} else {
			super.onBackPressed();
		}
	}
	
	public void hideSoftKeyboard() {
	    // With no focused view there is no window token to use, so nothing is done.
	    if(getCurrentFocus()!=null) {
	        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	    }
	}
	
}
