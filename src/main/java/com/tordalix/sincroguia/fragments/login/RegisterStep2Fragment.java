/*
 * Second registration screen: it asks the server for the country list while its view is built and
 * fills the spinner when the reply arrives. Continue checks the postal code and a country
 * selection, writes both into the User already held by userSgl, and opens step 3. Back pops the
 * screen and leaves that User as it is.
 */
package com.tordalix.sincroguia.fragments.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.model.Country;
import com.tordalix.sincroguia.utils.FontLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RegisterStep2Fragment extends BaseVolleyFragment {

	private EditText zipcode;
	private Spinner country;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//Desactivamos el menu lateral (2: sin touch)
		((MainActivity)getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		
		//Pedimos la lista de paises
		requestForGetCountries();
		
		View rootView = inflater.inflate(R.layout.register_step2, container, false);
		rootView = FontLoader.applyBold(rootView);
		
		zipcode = (EditText) rootView.findViewById(R.id.register_zipcode);
		// connectionFinished sets this spinner's adapter, so the field must be bound before a
		// countries reply is handled.
		country = (Spinner) rootView.findViewById(R.id.register_country);
		
		Button continueButton = (Button) rootView.findViewById(R.id.register_continueButton);
		continueButton.setOnClickListener(buttonEnterListener);

		Button cancelButton = (Button) rootView.findViewById(R.id.register_backButton);
		cancelButton.setOnClickListener(buttonCancelListener);

		
		return rootView;
	}

	@Override
	public void connectionFinished(String jsonObject, String functionName) {
		// The list starts empty and keeps whatever was parsed before any exception. A reply
		// without 'countries' gives a missing node whose elements() is empty, so the spinner gets
		// an empty list and no error is shown.
		List<Country> countries = new ArrayList<Country>();
		
		//Obtenemos la lista de paises
		try{
			JsonNode rootNode = mapper.readTree(jsonObject);
			JsonNode arrayCountries = rootNode.path("countries");
			
			Iterator<JsonNode> elements = arrayCountries.elements();
			while (elements.hasNext()){
				Country country = mapper.readValue(elements.next().traverse(), Country.class);
				countries.add(country);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		
		// ArrayAdapter labels each row with the Country's toString.
		ArrayAdapter<Country> dataAdapter = new ArrayAdapter<Country>(getActivity(), android.R.layout.simple_spinner_item, countries);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		this.country.setAdapter(dataAdapter);
	}

	
	private View.OnClickListener buttonEnterListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The postal code is checked before the country, and only for emptiness.
			if (zipcode.getText() == null || zipcode.getText().toString().equals("")){
				utils.openDialogNeutral(getActivity(), getString(R.string.error_validation_title), getString(R.string.error_validation_itemrequerired,
						getString(R.string.register_zipcode)));
				return;
			}
			//Sin pais seleccionado
			if (country.getSelectedItemPosition() < 0){
				// Reached when nothing is selected, for example after an empty country list, where
				// getSelectedItemPosition returns -1.
				utils.openDialogNeutral(getActivity(), getString(R.string.error_validation_title), getString(R.string.error_validation_itemrequerired,
						getString(R.string.register_country)));
				return;
			}

			// userSgl must already hold a User, set by step 1 or by the Facebook branch of the
			// entry screen. Both values are written into that same object, so later steps read
			// them from userSgl.
			userSgl.getUser().setCountryId(((Country)country.getSelectedItem()).getId().toString());
			userSgl.getUser().setPostalCode(zipcode.getText().toString());
			((MainActivity)getActivity()).addRegisterStep3Fragment();
		}
	};
	
	private View.OnClickListener buttonCancelListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Unlike step 1's cancel, userSgl is not cleared here.
			getFragmentManager().popBackStack();
		}
	};
	
	
	@Override
	public void onStart() {
		//Desactivamos el touch sobre la vista actual para que no se pueda abrir el menu lateral
		((MainActivity)getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		super.onStart();
	}

}
