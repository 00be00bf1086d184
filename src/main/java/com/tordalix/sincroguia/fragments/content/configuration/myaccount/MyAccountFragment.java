package com.tordalix.sincroguia.fragments.content.configuration.myaccount;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.model.configuration.MyAccount;
import com.tordalix.sincroguia.utils.FontLoader;

import java.util.ArrayList;
import java.util.List;

public class MyAccountFragment extends BaseVolleyFragment{
    private MyAccountAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Cargamos la lista de configuración
        View rootView = inflater.inflate(R.layout.configuration_list, container, false);
        rootView = FontLoader.applyBold(rootView);
        rootView.setFocusable(true);

        //Recuperamos el listado y le seteamos su evento para detectar si se ha pulsado uno
        ListView listview = (ListView) rootView.findViewById(R.id.conf_listview);
        listview.setOnItemClickListener(configListener);

        //Obtenemos las opciones en los recursos y los pasamos al adaptador
        String[] values = rootView.getResources().getStringArray(R.array.myaccount_options);
        List<MyAccount> list = new ArrayList<>();
        try {
            for (int i = 0; i < values.length; i++) {
                MyAccount mi = mapper.readValue(values[i], MyAccount.class);
                list.add(mi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        adapter = new MyAccountAdapter(getActivity(), list);
        listview.setAdapter(adapter);

        return rootView;
    }

    /**
     * Evento del click sobre cada una de las opciones del menú
     */
    AdapterView.OnItemClickListener configListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MyAccount mi = adapter.getItem(position);
            switch (mi.getId()) {
                //Menú para Datos del Usuario
                case 1:
                        //Llamada al fragmento para mostrar Datos del Usuario de la sección Mi Cuenta
                    ((MainActivity)getActivity()).addUserDataFragment(mi.getTitle());
                    break;

                case 2:
                        //Llamada al fragmento para cambiar la clave de la sección Mi Cuenta
                    ((MainActivity)getActivity()).addChangePasswordFragment(mi.getTitle());
                    break;

                case 3:
                        //Llamada al fragmento para mostrar datos opcionales
                    ((MainActivity)getActivity()).addOptionalDataFragment(mi.getTitle());
                    break;

                //Menú para términos legales
                case 4:
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/es/condiciones-legales")));
                    break;

                //Menú para envío de email
                case 5:
                    Intent emailIntent = new Intent();
                    emailIntent.setAction(Intent.ACTION_SEND);
                    String aEmailList[] = { "info@app.example" };
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, mi.getTitle());
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.setType("message/rfc822");
                    startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.app_name)));
                    break;

            }
        }
    };
}
