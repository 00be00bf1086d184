/*
 * Edits the user's country and postal code. onCreateView fills the fields from the cached user and
 * requests the country list. connectionFinished loads that list into the spinner and reselects the
 * stored country. Saving checks that a postal code is entered and a country is selected, then
 * sends both. On success the cached user gets the new postal code and country, its state, region
 * and city are cleared, and the fragment pops off the back stack.
 */
package com.tordalix.sincroguia.fragments.content.configuration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;
import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.listener.SGBackPressedListener;
import com.tordalix.sincroguia.model.Country;
import com.tordalix.sincroguia.utils.FontLoader;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ZipCodeConfFragment extends BaseVolleyFragment {

    private Spinner country;
    private EditText zipcode, state, region, city;
    /**
     * Country id as a string, taken from the cached user and matched against the spinner items by
     * setPositionCountrySelected.
     */
    private String countrySelected;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) this.getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        requestForGetCountries();

        View rootView = inflater.inflate(R.layout.configuration_zipcode, container, false);
        rootView = FontLoader.applyBold(rootView);

        country = (Spinner) rootView.findViewById(R.id.conf_spinnercountry);
        country = FontLoader.applyDefault(country);
        countrySelected = userSgl.getUser().getCountryId();
        // Takes effect only if the spinner already has an adapter; the call in connectionFinished
        // repeats it once the countries are loaded.
        setPositionCountrySelected();

        zipcode = (EditText) rootView.findViewById(R.id.conf_editzipcode);
        zipcode = FontLoader.applyDefault(zipcode);
        zipcode.setText(userSgl.getUser().getPostalCode());
        // Only the postal code field arms the exit confirmation.
        zipcode.setOnFocusChangeListener(focusChangeListener);

        // State, region and city are shown but are not part of the save request.
        state = (EditText) rootView.findViewById(R.id.conf_editstate);
        state = FontLoader.applyDefault(state);
        state.setText(userSgl.getUser().getAdm2());

        region = (EditText) rootView.findViewById(R.id.conf_editregion);
        region = FontLoader.applyDefault(region);
        region.setText(userSgl.getUser().getAdm3());

        city = (EditText) rootView.findViewById(R.id.conf_editcity);
        city = FontLoader.applyDefault(city);
        city.setText(userSgl.getUser().getCity());

        Button saveButton = (Button) rootView.findViewById(R.id.conf_saveButton);
        saveButton.setOnClickListener(buttonSaveListener);

        return rootView;
    }

    /**
     * Arms the exit confirmation once, when a field gains the focus. Later calls find the listener
     * set and do nothing until onStop clears it.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && ((MainActivity) getActivity()).onBackPressedListener == null) {
                ((MainActivity) getActivity()).headerFrag.setConfirmBack(true);
                ((MainActivity) getActivity()).onBackPressedListener = new SGBackPressedListener(getActivity(), getString(R.string.section_configuration), getString(R.string.conf_confirmexit));
            }
        }
    };

    private View.OnClickListener buttonSaveListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The postal code is checked first, so with both fields missing only its error is
            // shown.
            if (zipcode.getText() == null || zipcode.getText().toString().equals("")) {
                utils.openDialogNeutral(getActivity(), getString(R.string.error_validation_title), getString(R.string.error_validation_itemrequerired, getString(R.string.register_zipcode)));

            } else if (country.getSelectedItemPosition() < 0) {
                // getSelectedItemPosition is -1 when the spinner has no items, for example when
                // the country list did not load.
                utils.openDialogNeutral(getActivity(), getString(R.string.error_validation_title), getString(R.string.error_validation_itemrequerired, getString(R.string.register_country)));

            } else {
                // Sends only the selected country's id and the postal code.
                requestForUpdateUserLocation(
                        ((Country) country.getSelectedItem()).getId(),
                        zipcode.getText().toString());
            }
        }
    };

    public void connectionFinished(String jsonObject, String functionName) {
        if (functionName.equals("getAllCountries")) {
            JsonNode rootNode = null;
            JsonNode arrayCountries = null;

            // Filled as far as parsing gets; the adapter is set even if the list stays empty.
            List<Country> countries = new ArrayList<>();

            try {
                rootNode = mapper.readTree(jsonObject);
                arrayCountries = rootNode.path("countries");

                Iterator<JsonNode> elements = arrayCountries.elements();

                while (elements.hasNext()) {
                    Country country = mapper.readValue(elements.next().traverse(), Country.class);
                    countries.add(country);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // ArrayAdapter shows each Country through its toString() in the spinner.
            ArrayAdapter<Country> dataAdapter = new ArrayAdapter<>(this.getActivity(), android.R.layout.simple_spinner_item, countries);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            country.setAdapter(dataAdapter);
            setPositionCountrySelected();

        } else if (functionName.equals("updateLocation")) {
            // The new location was sent without state, region or city, so the stored values are
            // cleared rather than left from the old location.
            userSgl.getUser().setAdm2("");
            userSgl.getUser().setAdm3("");
            userSgl.getUser().setCity("");
            // The postal code and country are read from the widgets again here, not kept from the
            // request.
            userSgl.getUser().setPostalCode(zipcode.getText().toString());
            userSgl.getUser().setCountryId(((Country) country.getSelectedItem()).getId().toString());

            utils.openDialogNeutral(getActivity(), getString(R.string.section_configuration), getString(R.string.success_updateMyaccount));
            getFragmentManager().popBackStack();

        }
    }

    private void setPositionCountrySelected() {
        // Set on the first match so the loop stops there.
        boolean trobat = false;
        Country pais;

        if (country.getAdapter() != null && countrySelected != null) {
            for (int i = 0; i < country.getAdapter().getCount() && !trobat; i++) {
                pais = (Country) country.getAdapter().getItem(i);

                // A countrySelected of "34" matches the item whose id is 34 and selects its index;
                // with no match the selection is left as it is.
                if (countrySelected.equals(String.valueOf(pais.getId()))) {
                    country.setSelection(i);
                    trobat = true;
                }
            }
        }
    }

    @Override
    public void onStop() {
        ((MainActivity) this.getActivity()).onBackPressedListener = null;
        super.onStop();
    }
}
