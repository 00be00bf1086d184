/*
 * Lets the user pick a birth date, send it to the server and keep it in the cached profile. The
 * picker is seeded from the stored "yyyy-MM-dd" birthdate, and the first date change arms a
 * confirm-on-exit back handler in MainActivity. Save formats the picker into dateSelected and
 * passes it to requestForUpdateBirthday. The "updateProfileBirthdate" response copies that same
 * field into the profile, so the click must come before the response. onStop clears the back
 * handler.
 */
package com.tordalix.sincroguia.fragments.content.configuration.profile.neo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.listener.SGBackPressedListener;
import com.tordalix.sincroguia.utils.FontLoader;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Calendar;

public class BirthdateFragment extends BaseVolleyFragment {

    private DatePicker date;
    /**
     * Zero-padded "yyyy-MM-dd" text built by preparateDateToSend; it stays null until save is
     * pressed.
     */
    private String dateSelected;

    private DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The null check makes the prompt install only once per visit; onStop clears it again
            // so a later visit can arm it anew.
            if(((MainActivity) getActivity()).onBackPressedListener == null) {
                ((MainActivity)getActivity()).headerFrag.setConfirmBack(true);
                ((MainActivity)getActivity()).onBackPressedListener = new SGBackPressedListener(getActivity(),
                        getString(R.string.section_configuration), getString(R.string.conf_confirmexit));
            }
        }
    };

    private View.OnClickListener buttonSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            preparateDateToSend();
            requestForUpdateBirthday(dateSelected);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 2: touch mode "none", the sliding menu cannot be dragged open here
        ((MainActivity) getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        View rootView = inflater.inflate(R.layout.conf_profile_neo_birthdate, container, false);

        rootView = FontLoader.applyBold(rootView);

        date = (DatePicker) rootView.findViewById(R.id.datePicker);

        if (userSgl.getUser().getProfile().getBirthdate() != null && !userSgl.getUser().getProfile().getBirthdate().equals("")) {
            // Calendar.MONTH is zero-based, as DatePicker.init expects, so the month passes
            // through without adjustment.
            Calendar cal = utils.getCalendarFromString(userSgl.getUser().getProfile().getBirthdate(), "yyyy-MM-dd");
            date.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), dateChangedListener);
        }

        Button saveButton = (Button) rootView.findViewById(R.id.conf_saveButton);
        saveButton.setOnClickListener(buttonSaveListener);

        return rootView;
    }

    private void preparateDateToSend() {
        String month = "" + (date.getMonth() + 1);
        String day = "" + date.getDayOfMonth();

        // Months are zero-based, so 1 is added first; e.g. year 2001, month index 2, day 7 gives
        // "2001-03-07", the same pattern used to read the stored value.
        if (date.getMonth() + 1 < 10) {
            month = "0" + month;
        }
        if (date.getDayOfMonth() < 10) {
            day = "0" + day;
        }

        dateSelected = date.getYear() + "-" + month + "-" + day;
    }

    @Override
    public void connectionFinished(String jsonObject, String functionName) {
        if (functionName.equals("updateProfileBirthdate")) {
            // The cached profile is updated only after the server answers, and with the exact
            // value that was sent.
            userSgl.getUser().getProfile().setBirthdate(dateSelected);
            utils.openDialogNeutral(getActivity(), getString(R.string.section_configuration), getString(R.string.success_updateMyaccount));
            // Returns to the previous screen once the update is confirmed.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onStop() {
        ((MainActivity)getActivity()).onBackPressedListener = null;
        super.onStop();
    }

}
