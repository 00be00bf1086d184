/*
 * Runs the last registration step: it asks the backend for the platforms of the user's country and
 * turns the reply into two lists of switch rows, regular platforms and VOD services. Each switch
 * adds or removes its platform id in a selection list. The accept button checks that at least one
 * platform is selected and the legal box is ticked, joins both selections into comma-separated ids
 * and sends the create-user request. The createUser reply records the registration type, shows a
 * welcome dialog and opens the first main fragment.
 */
package com.tordalix.sincroguia.fragments.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.analytics.SGAnalytics;
import com.tordalix.sincroguia.custom.SGLinkify;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.model.Platforms;
import com.tordalix.sincroguia.utils.FontLoader;

import de.ankri.views.Switch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class RegisterStep3Fragment extends BaseVolleyFragment {
	
	//plataformsList is the array (backend rensponse) list to show
	private List<Platforms> platformsList;
	/**
	 * Filled by getPlatforms from the reply's "platforms" and "VODplatforms" arrays, then read by
	 * addPlatformsAtView to build the rows.
	 */
	private List<Platforms> platformsVODList;
	
	//layouts where the platform and service rows are shown
	private LinearLayout platforms;
	private LinearLayout services;
	/**
	 * Ids in the order their switches were turned on; check-change listeners set in
	 * getRowForPlatforms and getRowForServices keep these lists up to date.
	 */
	private List<Integer> platformsSelected  = new ArrayList<Integer>();
	private List<Integer> servicesSelected = new ArrayList<Integer>();
	private CheckBox legal;
	private TextView registerLegal;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 2: sliding menu touch disabled
		((MainActivity)getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);		
		// The rows are added later in connectionFinished through addPlatformsAtView, which writes
		// into the platforms and services layouts assigned below.
		requestForPlatformsByCountry();
		
		View rootView = inflater.inflate(R.layout.register_step3, container, false);
		rootView = FontLoader.applyBold(rootView);

		platforms = (LinearLayout) rootView.findViewById(R.id.plataform_layout);
		services = (LinearLayout) rootView.findViewById(R.id.service_layout);
		legal = (CheckBox) rootView.findViewById(R.id.checkBox_legal);
		registerLegal = (TextView) rootView.findViewById(R.id.register_legal);
		setLinkConditionsAndPrivacity();
		
		//Conformamos el footer (Aceptar / Cancel)
		Button acceptButton = (Button) rootView.findViewById(R.id.register_acceptButton);
		acceptButton.setOnClickListener(buttonEnterListener);
		
		Button backButton = (Button) rootView.findViewById(R.id.register_backButton);
		backButton.setOnClickListener(buttonCancelListener);		
			
		return rootView;
	}
	
	private void setLinkConditionsAndPrivacity(){
		//Conformamos los link hacia condiciones y privacidad
		Pattern patt =  Pattern.compile(getString(R.string.register_legal_conditions));
		
		SGLinkify.addLinks(registerLegal, patt, "http://app.example/es/condiciones-legales");

		patt = Pattern.compile(getString(R.string.register_legal_privacity));
		SGLinkify.addLinks(registerLegal, patt, "http://app.example/es/politica-de-privacidad");
		// stripUnderlines returns the view it works on, so the result is stored back into the
		// field before the font is set.
		registerLegal  = utils.stripUnderlines(registerLegal);	
		registerLegal.setTypeface(FontLoader.getDefaultFont());
	}

	/*************************** RESPONSE FROM VOLLEY*****************/
		
	@Override
	public void connectionFinished(String jsonObject, String functionName) {

		// Replies are told apart by the backend function name; other names are ignored.
		if(functionName.equals("obtainPlatformsByCountry")){
			getPlatforms(jsonObject);
			addPlatformsAtView();
		}
				
		else if(functionName.equals("createUser")){
			// Facebook registrations take the Facebook image as the user's small image; both
			// branches send an analytics event with a different label.
			if(userSgl.getUser().isFacebook()){
				SGAnalytics.trackEvent(getActivity(), "Registro", "Facebook Connect", "2.0.3");
				userSgl.getUser().setSmallImage(userSgl.getUser().getImageFacebook());
			
			}else{
				SGAnalytics.trackEvent(getActivity(), "Registro", "Email", "1.0.3");
			}
			utils.openDialogNeutral(getActivity(),getString(R.string.section_welcome), getString(R.string.success_register));

			((MainActivity)getActivity()).addFirstFragment(true);
		}	

	}
	
	private View.OnClickListener buttonEnterListener = new View.OnClickListener(){
		public void onClick(View v) {
			//Comprobar que se selecciono plataform.
			if(platformsSelected.size()==0){
				utils.openDialogNeutral(getActivity(), getString(R.string.error_validation_title), getString(R.string.error_validation_platforms));
			}else if (!legal.isChecked()){
				utils.openDialogNeutral(getActivity(), getString(R.string.error_validation_title), getString(R.string.error_validation_legal));
			}else{
				// Ids are joined with commas in selection order, for example [1, 5, 7] becomes
				// "1,5,7"; an empty services list sends "".
				String platformsToSend = "";
				if (platformsSelected.size()!=0){
					platformsToSend += platformsSelected.get(0);
					if(platformsSelected.size()>1){
						for(int i=1;i<platformsSelected.size();i++){
							platformsToSend = platformsToSend.concat(","+platformsSelected.get(i));
						}
					}
				}
				String platformsVODToSend = "";
				if(servicesSelected.size() !=0){
					platformsVODToSend+= servicesSelected.get(0);
					if(servicesSelected.size()>1){
						for(int i=1;i<servicesSelected.size();i++){
							platformsVODToSend = platformsVODToSend.concat(","+servicesSelected.get(i));
						}
					}
				}
				
				requestForCreateUser(platformsToSend, platformsVODToSend);
			}
		}
	};	
	private View.OnClickListener buttonCancelListener = new View.OnClickListener(){
		public void onClick(View v) {
			// Goes back to the previous registration step without sending anything.
			getFragmentManager().popBackStack();
		}
	};
	
	/***************************LLENAR DATOS******************/		
	
	private void getPlatforms(String jsonObject){
		// If readTree throws, rootNode stays null, the second block's path call throws and is
		// caught, and both lists end up empty.
		JsonNode rootNode = null;
		
		platformsList = new ArrayList<Platforms>();
		try {
		    rootNode = mapper.readTree(jsonObject);
		    // Jackson's path returns a missing node rather than null when the key is absent, so
		    // the loop then simply runs zero times.
		    JsonNode arrayPlatforms = rootNode.path("platforms");
		    Iterator<JsonNode> elements = arrayPlatforms.elements();

		    while (elements.hasNext()) {
		        // Each array element is bound on its own to a Platforms object through a token
		        // parser over that node.
		        Platforms plataform = mapper.readValue(elements.next().traverse(), Platforms.class);
		        platformsList.add(plataform);
		    }

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		platformsVODList = new ArrayList<Platforms>();
		try {
			JsonNode arrayPlatforms = rootNode.path("VODplatforms");
		    Iterator<JsonNode> elements = arrayPlatforms.elements();

		    while (elements.hasNext()) {
		        Platforms plataform = mapper.readValue(elements.next().traverse(), Platforms.class);
		        platformsVODList.add(plataform);
		    }

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * A thin divider view goes before each row, including the first one, in both layouts.
	 */
	private void addPlatformsAtView(){
		for (final Platforms entry : platformsList) {	
			View thinLine1 = new View(getActivity()); 
			thinLine1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.thindivider_height))); 
			thinLine1.setBackgroundResource(R.color.login_divider);
			platforms.addView(thinLine1);
			platforms.addView(getRowForPlatforms(entry));
		}	
		
		for (final Platforms entry : platformsVODList) {	
			View thinLine1 = new View(getActivity()); 
			thinLine1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.thindivider_height))); 
			thinLine1.setBackgroundResource(R.color.login_divider);
			services.addView(thinLine1);
			services.addView(getRowForServices(entry));
		}	
	}
	
	/**
	 * Flips the row's switch; the switch's own check-change listener then updates the selected
	 * ids.
	 */
	AdapterView.OnItemClickListener platformsListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Switch confswitch = (Switch)view.findViewById(R.id.register_switch);
			
			if(confswitch.isChecked()){
				confswitch.setChecked(false);
			}else{
				confswitch.setChecked(true);
			}		
		}
	};
	
	/**
	 * Inflates one register_item row that shows the platform name and a switch tied to
	 * platformsSelected.
	 */
	private View getRowForPlatforms(final Platforms entry) {
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		View convertView = inflater.inflate(R.layout.register_item, null);
		convertView = FontLoader.applyDefault(convertView);
		
		TextView section = (TextView)convertView.findViewById(R.id.register_section);
		section.setText(entry.getName());		
		Switch confswitch = (Switch)convertView.findViewById(R.id.register_switch);
		
		// The listener is set before the default check below, so the preselected platform is
		// recorded in platformsSelected.
		confswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					if(isChecked){
						platformsSelected.add(entry.getId());

					}else{
						// getId() returns an Integer object, so this uses remove(Object) and drops
						// the first matching id rather than removing by index.
						platformsSelected.remove(entry.getId());
					}
				}		
		});
		// The platform with id 1 starts switched on, so by default the platform check passes.
		if(entry.getId().equals(1)){
			confswitch.setChecked(true);
		}
		return convertView;
	}
	
	AdapterView.OnItemClickListener servicesListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Switch confswitch = (Switch)view.findViewById(R.id.register_switch);
			
			if(confswitch.isChecked()){
				confswitch.setChecked(false);
			}else{
				confswitch.setChecked(true);
			}		
		}
	};
	
	/**
	 * Same row as getRowForPlatforms but tied to servicesSelected, and no service starts switched
	 * on.
	 */
	private View getRowForServices(final Platforms entry) {
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		View convertView = inflater.inflate(R.layout.register_item, null);
		convertView = FontLoader.applyDefault(convertView);
		
		TextView section = (TextView)convertView.findViewById(R.id.register_section);
		section.setText(entry.getName());		
		Switch confswitch = (Switch)convertView.findViewById(R.id.register_switch);
		
		confswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					if(isChecked){
						// Services are optional; an empty list is sent as an empty string when the
						// user is created.
						servicesSelected.add(entry.getId());			
					}else{
						servicesSelected.remove(entry.getId());
					}
				}		
		});
		return convertView;
	}

	// Keep the sliding menu touch disabled while this fragment is shown.
	@Override
	public void onStart() {
		((MainActivity) getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		super.onStart();
	}
}
