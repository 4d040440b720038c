package com.branero.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Builds one row per App showing its icon and name. A new row is inflated on every getView call.
 */
public class ArrayAdapter_App extends ArrayAdapter<App> {
	List<App> apps;
    Context context; 
      
    public ArrayAdapter_App(Context context, int textViewResourceId,
            List<App> apps) {
        super(context, textViewResourceId, apps);
        // Keeps the same list the activity holds, so positions match the activity's
        // apps.get(position).
        this.apps = apps;
        this.context = context;
    }
    @Override 
    //sobreescribimos esta funcion
    public View getView(int position, View convertView, ViewGroup parent) {
    	//creamos un LayoutInflater para inflar la fila
        LayoutInflater inflater = 
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //especificamos el layout de la fila
        View rowView = inflater.inflate(R.layout.about_fila_app, parent, false);
        //escogemos los elementos del layout y especificamos sus valores
        ImageView iv = (ImageView) rowView.findViewById(R.id.icono);
        // getIcono() is a drawable resource id, resolved per row.
        iv.setImageDrawable(context.getResources().getDrawable(this.apps.get(position).getIcono()));
        TextView tv = (TextView) rowView.findViewById(R.id.titulo);
        tv.setText(this.apps.get(position).getNombre());
        
        
        return rowView; //devolvemos el layout rellenado
           
    }
    
}
