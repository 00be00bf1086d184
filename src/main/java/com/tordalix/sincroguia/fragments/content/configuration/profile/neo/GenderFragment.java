/*
 * Lets the user choose male or female, send it to the server and keep it in the cached profile as
 * "0" or "1". The radio buttons are preselected from the stored gender, and the change listener is
 * attached only afterwards, so just a user change arms MainActivity's confirm-on-exit back
 * handler. Save maps the checked button to a code and sends it with requestForUpdateGender. The
 * "updateProfileGender" response writes that same code back into the profile before leaving, and
 * onStop clears the back handler.
 */
package com.tordalix.sincroguia.fragments.content.configuration.profile.neo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.listener.SGBackPressedListener;
import com.tordalix.sincroguia.utils.FontLoader;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class GenderFragment extends BaseVolleyFragment {

    private RadioGroup radioSexGroup;
    /**
     * Set on save and read again when the response arrives, so the request and the cached profile
     * get the same code.
     */
    private String genderSelected;

    private View.OnClickListener buttonSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int selected = radioSexGroup.getCheckedRadioButtonId();
            // Any other checked id, including -1 when nothing is checked, leaves genderSelected as
            // it was.
            switch (selected) {
                case R.id.radioMale:
                    genderSelected = "0";
                    break;

                case R.id.radioFemale:
                    genderSelected = "1";
                    break;
            }

            requestForUpdateGender(genderSelected);
        }
    };

    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The null check installs the handler only once per visit; onStop resets it.
            if(((MainActivity) getActivity()).onBackPressedListener == null) {
                ((MainActivity)getActivity()).headerFrag.setConfirmBack(true);
                ((MainActivity)getActivity()).onBackPressedListener = new SGBackPressedListener(getActivity(),
                        getString(R.string.section_configuration), getString(R.string.conf_confirmexit));
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 2: touch mode "none", the sliding menu cannot be dragged open here
        ((MainActivity) getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        View rootView = inflater.inflate(R.layout.conf_profile_neo_gender, container, false);

        rootView = FontLoader.applyDefault(rootView);

        if (userSgl.getUser().getProfile().getGender() != null && !userSgl.getUser().getProfile().getGender().equals("")) {
            // A non-numeric stored value makes Integer.valueOf throw NumberFormatException; any
            // number other than 1 selects male.
            if (Integer.valueOf(userSgl.getUser().getProfile().getGender()) == 1) { // 0 male, 1 female
                RadioButton buttonFemale = (RadioButton) rootView.findViewById(R.id.radioFemale);
                buttonFemale.setChecked(true);
            } else {
                RadioButton buttonMale = (RadioButton) rootView.findViewById(R.id.radioMale);
                buttonMale.setChecked(true);
            }
        } else {
            // With no stored gender, male is checked by default.
            RadioButton buttonMale = (RadioButton) rootView.findViewById(R.id.radioMale);
            buttonMale.setChecked(true);
        }
        // The listener goes on after the preselection so that the setChecked calls above do not
        // count as a user change.
        radioSexGroup = (RadioGroup)rootView.findViewById(R.id.radioSex);
        radioSexGroup.setOnCheckedChangeListener(checkedChangeListener);

        Button saveButton = (Button) rootView.findViewById(R.id.conf_saveButton);
        saveButton.setOnClickListener(buttonSaveListener);

        return rootView;
    }


    @Override
    public void connectionFinished(String jsonObject, String functionName) {
        if (functionName.equals("updateProfileGender")) {
            // The cached profile is updated only once the server has answered.
            userSgl.getUser().getProfile().setGender(genderSelected);
            utils.openDialogNeutral(getActivity(), getString(R.string.section_configuration), getString(R.string.success_updateMyaccount));
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onStop() {
        ((MainActivity)getActivity()).onBackPressedListener = null;
        super.onStop();
    }

}
