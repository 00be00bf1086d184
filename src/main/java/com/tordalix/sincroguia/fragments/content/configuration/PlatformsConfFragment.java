/*
 * Lets the user choose platforms and VOD services and saves the choice to the account.
 * onCreateView requests the country's platform lists and inflates the layout. connectionFinished
 * then parses the "platforms" and "VODplatforms" arrays into two lists and adds one switch row per
 * entry, pre-checking the ids already stored on the user. Each switch's listener keeps
 * platformsSelected or servicesSelected in step. The accept button joins both lists into
 * comma-separated strings and sends them. When the update succeeds, those same strings are written
 * back to the cached user and the fragment pops itself off the back stack.
 */
package com.tordalix.sincroguia.fragments.content.configuration;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.listener.SGBackPressedListener;
import com.tordalix.sincroguia.model.Platforms;
import com.tordalix.sincroguia.utils.FontLoader;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import de.ankri.views.Switch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PlatformsConfFragment extends BaseVolleyFragment {

    /**
     * Containers filled by addPlatformsAtView with one divider plus one row per parsed entry.
     */
    private LinearLayout platforms, services;
    private List<Platforms> platformsList, platformsVODList;
    /**
     * Ids of the checked rows, in the order they were checked; the accept button sends them in
     * this order.
     */
    private List<Integer> platformsSelected = new ArrayList<>();
    private List<Integer> servicesSelected = new ArrayList<>();
    /**
     * Comma-separated id strings built on accept and kept until the update response, which copies
     * them into the cached user.
     */
    private String platformsToSend = "";
    private String platformsVODToSend = "";

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) this.getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        // The request is made before the layouts are looked up, so building rows in
        // connectionFinished depends on the response arriving after this method has assigned
        // platforms and services.
        requestForPlatformsByCountry();

        View rootView = inflater.inflate(R.layout.configuration_platforms, container, false);
        rootView = FontLoader.applyBold(rootView);

        platforms = (LinearLayout) rootView.findViewById(R.id.plataform_layout);
        services = (LinearLayout) rootView.findViewById(R.id.service_layout);

        Button acceptButton = (Button) rootView.findViewById(R.id.register_acceptButton);
        acceptButton.setOnClickListener(buttonEnterListener);

        return rootView;
    }

    /**
     * Turns on the exit confirmation the first time the user changes anything; once the activity's
     * listener is set, later calls do nothing until onStop clears it.
     */
    private void userFocused() {
        if (((MainActivity) this.getActivity()).onBackPressedListener == null) {
            ((MainActivity) this.getActivity()).headerFrag.setConfirmBack(true);
            ((MainActivity) this.getActivity()).onBackPressedListener = new SGBackPressedListener(getActivity(), getString(R.string.section_configuration), getString(R.string.conf_confirmexit));
        }
    }

    private View.OnClickListener buttonEnterListener = new View.OnClickListener() {
        public void onClick(View v) {
            // At least one platform is required, while VOD services may be left empty.
            if (platformsSelected.size() == 0) {
                utils.openDialogNeutral(getActivity(), getString(R.string.error_validation_title), getString(R.string.error_validation_platforms));
            } else {
                if (platformsSelected.size() != 0) {
                    // Joins the ids with commas: selections 3, 7 and 12 give "3,7,12", and a
                    // single selection gives just "3".
                    platformsToSend = String.valueOf(platformsSelected.get(0));

                    if (platformsSelected.size() > 1) {
                        for (int i = 1; i < platformsSelected.size(); i++) {
                            platformsToSend = platformsToSend.concat("," + String.valueOf(platformsSelected.get(i)));
                        }
                    }
                }

                // With no service selected this block is skipped, so an empty platformsVODToSend is
                // sent.
                platformsVODToSend = "";
                if (servicesSelected.size() != 0) {
                    platformsVODToSend = String.valueOf(servicesSelected.get(0));

                    if (servicesSelected.size() > 1) {
                        for (int i = 1; i < servicesSelected.size(); i++) {
                            platformsVODToSend = platformsVODToSend.concat("," + String.valueOf(servicesSelected.get(i)));
                        }
                    }
                }

                requestForUpdateUserPlatforms(platformsToSend, platformsVODToSend);
            }
        }
    };

    AdapterView.OnItemClickListener platformsListener = new AdapterView.OnItemClickListener() {
        // Flips the switch in the tapped row; that switch's own listener from getRowForPlatforms
        // then updates platformsSelected and arms the exit confirmation.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            userFocused();

            Switch confswitch = (Switch) view.findViewById(R.id.register_switch);
            if (confswitch.isChecked())
                confswitch.setChecked(false);
            else
                confswitch.setChecked(true);

        }
    };

    AdapterView.OnItemClickListener servicesListener = new AdapterView.OnItemClickListener() {
        // Same as platformsListener; the switch listener from getRowForServices updates
        // servicesSelected.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            userFocused();

            Switch confswitch = (Switch) view.findViewById(R.id.register_switch);
            if (confswitch.isChecked())
                confswitch.setChecked(false);
            else
                confswitch.setChecked(true);

        }
    };

    public void connectionFinished(String jsonObject, String functionName) {
        // Dispatches on the request name. The list response builds the rows, and the update
        // response commits the sent strings to the cached user so that rows built later are
        // pre-checked to match.
        if (functionName.equals("obtainPlatformsByCountry")) {
            getPlatforms(jsonObject);
            addPlatformsAtView();

        } else if (functionName.equals("updatePlatforms")) {
            userSgl.getUser().setPlatforms(platformsToSend);
            userSgl.getUser().setVODplatforms(platformsVODToSend);
            utils.openDialogNeutral(getActivity(), getString(R.string.section_configuration), getString(R.string.success_updateMyaccount));
            getFragmentManager().popBackStack();

        }
    }

    private void getPlatforms(String jsonObject) {
        // Stays null if readTree throws; the VOD block then fails on rootNode.path, the exception
        // is caught, and platformsVODList stays empty.
        JsonNode rootNode = null;
        JsonNode arrayPlatforms = null;

        // Each list is recreated before parsing, so a failure partway through leaves only the
        // entries read before it.
        platformsList = new ArrayList<>();
        try {
            rootNode = mapper.readTree(jsonObject);
            // path returns a missing node rather than null when the key is absent, so the loop
            // simply yields no entries.
            arrayPlatforms = rootNode.path("platforms");

            Iterator<JsonNode> elements = arrayPlatforms.elements();
            while (elements.hasNext()) {
                Platforms plataform = mapper.readValue(elements.next().traverse(), Platforms.class);
                platformsList.add(plataform);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        platformsVODList = new ArrayList<>();
        try {
            arrayPlatforms = rootNode.path("VODplatforms");

            Iterator<JsonNode> elements = arrayPlatforms.elements();
            while (elements.hasNext()) {
                Platforms plataform = mapper.readValue(elements.next().traverse(), Platforms.class);
                platformsVODList.add(plataform);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addPlatformsAtView() {
        View divider;
        // Each entry gets a thin divider above its row, so the first row also has a divider at the
        // top.
        for (final Platforms entry : platformsList) {
            divider = new View(getActivity());
            divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.thindivider_height)));
            divider.setBackgroundResource(R.color.login_divider);
            platforms.addView(divider);
            platforms.addView(getRowForPlatforms(entry));
        }

        for (final Platforms entry : platformsVODList) {
            divider = new View(getActivity());
            divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.thindivider_height)));
            divider.setBackgroundResource(R.color.login_divider);
            services.addView(divider);
            services.addView(getRowForServices(entry));
        }
    }

    private View getRowForPlatforms(final Platforms entry) {

        // Inflated without a parent; the caller adds it to its container.
        View convertView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.register_item, null);
        convertView = FontLoader.applyDefault(convertView);

        TextView section = (TextView) convertView.findViewById(R.id.register_section);
        section.setText(entry.getName());

        Switch confswitch = (Switch) convertView.findViewById(R.id.register_switch);

        /*Agregamos los switch en true si el usuario ya tiene marcadas las plataformas*/
        if (userSgl.getUser().getPlatforms() != null && Arrays.asList(userSgl.getUser().getPlatforms().split(",")).contains(String.valueOf(entry.getId().intValue()))) {
            // A stored value of "3,7" splits into "3" and "7", so the entry with id 7 matches; the
            // stored string must have no spaces, because " 7" would not match.
            confswitch.setChecked(true);
            // The pre-checked id goes straight into the list because the listener is not attached
            // yet.
            platformsSelected.add(entry.getId());
        }

        // Attached after the initial setChecked, so pre-checking neither adds the id a second time
        // nor arms the exit confirmation.
        confswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userFocused();
                if (isChecked) {
                    platformsSelected.add(entry.getId());
                } else {
                    // remove(Object) drops the first matching Integer, not the element at that
                    // index.
                    platformsSelected.remove(entry.getId());
                }
            }
        });
        return convertView;
    }

    /**
     * Mirrors getRowForPlatforms, but reads the user's VOD string and updates servicesSelected.
     */
    private View getRowForServices(final Platforms entry) {

        View convertView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.register_item, null);
        convertView = FontLoader.applyDefault(convertView);

        TextView section = (TextView) convertView.findViewById(R.id.register_section);
        section.setText(entry.getName());

        Switch confswitch = (Switch) convertView.findViewById(R.id.register_switch);

        /*Agregamos los switch en true si el usuario ya tiene marcadas las servicios*/
        if (userSgl.getUser().getVODplatforms() != null && Arrays.asList(userSgl.getUser().getVODplatforms().split(",")).contains(String.valueOf(entry.getId().intValue()))) {
            confswitch.setChecked(true);
            servicesSelected.add(entry.getId());
        }

        confswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userFocused();
                if (isChecked) {
                    servicesSelected.add(entry.getId());
                } else {
                    servicesSelected.remove(entry.getId());
                }
            }
        });
        return convertView;
    }

    @Override
    public void onStop() {
        ((MainActivity) this.getActivity()).onBackPressedListener = null;
        super.onStop();
    }

}
