/*
 * Image view that starts with the off drawable over its background and switches between the on and
 * off drawables through setStatus.
 */
package bmw.hud.wifi;

import android.content.Context;
import android.widget.ImageView;

import app.obd.DrawableIds;

public class StatusIcon extends ImageView {
	public StatusIcon(Context context) {
		super(context);

		this.setImageResource(DrawableIds.hudStatusOff);
		this.setBackgroundResource(DrawableIds.hudStatusBackground);
	}
	
	public void setStatus(boolean active) {
		if(active) {
			this.setImageResource(DrawableIds.hudStatusOn);
		} else {
			this.setImageResource(DrawableIds.hudStatusOff);
		}
	}
	
}
