/*
 * Demo launcher whose button configures the about screen once, with two sample translator entries,
 * a description, an icon and store links, and then starts AcercaDeActivity.
 */
package com.branero.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

public class TestAboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_about);
		
		
		Button openLib = (Button) findViewById(R.id.button1);
		
		openLib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					
				// preparado guards the setup, so only the first click calls prepara; later clicks
				// reuse the stored values and just start the activity.
				if(!AcercaDeActivity.preparado()){
					//creamos el array de traductores
					ArrayList<Traductor> traductores = new ArrayList<Traductor>();
					
					traductores.add(new Traductor("Sample Studio","http://www.samplestudio.example", "translate@samplestudio.example", Traductor.SPANISH));
					traductores.add(new Traductor("Sample Studio","http://www.samplestudio.example", "translate@samplestudio.example", Traductor.ENGLISH));
	
					// The last two arguments are the intent URI used by the rate button and the
					// web URL shared as text.
					AcercaDeActivity.prepara(
							traductores, 
							"descripcion bala bla bla bla bla", 
							getResources().getDrawable(R.drawable.img_metro), 
							"market://details?id=com.branero.metroapp",
							"https://play.google.com/store/apps/details?id=com.branero.metroapp");
				}
				Intent intent = new Intent(TestAboutActivity.this, AcercaDeActivity.class);
				startActivity(intent);
				
			}
		});
	}
}
