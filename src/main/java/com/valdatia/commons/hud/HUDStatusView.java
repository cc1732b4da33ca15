/*
 * ImageView showing hud_rot until setStatus(true) switches it to hud_gruen. The inflation
 * constructors delegate to the context-only one, so attrs and defStyle never reach ImageView.
 */
package com.valdatia.commons.hud;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valdatia.commons.R;

public class HUDStatusView extends ImageView {

	public HUDStatusView(Context context, AttributeSet attrs, int defStyle) {this(context);}
    public HUDStatusView(Context context, AttributeSet attrs) {this(context);}
    public HUDStatusView(Context context) {
        super(context);

        setImageResource(R.drawable.hud_rot);
        this.setBackgroundResource(R.drawable.button_confirm);
    }

    public void setStatus(boolean status) {
    	if (status)  setImageResource(R.drawable.hud_gruen);
    	else setImageResource(R.drawable.hud_rot);
    }
}
