/*
 * Silent login run under the splash screen: on creation it sends a login request when userSgl
 * already holds a user, and otherwise closes at once. Every outcome pops this fragment and closes
 * the splash activity. A missing user, a server error or a connection failure clears the stored
 * user first, while a successful reply is first handled by the base class.
 */
package com.tordalix.sincroguia.fragments.login;

import android.os.Bundle;

import com.tordalix.sincroguia.activities.SplashScreenActivity;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.model.ServerError;

public class LoginInitFragment extends BaseVolleyFragment {

	private static final String TAG = LoginInitFragment.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (userSgl.getUser() != null){
			//Request al servidor
			requestForLogin();
		}
		else{
			closeFragmentWithError();
		}
	}
	
	@Override
	public void connectionFinished(String jsonObject, String functionName) {
		super.connectionFinished(jsonObject, functionName);
		closeFragment();
	}
	
	@Override
	public void serverReturnsError(ServerError error, String functionName) {
		closeFragmentWithError();
	}
	
	@Override
	public void onConnectionFailed(String error) {
		closeFragmentWithError();
	}
	
	private void closeFragmentWithError(){
		//Consideramos que debe de borrar lo almacenado:
		userSgl.setUser(null);
		closeFragment();
	}
	
	private void closeFragment(){
		getFragmentManager().popBackStack();
		((SplashScreenActivity)getActivity()).closeActivity();
	}
	
	private void log(String msg){
	}
}
