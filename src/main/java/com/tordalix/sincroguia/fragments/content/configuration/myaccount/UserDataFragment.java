/*
 * Shows the signed-in user's profile, with the name and last name editable and the email and
 * registration date display-only. onCreateView fills the views from userSgl's user and reformats
 * the creation date. Focusing an editable field arms a back-press confirmation on MainActivity,
 * which onStop clears. Saving requires both names to be non-empty and calls
 * requestForUpdateUserName. When connectionFinished gets "updateUserName", it writes the field
 * values into the shared user, refreshes the side menu's user info, shows a success dialog and
 * pops back.
 */
package com.tordalix.sincroguia.fragments.content.configuration.myaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.listener.SGBackPressedListener;
import com.tordalix.sincroguia.utils.FontLoader;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Date;

public class UserDataFragment extends BaseVolleyFragment {
    /**
     * Only these two views are kept as fields, because the save listener and connectionFinished
     * read them later. The email and date views are locals and are never edited here.
     */
    private EditText name, lastname;

    /**
     * The side menu's touch gesture is turned off on every view creation, and nothing in this
     * class turns it back on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Desactivamos el gesto del menú lateral
        ((MainActivity) getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        View rootView = inflater.inflate(R.layout.conf_myaccount_userdata, container, false);
        rootView = FontLoader.applyBold(rootView);
        View view = rootView.findViewById(R.id.extrainfo);
        FontLoader.applyDefault(view);

        //Información del nombre del usuario
        name = (EditText) rootView.findViewById(R.id.conf_editname);
        name = FontLoader.applyDefault(name);
        // The fields start with the stored values, so saving without edits resends the same name
        // and last name.
        name.setText(userSgl.getUser().getName());
        name.setOnFocusChangeListener(focusChangeListener);

        //Información del apellido del usuario
        lastname = (EditText) rootView.findViewById(R.id.conf_editlastname);
        lastname = FontLoader.applyDefault(lastname);
        lastname.setText(userSgl.getUser().getLastName());
        // This uses the same focus listener as name. The email and date views get no listener, so
        // they never arm the confirmation.
        lastname.setOnFocusChangeListener(focusChangeListener);

        //Información del Email
        TextView email = (TextView) rootView.findViewById(R.id.conf_editemail);
        email.setText(userSgl.getUser().getEmail());

        //Información de la Fecha de Registro
        TextView registerdate = (TextView) rootView.findViewById(R.id.conf_editregisterdate);
        // The creation date is stored year-first ("yyyy-MM-dd HH:mm:ss") and shown day-first
        // ("dd-MM-yyyy HH:mm:ss"). Only the order of the date parts changes; the time is printed
        // as it was stored.
        Date d = utils.getDateFromString(userSgl.getUser().getCreationDate(), "yyyy-MM-dd HH:mm:ss");
        String creationDate = utils.getStringFromDate(d, "dd-MM-yyyy HH:mm:ss");
        registerdate.setText(creationDate);

        //Botón Guardar
        Button saveButton = (Button) rootView.findViewById(R.id.conf_saveButton);
        saveButton.setOnClickListener(buttonSaveListener);

        return rootView;
    }

    /**
     * Evento para el cambio de foco. Si cambia el foco en alguno de los campos de texto informamos
     * que al salir hay que confirmar
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Because of the null check, only the first focus gain installs the listener, and
            // later focus changes leave it in place. A focus loss does nothing.
            if (hasFocus && ((MainActivity)getActivity()).onBackPressedListener == null){
                ((MainActivity)getActivity()).headerFrag.setConfirmBack(true);
                ((MainActivity)getActivity()).onBackPressedListener = new SGBackPressedListener(getActivity(), getString(R.string.section_configuration), getString(R.string.conf_confirmexit));
            }
        }
    };

    /**
     * Evento para el botón Guardar
     */
    private View.OnClickListener buttonSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Comprobamos el nombre de usuario
            if (name.getText() == null || name.getText().toString().equals("")) {
                // The name is checked first, so if both fields are empty only the name message
                // appears. The test is for exactly empty text, so a name of only spaces passes.
                utils.openDialogNeutral(getActivity(), getString(R.string.error_validation_title), getString(R.string.error_validation_itemrequerired, getString(R.string.conf_name)));
            }
            //Comprobamos el apellido del usuario
            else if (lastname.getText() == null || lastname.getText().toString().equals("")) {
                // Reaching the else branch means both values are non-empty, and they are sent
                // together in a single request.
                utils.openDialogNeutral(getActivity(), getString(R.string.error_validation_title), getString(R.string.error_validation_itemrequerired, getString(R.string.conf_lastname)));
            }
            else{
                //Actualización de los datos del usuario
                requestForUpdateUserName(name.getText().toString(), lastname.getText().toString());
            }
        }
    };

    @Override
    public void connectionFinished(String jsonObject, String functionName) {
        //Indicamos que se ha cambiado los datos del usuario
        if (functionName.equals("updateUserName")) {
            // The current field text is copied into the in-memory user, and then showUserInfo
            // refreshes the side menu to show the new name. Unlike the password screen, nothing is
            // written to preferences here.
            userSgl.getUser().setName(name.getText().toString());
            userSgl.getUser().setLastName(lastname.getText().toString());
            ((MainActivity)getActivity()).menuFrag.showUserInfo();
            utils.openDialogNeutral(getActivity(), getString(R.string.section_configuration), getString(R.string.success_updateMyaccount));
            // The success dialog is shown first, and then this fragment is popped off the back
            // stack.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onStop() {
        ((MainActivity)getActivity()).onBackPressedListener = null;
        // Drops the back-press confirmation installed on focus, before super.onStop, so it does
        // not outlive this screen.
        super.onStop();
    }
}
