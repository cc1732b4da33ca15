/*
 * Averages two parallel sample streams over the newest mittelung raw pairs and replays the
 * averages on a timer, so the listener gets both values together. addWerte fills the raw and
 * average ring buffers and starts the Handler loop once the averages span more than waittime. Each
 * tick then interpolates both channels at a playback time that trails the newest average. reset
 * stops the loop and clears the state.
 */
package com.valdatia.zeiger.zifferblatt.buffer;

import android.os.Handler;
import android.os.Message;

public class DoppelBufferTimer {
	
	RingBuffer mittelwerte1;
	RingBuffer mittelwerte2;
	DoppelBufferWerteListener listener;
	
	int mittelung;
	int waittime = 200; 
	
	long inittime = 0;
	boolean fresh = true;
	
	
	public DoppelBufferTimer(int mittelung, int waittime, DoppelBufferWerteListener listener){
		this.listener = listener;
		this.mittelung = mittelung;
       this.waittime=waittime;
       // Each buffer holds 100 entries, so a mittelung above 100 never reaches the averaging
       // branch.
       rohwerte1 = new RingBuffer(100);
       mittelwerte1 = new RingBuffer(100);
       rohwerte2 = new RingBuffer(100);
       mittelwerte2 = new RingBuffer(100);
	}
	
	
	public void setMittelung(int mittelung, int waittime){
		this.mittelung = mittelung;
		this.waittime= waittime;
		reset();
	}
	
	
	
	public void reset(){
		rohwerte1.reset();
		rohwerte2.reset();
		mittelwerte1.reset();
		mittelwerte2.reset();
		inittime=0;
		fresh=true;
		time_sent=0;
		lasttime=0;
		pseudoTimer.removeMessages(0);
	}
	
	
	RingBuffer rohwerte1;
	RingBuffer rohwerte2;
	
	public void addWerte(double wert1, double wert2, long time){
	
		// Rohwerte hinzufuegen
		rohwerte1.addWert(wert1, time);
		rohwerte2.addWert(wert2, time);
		
		// Wenn Mittelwert vorhanden, neues Element in mittelwerte anlegen
		if (rohwerte1.getCount() >= mittelung){
			double temp1 = 0;
			double temp2 = 0;
			long time2 = 0;
			for (int i = 0; i < mittelung; i++){
				temp1 += rohwerte1.getWert(i);
				temp2 += rohwerte2.getWert(i);
				time2 += rohwerte1.getTime(i);
			}
			temp1 = temp1/mittelung;
			temp2 = temp2/mittelung;
			time2 = time2/mittelung;
			
			mittelwerte1.addWert(temp1, time2);
			mittelwerte2.addWert(temp2, time2);
			
			// A time of 0 marks inittime as unset, so the first average's time becomes the start
			// of the replay.
			if (inittime==0) {
				inittime = time2;
			}
			else {
				if (fresh) {
					// The loop starts only once the averages cover more than waittime, which
					// leaves that much history to interpolate in.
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
	
	Handler pseudoTimer = new Handler(){
		
		public void handleMessage(Message msg){
			
			long currenttime;
			double awerte1;
			double awerte2;
			
			if (time_sent == 0) {
				
				listener.onNewBufferWerte(mittelwerte1.getWert(0), mittelwerte2.getWert(0));
				lasttime = inittime;
				time_sent = System.currentTimeMillis();
			}
			else {
				
				currenttime = System.currentTimeMillis();
				long wait = currenttime - time_sent;
				lasttime = lasttime + wait;
				time_sent = currenttime;
				
				// err is how far playback lags the newest average. With waittime 200, a lag above
				// 300 moves playback 20 forward and a lag below 100 moves it 20 back. This pulls
				// the lag toward 100 to 300 on top of the wall-clock advance.
				long err = mittelwerte1.getTime(0) - lasttime;
				if (err > waittime*1.5){
					lasttime += 20;
				}
				else if (err < waittime * 0.5){
					lasttime -= 20;
				}
				
				awerte1 = mittelwerte1.getInterpWert(lasttime);
				awerte2 = mittelwerte2.getInterpWert(lasttime);
				
				
				listener.onNewBufferWerte(awerte1, awerte2);
				
				
			}
			// Re-arms itself every 20 ms until reset removes the pending message.
			sendEmptyMessageDelayed(0,20);
		}
		
		
		
	};
	
	
	public interface DoppelBufferWerteListener{
		public void onNewBufferWerte(double wert1, double wert2);
	}
	
	

}
