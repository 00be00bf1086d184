package com.tordalix.sincroguia.fragments.content.configuration.myaccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.model.configuration.MyAccount;
import com.tordalix.sincroguia.utils.FontLoader;

import java.util.List;

/**
 * Adaptador para el listado de opciones de la Mi Cuenta de la sección Configuración
 *
 */
public class MyAccountAdapter extends BaseAdapter {
    private Context context;
    private List<MyAccount> items;

    /**
     * Constructor
     * @param context Contexto de la aplicación
     * @param items Listado de opciones de menú a mostrar en el listado del menú
     */
    public MyAccountAdapter(Context context, List<MyAccount> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Obtenemos el item
        MyAccount entry = items.get(position);

        //Creamos el contenedor para la vista
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.configuration_item, null);
        view = FontLoader.applyDefault(view);

        //Cargamos el titulo en el item
        TextView section = (TextView) view.findViewById(R.id.conf_section);
        section.setText(entry.getTitle());

        //Recuperamos la explicación y si no la tiene la ocultamos
        TextView explication = (TextView) view.findViewById(R.id.conf_explication);
        if (entry.getExplication() != null) {
            explication.setText(entry.getExplication());
        }
        else{
            explication.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MyAccount getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }
}
