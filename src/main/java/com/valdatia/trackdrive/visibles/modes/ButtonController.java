/*
 * Owns the activity's bottom button bar and lays it out for each screen mode. Each layout method
 * sets which buttons are shown, hidden or relabelled. A single click listener sends every button
 * to the current IBottomButtonBar receiver, and several image buttons share one callback slot.
 * Modes call setReceiver and a layout method when they become active. Clicks before any receiver
 * is set are ignored.
 */
package com.valdatia.trackdrive.visibles.modes;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.valdatia.basic.Typo;
import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.TrackDrive;
import com.valdatia.trackdrive.interfaces.IBottomButtonBar;
import com.valdatia.trackdrive.visibles.stats.StatsAnsicht;

public class ButtonController 
{

	
	TrackDrive parent;
	IBottomButtonBar clickReceiver;
	/**
	 * Highlight colour read once from resources, used by the colorOrange methods.
	 */
	private int orange;
	
	private ImageButton bbb_backbutton;
	Button bbb_button1,bbb_button2,bbb_button3,bbb_button4;
	/**
	 * The image buttons map onto the numbered callbacks: play and speaker to button 1, stop to
	 * button 2, back to button 3. The receiver decides what each means in its mode.
	 */
	ImageButton bbb_speaker, bbb_play, bbb_stop, bbb_back, bbb_settings;
	
	/**
	 * Field initializers run before this body, so onBottomClickListener already exists when it is
	 * attached below.
	 */
	public ButtonController(TrackDrive parent) 
	{
		this.parent=parent;
		
		orange=parent.getResources().getColor(R.color.color_selected);
		
		// Bottombuttonbar
		parent.findViewById(R.id.td_bottom_button_bar).setVisibility(View.VISIBLE);
		bbb_backbutton=(ImageButton) parent.findViewById(R.id.bbb_backbutton);
		bbb_backbutton.setOnClickListener(onBottomClickListener);
		bbb_button1=(Button) parent.findViewById(R.id.bbb_button1);
		bbb_button1.setOnClickListener(onBottomClickListener);
		Typo.setTV(bbb_button1,0.064f,false);
		bbb_button2=(Button) parent.findViewById(R.id.bbb_button2);
		bbb_button2.setOnClickListener(onBottomClickListener);
		Typo.setTV(bbb_button2,0.064f,false);
		bbb_button3=(Button) parent.findViewById(R.id.bbb_button3);
		bbb_button3.setOnClickListener(onBottomClickListener);
		Typo.setTV(bbb_button3,0.064f,false);
		bbb_button4=(Button) parent.findViewById(R.id.bbb_button4);
		bbb_button4.setOnClickListener(onBottomClickListener);
		Typo.setTV(bbb_button4,0.064f,false);
		bbb_speaker=(ImageButton) parent.findViewById(R.id.bbb_speaker);
		bbb_speaker.setOnClickListener(onBottomClickListener);
		bbb_play=(ImageButton) parent.findViewById(R.id.bbb_play);
		bbb_play.setOnClickListener(onBottomClickListener);
		bbb_stop=(ImageButton) parent.findViewById(R.id.bbb_stop);
		bbb_stop.setOnClickListener(onBottomClickListener);
		bbb_back=(ImageButton) parent.findViewById(R.id.bbb_back);
		bbb_back.setOnClickListener(onBottomClickListener);
		bbb_settings=(ImageButton) parent.findViewById(R.id.bbb_settings);
		bbb_settings.setOnClickListener(onBottomClickListener);
	}




	/**
	 * Receiver für den Schalter festlegen
	 * @param receiver
	 */
	public void setReceiver(IBottomButtonBar receiver)
	{
		clickReceiver=receiver;	
	}
	
	
	
	/**
	 * Highlights any given button; the colorOrange_n methods instead reset the other three to
	 * white.
	 */
	public void setColorOrange(Button tv)
	{
		tv.setTextColor(orange);
	}
	
	
	public void backButtonGraph()
	{
		bbb_backbutton.setBackgroundResource(R.drawable.td_back_button_graph);
	}
	
	public void backButtonNormal()
	{
		bbb_backbutton.setBackgroundResource(R.drawable.bg_ohne_strich);
	}
	
