/*
 * One-channel form of the same scheme. Raw values are averaged over the newest mittelung samples
 * into a second ring buffer. A Handler loop then replays them at a playback time that trails the
 * newest average by about waittime and passes each interpolated value to the listener.
 */
package com.valdatia.zeiger.zifferblatt.buffer;

import android.os.Handler;
import android.os.Message;

public class SingleBufferTimer {
	
	RingBuffer mittelwerte;
	SingleBufferWerteListener listener;
	
	int mittelung;
	int waittime = 200; 
	
	long inittime = 0;
	boolean fresh = true;
	
	
	public SingleBufferTimer(int mittelung, int waittime, SingleBufferWerteListener listener){
		this.listener = listener;
		this.mittelung = mittelung;
       this.waittime=waittime;
       // Both buffers hold 100 entries, so a mittelung above 100 never yields an average.
       rohwerte = new RingBuffer(100);
       mittelwerte = new RingBuffer(100);
	}
	
	
	public void setMittelung(int mittelung, int waittime){
		this.mittelung = mittelung;
		this.waittime= waittime;
		reset();
	}
	
	
	
	public void reset(){
		rohwerte.reset();
		mittelwerte.reset();
		inittime=0;
		fresh=true;
		time_sent=0;
		lasttime=0;
		pseudoTimer.removeMessages(0);
	}
	
	
	RingBuffer rohwerte;
	
	public void addWert(double wert1, long time){
	
		// Rohwerte hinzufuegen
		rohwerte.addWert(wert1, time);
		
		// Wenn Mittelwert vorhanden, neues Element in mittelwerte anlegen
		if (rohwerte.getCount() >= mittelung){
			double temp1 = 0;
			long time2 = 0;
			for (int i = 0; i < mittelung; i++){
				temp1 += rohwerte.getWert(i);
				time2 += rohwerte.getTime(i);
			}
			temp1 = temp1/mittelung;
			time2 = time2/mittelung;
			
			mittelwerte.addWert(temp1, time2);
			
			// inittime 0 means unset, so the first average's time opens the replay window. The
			// loop starts once a later average is more than waittime past it.
			if (inittime==0) {
				inittime = time2;
			}
			else {
				if (fresh) {
					if (time2 - inittime > waittime) {
						fresh = false;
						pseudoTimer.sendEmptyMessage(0);
					}
				}
			}
		}
		
	}
		
	
	long zieltime = 0;
	long time_sent = 0;
	long lasttime = 0;
	
	/**
	 * The Handler is built without arguments, so it is bound to the Looper of the thread that
	 * constructs the timer. Ticks and listener calls run on that thread.
	 */
	Handler pseudoTimer = new Handler(){
		
		public void handleMessage(Message msg){
			
			long currenttime;
			double awerte1;
			
			// The first tick sends the newest average directly and anchors playback at inittime.
			if (time_sent == 0) {
				
				listener.onNewBufferWert(mittelwerte.getWert(0));
				lasttime = inittime;
				time_sent = System.currentTimeMillis();
			}
			else {
				
				currenttime = System.currentTimeMillis();
				long wait = currenttime - time_sent;
				lasttime = lasttime + wait;
				time_sent = currenttime;
				
				// Ticks come every 5 ms, but each correction still moves playback by 20. This
				// pulls the lag back toward 0.5 to 1.5 times waittime.
				long err = mittelwerte.getTime(0) - lasttime;
				if (err > waittime*1.5){
					lasttime += 20;
				}
				else if (err < waittime * 0.5){
					lasttime -= 20;
				}
				
				awerte1 = mittelwerte.getInterpWert(lasttime);
				
				
				
				listener.onNewBufferWert(awerte1);
				
				
			}
			sendEmptyMessageDelayed(0,5);
		}
		
		
		
	};
	
	
	public interface SingleBufferWerteListener{
		public void onNewBufferWert(double wert1);
	}
	
	

}
