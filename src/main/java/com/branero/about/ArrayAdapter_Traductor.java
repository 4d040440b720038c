/*
 * Turns each translator in the given list into a row of the translator page: an image from the
 * entry's drawable id, its language string in parentheses and its name. getView inflates a new row
 * on every call, and position indexes the same list passed to the constructor.
 */
package com.branero.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ArrayAdapter_Traductor extends ArrayAdapter<Traductor> {
	List<Traductor> traductores;
    Context context; 
      
    public ArrayAdapter_Traductor(Context context, int textViewResourceId,
            List<Traductor> traductores) {
        // The list also goes to the superclass, which counts rows from it, so each row position
        // matches an index in the list kept here.
        super(context, textViewResourceId, traductores);
        this.traductores = traductores;
        this.context = context;
    }
    @Override 
    //sobreescribimos esta funcion
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = 
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.about_fila_traductor, parent, false);
        ImageView iv = (ImageView) rowView.findViewById(R.id.imagen);
        iv.setImageDrawable(context.getResources().getDrawable(this.traductores.get(position).getImagen()));
        TextView tv = (TextView) rowView.findViewById(R.id.idioma);
        // getIdioma gives a string resource id; the text shown is that string wrapped in
        // parentheses.
        tv.setText("(" + context.getResources().getString(this.traductores.get(position).getIdioma()) + ")");
        TextView tvTraductor = (TextView) rowView.findViewById(R.id.traductor);
        tvTraductor.setText(this.traductores.get(position).getNombre());
        
        
        
        return rowView;
            
    }
    

}
