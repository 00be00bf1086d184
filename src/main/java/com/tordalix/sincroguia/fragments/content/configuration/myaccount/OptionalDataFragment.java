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

public class OptionalDataFragment extends BaseVolleyFragment{
    private EditText mobile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Desactivamos el gesto del menú lateral
        ((MainActivity) getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        View rootView = inflater.inflate(R.layout.conf_myaccount_optionaldata, container, false);
        rootView = FontLoader.applyBold(rootView);
        View view = rootView.findViewById(R.id.extrainfo);
        FontLoader.applyDefault(view);

        //Cargamos la información de Teléfono con Evento de cambio
        mobile = (EditText) rootView.findViewById(R.id.conf_mobile);
        mobile = FontLoader.applyDefault(mobile);
        mobile.setText(userSgl.getUser().getMobilePhone());
        mobile.setOnFocusChangeListener(focusChangeListener);

        //Botón Guardar
        Button saveButton = (Button) rootView.findViewById(R.id.conf_saveButton);
        saveButton.setOnClickListener(buttonSaveListener);

        return rootView;
    }

    /**
     * Evento de cambio de foco en los campos de texto. Caundo se produce el cambio de foco en
     * alguno de ellos, asignamos el evento para salir correctamente del fragmento (si es que hay
     * algún cambio)
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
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
            //Comprobamos que hay número de teléfono
            if (mobile.getText() == null || mobile.getText().toString().equals("")) {
                utils.openDialogNeutral(getActivity(), getString(R.string.error_validation_title), getString(R.string.error_validation_itemrequerired, getString(R.string.conf_mobile)));
            } else {
                //Actualizamos el número de teléfono
                requestForUpdateMobilePhone(mobile.getText().toString());
            }
        }
    };

    @Override
    public void connectionFinished(String jsonObject, String functionName) {
        //Mensaje que indica que se ha actualizado el teléfono
        if (functionName.equals("updateMobilePhone")) {
            userSgl.getUser().setMobilePhone(mobile.getText().toString());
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
