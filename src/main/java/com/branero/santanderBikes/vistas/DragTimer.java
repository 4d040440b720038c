/*
 * Elapsed-time counter panel that survives restarts by keeping its start instant in shared
 * preferences under startTimer, where -1 means stopped. A java.util.Timer fires every second on a
 * background thread, and its task only posts a message to a Handler, which shows now minus start
 * as HH:mm:ss on the thread that built the view. Tapping the counter either shows and starts it or
 * toggles the reset and close buttons; reset restarts from now, and close hides the panel and
 * clears the stored start. onDestroy cancels the Timer, which otherwise keeps firing.
 */
package com.branero.santanderBikes.vistas;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branero.santanderBikes.R;
import com.branero.santanderBikes.log.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class DragTimer extends LinearLayout {

	private static final String DEBUG_TAG = "DragTimer";
	private static final long periodoUpdateMs=1000;
	
	LinearLayout contenedorBotones;
	
	ImageButton reset;
	ImageButton close;	
	TextView textoContador;
	
	private myHandler theHandler;
	private long startTime;	
	private SimpleDateFormat dateFormatGmt;
	private Timer theTimer;
	private tareaPeriodica tarea;
	
	
	public DragTimer(final Context context, AttributeSet attrs) {		
		super(context, attrs);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(View.inflate(context, R.layout.drag_timer, null),params);
		contenedorBotones=(LinearLayout)findViewById(R.id.layoutBotones);
		reset  =(ImageButton)findViewById(R.id.bReset);
		close  =(ImageButton)findViewById(R.id.bClose);
		textoContador=(TextView)findViewById(R.id.textoContador);
		setVisibility(View.GONE);
		contenedorBotones.setVisibility(View.GONE);
		
		reset.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				contenedorBotones.setVisibility(View.GONE);
				restartTimer();
			}
		});
		close.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				contenedorBotones.setVisibility(View.GONE);
				setVisibility(View.GONE);
				stopTimer();
			}
		});
		textoContador.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				timePressed();					
			}
		});
		
		theHandler=new myHandler();
		// Formatting in UTC turns elapsed milliseconds into a duration: 3 725 000 ms prints
		// 01:02:05, and past 24 hours the display wraps back to 00.
		dateFormatGmt= new SimpleDateFormat("HH:mm:ss");
		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		long timerPref=prefs.getLong("startTimer", -1);
		if(timerPref!=-1){
			long delta=System.currentTimeMillis()-timerPref; //tiempo transcurrido desde el inicio del contador.
			// 2 hours is 7 200 000 ms. Past that, the view stays hidden and the stored start is
			// cleared, so the next tap starts from zero.
			if(delta<(1000*60*60*2)){ // si no han pasado mas de 2 horas.
				startTimer();
				setVisibility(View.VISIBLE);
			}else stopTimer();
		}
		
		enmascarar();
	}
	
	
	private void startTimer() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		
		// Reuses a stored start, so a counter resumed after a restart keeps its original time;
		// only a cleared value (-1) starts counting from now.
		long prefsStart= prefs.getLong("startTimer",-1);
		if(prefsStart!=-1){
			startTime=prefsStart;
		}else{
			startTime=System.currentTimeMillis();
			SharedPreferences.Editor ed=prefs.edit();
			ed.putLong("startTimer", startTime);
			ed.commit();
		}
		theTimer=new Timer();
		tarea=new tareaPeriodica();
		// Delay 0 shows the first tick at once rather than after one second.
		theTimer.schedule(tarea, 0, periodoUpdateMs);
	}


	private void restartTimer(){
		// Stops first so the old Timer is cancelled before its reference is overwritten; the -1
		// that stopTimer writes is replaced just below.
		stopTimer();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		
		startTime=System.currentTimeMillis();
		SharedPreferences.Editor ed=prefs.edit();
		ed.putLong("startTimer", startTime);
		ed.commit();
		
		theTimer=new Timer();
		tarea=new tareaPeriodica();
		theTimer.schedule(tarea, 0, periodoUpdateMs);		
	}
	
	private void stopTimer(){
		// Resets the text and clears the stored start; the Timer is cancelled only if one is
		// running, so calling this while stopped only rewrites -1.
		textoContador.setText("00:00:00");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor ed=prefs.edit();
		ed.putLong("startTimer", -1);
		ed.commit();
		if(theTimer!=null){
			tarea.cancel();
			theTimer.cancel();
			tarea=null;
			theTimer=null;
		}
	}

	
	/**
	 * Cancels the Timer but, unlike stopTimer, keeps the stored start, so the next construction
	 * resumes the count if it is under two hours old.
	 */
	public void onDestroy(){
		if(theTimer!=null){
			tarea.cancel();
			theTimer.cancel();
			tarea=null;
			theTimer=null;
		}
	}

	
	public void timePressed(){
		if(getVisibility()==View.GONE){			
			setVisibility(View.VISIBLE);
			startTimer();
		}else{
			if(contenedorBotones.getVisibility()==View.GONE)
				contenedorBotones.setVisibility(View.VISIBLE);
			else contenedorBotones.setVisibility(View.GONE);
		}
	}

	private void enmascarar() {
		LinearLayout ll=(LinearLayout)findViewById(R.id.dragTimerLayout);
		ll.getBackground().setColorFilter(getResources().getColor(R.color.mascaraPrincipal),PorterDuff.Mode.MULTIPLY);
	}
	
	private class myHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			long now = System.currentTimeMillis();
			// Subtracts the start instant as a plain number; the UTC formatter then reads the
			// difference as a time of day.
			now-=startTime; //restamos de bulto la hora de inicio

			Date d = new Date(now);
			textoContador.setText(dateFormatGmt.format(d)); 
			
			super.handleMessage(msg);
		}		
	}
	
	private class tareaPeriodica extends TimerTask{

		@Override
		public void run() {
			Log.d(DEBUG_TAG,"Tic!! ");			
			// run executes on the Timer thread, so the view is updated through the Handler and not
			// here.
			theHandler.sendEmptyMessage(0);			
		}
		
	}
}