	public void colorAllWhite()
	{
		bbb_button1.setTextColor(Color.WHITE);
		bbb_button2.setTextColor(Color.WHITE);
		bbb_button3.setTextColor(Color.WHITE);
		bbb_button4.setTextColor(Color.WHITE);
	}
	public void colorOrange_1()
	{
		bbb_button1.setTextColor(orange);
		bbb_button2.setTextColor(Color.WHITE);
		bbb_button3.setTextColor(Color.WHITE);
		bbb_button4.setTextColor(Color.WHITE);
	}
	public void colorOrange_2()
	{
		bbb_button1.setTextColor(Color.WHITE);
		bbb_button2.setTextColor(orange);
		bbb_button3.setTextColor(Color.WHITE);
		bbb_button4.setTextColor(Color.WHITE);
	}
	public void colorOrange_3()
	{
		bbb_button1.setTextColor(Color.WHITE);
		bbb_button2.setTextColor(Color.WHITE);
		bbb_button3.setTextColor(orange);
		bbb_button4.setTextColor(Color.WHITE);
	}
	public void colorOrange_4()
	{
		bbb_button1.setTextColor(Color.WHITE);
		bbb_button2.setTextColor(Color.WHITE);
		bbb_button3.setTextColor(Color.WHITE);
		bbb_button4.setTextColor(orange);
	}

	
	////
	
	public void showSettings()
	{
		bbb_settings.setVisibility(View.VISIBLE);
	}
	
	
	private void vidButtonsGone()
	{
		bbb_play.setVisibility(View.GONE);
		bbb_stop.setVisibility(View.GONE);
		bbb_back.setVisibility(View.GONE);
	}
	
	/**
	 * Startup layout: the speaker toggle is visible with an icon matching the current mute
	 * setting, and no text buttons are shown.
	 */
	public void initmode()
	{
		bbb_speaker.setVisibility(View.VISIBLE);
		if(TrackDrive.settings.isStumm())bbb_speaker.setImageResource(R.drawable.speaker_icon_off);
		else bbb_speaker.setImageResource(R.drawable.speaker_icon_on);
		
		vidButtonsGone();
		bbb_button1.setVisibility(View.GONE);
		bbb_button2.setVisibility(View.GONE);
		bbb_button3.setVisibility(View.GONE);
		bbb_button4.setVisibility(View.GONE);
	}
	

	
	/**
	 * Button 4 appears only with video, labelled for switching to the map. Live.button_4_clicked
	 * then flips the label each time.
	 */
	public void livemode(boolean video)
	{
		bbb_speaker.setVisibility(View.VISIBLE);
		if(TrackDrive.settings.isStumm())bbb_speaker.setImageResource(R.drawable.speaker_icon_off);
		else bbb_speaker.setImageResource(R.drawable.speaker_icon_on);
		
		vidButtonsGone();
		
		bbb_button1.setVisibility(View.GONE);
		bbb_button2.setVisibility(View.GONE);
		bbb_button3.setVisibility(View.GONE);
		if(video) {
			bbb_button4.setVisibility(View.VISIBLE);
			bbb_button4.setText(R.string.TD_Karte);
		}
		else {
			bbb_button4.setVisibility(View.GONE);
		}
	}
	
	
	public void standard()
	{
		// Resets the stats view to its first tab whenever the standard layout is shown.
		StatsAnsicht.setReiter_aktiv(0);
		
		bbb_speaker.setVisibility(View.GONE);

		vidButtonsGone();
		
		// Buttons setzen
		bbb_button1.setVisibility(View.VISIBLE);
		bbb_button1.setText(R.string.TD_Graph);
		
		bbb_button2.setVisibility(View.VISIBLE);
		bbb_button2.setText(R.string.TD_Detail);
		
		bbb_button3.setVisibility(View.VISIBLE);
		bbb_button3.setText(R.string.TD_Replay);
		
		bbb_button4.setVisibility(View.VISIBLE);
		bbb_button4.setText(R.string.TD_Maxima);
	}

	
	public void profile()
	{
		bbb_speaker.setVisibility(View.GONE);
		vidButtonsGone();
		bbb_button1.setVisibility(View.GONE);
		bbb_button2.setVisibility(View.GONE);
		bbb_button3.setVisibility(View.GONE);		
		bbb_button4.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the settings button's space in the layout. showSettings
		// brings it back, and Profile.disable calls it.
		bbb_settings.setVisibility(View.INVISIBLE);		
	}
	
	
	
