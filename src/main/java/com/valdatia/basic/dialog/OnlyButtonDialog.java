/*
 * Shows a title-less dialog made only of buttons. addButton builds each styled button from a text
 * resource and a listener and keeps it in a list; onCreate then places every listed button into
 * the layout's container at 12% of the screen's short side in height. Buttons therefore have to be
 * added before the dialog is first shown, when onCreate runs.
 */
package com.valdatia.basic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdatia.basic.R;
import app.ui.DisplayInfo;
import app.ui.SoundPlayer;
import app.ui.Typography;

import java.util.ArrayList;

public class OnlyButtonDialog extends Dialog{
	
	public OnlyButtonDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public OnlyButtonDialog(Context context) {
		super(context);
	}
	
	@Override
	public void onBackPressed() {
		SoundPlayer.playClick();
		super.onBackPressed();
	}
	
	ArrayList<Button> buttons = new ArrayList<Button>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.buttondialog);
		
		LinearLayout lay = (LinearLayout) findViewById(R.id.layout);
		
		for(int i=0; i<buttons.size(); i++){
			Button b = buttons.get(i);
    		// With a 1080 px short side, each button is 129 px high and fills the container's
    		// width.
    		b.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DisplayInfo.getShortSide()*0.12f)));	
	    	lay.addView(b);
		}
	}

	public void addButton(int textid, View.OnClickListener ocl){
		Button button = new Button(getContext());
		// The platform click sound is turned off; back presses play SoundPlayer.playClick, while
		// any sound on button clicks is left to the caller's listener.
		button.setSoundEffectsEnabled(false);
		Typography.applyTextSize(button, 0.064f);
		// Horizontal padding is 1% of the long side, e.g. 19 px for 1920.
		button.setPadding((int)(DisplayInfo.getLongSide()*0.01), 0, (int)(DisplayInfo.getLongSide()*0.01), 0);
		// Text is centered with setTextAlignment on API 17 and up, where it exists, and with
		// gravity on older versions.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			button.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
		else
			button.setGravity(android.view.Gravity.CENTER);
		button.setText(textid);
		button.setOnClickListener(ocl);	
		// setBackground needs API 16, so older versions use setBackgroundDrawable with the same
		// drawable.
		if(Build.VERSION.SDK_INT < 16)
			button.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.button_confirm));
		else
			button.setBackground(getContext().getResources().getDrawable(R.drawable.button_confirm));
		button.setTextColor(getContext().getResources().getColorStateList(R.drawable.button_text));
		buttons.add(button);
	}
	
	void adjust(){
	}
}
