/*
 * Lets the user set a new account password using two text fields, which must both be filled and
 * must match before a request is sent. onCreateView wires up the fields and the save button. The
 * first time either field gains focus, a back-press confirmation is installed on MainActivity, and
 * onStop removes it again. The save listener validates the input and calls
 * requestForUpdateUserPassword. When connectionFinished sees the name "updateUserPassword", it
 * copies the field's current text into the shared user object, saves that user, shows a success
 * dialog and pops this fragment.
 */
package com.tordalix.sincroguia.fragments.content.configuration.myaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.listener.SGBackPressedListener;
import com.tordalix.sincroguia.utils.FontLoader;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Every activity cast in this class assumes the host is MainActivity; any other host throws
 * ClassCastException.
 */
public class ChangePasswordFragment extends BaseVolleyFragment{
    /**
     * These are fields rather than locals because the click listener and connectionFinished read
     * their text after onCreateView has returned.
     */
    private EditText newpassword, repeatpassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Desactivamos el gesto del menú lateral
        ((MainActivity) getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        View rootView = inflater.inflate(R.layout.conf_myaccount_changepassword, container, false);
        // The value applyBold returns replaces rootView, so every later findViewById runs on the
        // view it hands back.
        rootView = FontLoader.applyBold(rootView);

        //Cargamos el campo nuevaclave
        newpassword = (EditText) rootView.findViewById(R.id.conf_editnewpassword);
        newpassword = FontLoader.applyDefault(newpassword);
        // Both fields share one listener, so focusing either of them arms the exit confirmation.
        newpassword.setOnFocusChangeListener(focusChangeListener);

        //Cargamos el campo repetir clave
        repeatpassword = (EditText) rootView.findViewById(R.id.conf_editrepeatpassword);
        repeatpassword = FontLoader.applyDefault(repeatpassword);
        repeatpassword.setOnFocusChangeListener(focusChangeListener);

        //Cargamos el botón de Guardar y le indicamos su evento
        Button saveButton = (Button) rootView.findViewById(R.id.conf_saveButton);
        saveButton.setOnClickListener(buttonSaveListener);

        return rootView;
    }

    /**
     * Evento para cambios de foco en los campos de texto.
     * Necesario para confirmar la salida si se han hecho cambios
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Thanks to the null check, only the first focus gain installs the listener. Later
            // focus moves, including between the two fields, keep the existing one. A focus loss
            // (hasFocus false) does nothing.
            if (hasFocus && ((MainActivity)getActivity()).onBackPressedListener == null){
                ((MainActivity)getActivity()).headerFrag.setConfirmBack(true);
                ((MainActivity)getActivity()).onBackPressedListener = new SGBackPressedListener(getActivity(), getString(R.string.section_configuration), getString(R.string.conf_confirmexit));
            }
        }
    };

    /**
     * Evento para el botón guardar
     */
    private View.OnClickListener buttonSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Control de que la nueva clave tiene valor
            if (newpassword.getText() == null || newpassword.getText().toString().equals("")) {
                // Checks run in this order and stop at the first failure. If both fields are
                // empty, only the new-password message appears. The test is for exactly empty
                // text, so a value of only spaces passes.
                utils.openDialogNeutral(getActivity(), getString(R.string.error_validation_title), getString(R.string.error_validation_itemrequerired, getString(R.string.conf_newpassword)));
            }
            //Controlamos valor en el campo repetir contraseña
            else if (repeatpassword.getText() == null || repeatpassword.getText().toString().equals("")) {
                utils.openDialogNeutral(getActivity(), getString(R.string.error_validation_title), getString(R.string.error_validation_itemrequerired, getString(R.string.conf_repeatPassword)));
            }
            //Comparamos las nuevas claves introducidas
            else if (!repeatpassword.getText().toString().equals(newpassword.getText().toString())) {
                // The comparison is exact and case-sensitive, so "Clave1" against "clave1" shows
                // the mismatch dialog and sends nothing. Only when both fields are non-empty and
                // equal does the request go out, and both arguments are identical by then.
                utils.openDialogNeutral(getActivity(), getString(R.string.error_validation_title), getString(R.string.error_validation_passwordrepeatwrong));
            }
            else{
                //Llamada a actualizar la nueva clave
                requestForUpdateUserPassword(newpassword.getText().toString(), repeatpassword.getText().toString());
            }
        }
    };

    /**
     * Only results named "updateUserPassword" are handled; any other functionName is ignored.
     */
    @Override
    public void connectionFinished(String jsonObject, String functionName) {
        //Si hemos conseguido modificar la clave, nos salimos
        if (functionName.equals("updateUserPassword")) {
            // The field is read again at callback time rather than from a saved copy. The user is
            // updated before saveUserInPreferences so that the stored copy carries the new
            // password.
            userSgl.getUser().setPassword(newpassword.getText().toString());
            ((MainActivity)getActivity()).saveUserInPreferences();
            utils.openDialogNeutral(getActivity(), getString(R.string.section_configuration), getString(R.string.success_updateMyaccount));
            // The success dialog is shown first, and then this screen is left by popping the back
            // stack.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onStop() {
        ((MainActivity)getActivity()).onBackPressedListener = null;
        // Clears the back-press confirmation that focus installed, so it no longer applies after
        // this fragment stops. It is cleared before super.onStop runs.
        super.onStop();
    }
}