	/**
	 * Same as profile() except that the settings button keeps its visibility.
	 */
	public void offset()
	{
		bbb_speaker.setVisibility(View.GONE);
		vidButtonsGone();
		bbb_button1.setVisibility(View.GONE);
		bbb_button2.setVisibility(View.GONE);
		bbb_button3.setVisibility(View.GONE);		
		bbb_button4.setVisibility(View.GONE);
	}	
	
	public void replay()
	{
		
		bbb_speaker.setVisibility(View.GONE);

		bbb_play.setVisibility(View.VISIBLE);
		bbb_stop.setVisibility(View.VISIBLE	);
		bbb_back.setVisibility(View.VISIBLE	);
	
		bbb_button1.setVisibility(View.GONE);
		bbb_button2.setVisibility(View.GONE);
		bbb_button3.setVisibility(View.GONE);
		
		// Button 4 is only relabelled here; it keeps whatever visibility the previous layout left
		// it.
		bbb_button4.setText(R.string.TD_Karte);
	}
	
	public void playPauseToPlay()
	{
		bbb_play.setImageResource(R.drawable.td_video_button_play);
	}
	
	public void playPauseToPause()
	{
		bbb_play.setImageResource(R.drawable.td_video_button_pause);
	}
	
	/**
	 * GPS-type objects get only the power and route buttons. Button 2 (load) and button 4
	 * (consumption) are hidden for them.
	 */
	public void stats(CarObject cob)
	{
		boolean gps;
		if(cob.getType()==CarObject.CO_TYPE.GPS) gps=true;
		else gps=false;
		
		
		bbb_speaker.setVisibility(View.GONE);
		vidButtonsGone();
		bbb_button1.setVisibility(View.VISIBLE);
		bbb_button1.setText(R.string.unit_Leistung_Bezeichnung);
		
		if(gps){
			bbb_button2.setVisibility(View.GONE);
		}
		else{
			bbb_button2.setVisibility(View.VISIBLE);
			bbb_button2.setText(R.string.TD_Belastung);
		}
		
		bbb_button3.setVisibility(View.VISIBLE);
		bbb_button3.setText(R.string.TD_Strecke);
		
		if(!gps){
			bbb_button4.setVisibility(View.VISIBLE);
			bbb_button4.setText(R.string.verbrauch);
		}
		else{
			bbb_button4.setVisibility(View.GONE);
		}

	}
	
	
	
	
	
	private View.OnClickListener onBottomClickListener = new View.OnClickListener() 			
	{
		@Override
		public void onClick(View v) 
		{
			// Without a receiver nothing happens, not even the click sound.
			if(clickReceiver==null)return; // nix machen.
			final int id = v.getId();

			// Backbutton
			if(id==R.id.bbb_backbutton)
			{
				clickReceiver.button_back_clicked();
				TrackDrive.clicksound();
			}
			// Button 1
			else if(id==R.id.bbb_button1||id==R.id.bbb_play||id==R.id.bbb_speaker)
			{
				clickReceiver.button_1_clicked();
				TrackDrive.clicksound();
			}

			// Button 2
			else if(id==R.id.bbb_button2||id==R.id.bbb_stop)
			{
				clickReceiver.button_2_clicked();
				TrackDrive.clicksound();
			}
			// Button 3
			else if(id==R.id.bbb_button3||id==R.id.bbb_back)
			{
				clickReceiver.button_3_clicked();
				TrackDrive.clicksound();
			}
			// Button 4
			else if(id==R.id.bbb_button4)
			{
				clickReceiver.button_4_clicked();
				TrackDrive.clicksound();
			}

			// Settings
			else if(id==R.id.bbb_settings)
			{
				TrackDrive.clicksound();
				// Calls the activity's options-menu callback directly with a null menu instead of
				// opening the system menu.
				parent.onCreateOptionsMenu(null);
			}			
		}
	};
	
	


	
	
	

	
	

}
