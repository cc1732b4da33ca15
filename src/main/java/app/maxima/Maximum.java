/*
 * Holds one detected peak of a trip channel, identified by an integer type from 1 to 6, and shows
 * it as a map marker. Label, title, value text and the marker bitmap are built on demand from the
 * vehicle profile's unit for that type. On construction it subscribes to vehicle-profile setting
 * changes, which re-render the icon, and to the assist preference for its type, which toggles
 * marker visibility. Location and time can each be filled in once after creation, and a newly set
 * location also moves an existing marker. toString, toSqlValues, equals and hashCode all read the
 * location, so they need one to be set.
 */
package app.maxima;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.android.gms.maps.model.LatLng;

import app.application.BaseApplication;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import app.maps.MapController;
import app.overlay.DashPainter;
import app.prefs.PrefRegistry;
import app.prefs.PrefValue;
import app.settings.SettingsManager;
import app.ui.DisplayInfo;

public final class Maximum implements SettingsManager.ChangeListener,PrefValue.ChangeListener{
	
	/**
	 * Setting key whose change re-renders the icon. Types 5 and 6 share one key; any other type
	 * leaves it null, so no key ever matches.
	 */
	private String prefKey;
	private final float value;
	// 1 speed, 2 RPM, 3 power, 4 lateral, 5 acceleration, 6 braking
	private final int type;
	/**
	 * Null until given by the second constructor or by setLocation, which fills it only once.
	 */
	private LatLng location;
	private int position;
	/**
	 * A value of 0 means not yet known; setTime only replaces a 0.
	 */
	private long time;
	private long tripId;
	private Rect bounds = null;
	private boolean visible = false;
	private Marker marker;
	
	StringBuilder builder;
	/**
	 * Placed between values so that toSqlValues wraps each one in single quotes.
	 */
	private static String separator="','";
	
	public Maximum(final int position, final int type,final float value, final long time, final long tripId){
		super();
		this.position = position;
		this.type = type;
		this.value = value;
		this.time = time;
		this.tripId = tripId;
		// Both constructors subscribe immediately, so change callbacks can arrive before a marker
		// exists; both handlers check marker for null.
		register();
	}

	/**
	 * Use this when the coordinates are already known. Because location is set here, later
	 * setLocation calls have no effect.
	 */
	public Maximum(final int position, final double lat,double lon, final int type,final float value, final long time, final long tripId){
		super();
		this.position = position;
		this.location = new LatLng(lat, lon);
		this.type = type;
		this.value = value;
		this.time = time;
		this.tripId = tripId;
		register();
	}
	
	private void register(){
		BaseApplication.getVehicleProfile().addListener(this);
		switch(type){
		case 1:
			PrefRegistry.TdPrefs.TdAssistPrefs.assistSpeed.addListener(this);
			prefKey ="pref_Geschwindigkeit";
			break;
		case 2:
			PrefRegistry.TdPrefs.TdAssistPrefs.assistRpm.addListener(this);
			prefKey ="pref_Drehzahl";
			break;
		case 3:
			PrefRegistry.TdPrefs.TdAssistPrefs.assistPower.addListener(this);
			prefKey ="pref_Leistung";
			break;
		case 4:
			PrefRegistry.TdPrefs.TdAssistPrefs.assistLateral.addListener(this);
			prefKey ="pref_Querbeschleunigung";
			break;
		case 5:
			PrefRegistry.TdPrefs.TdAssistPrefs.assistAccel.addListener(this);
			prefKey ="pref_Laengsbeschleunigung";
			break;
		case 6:
			PrefRegistry.TdPrefs.TdAssistPrefs.assistBraking.addListener(this);
			prefKey ="pref_Laengsbeschleunigung";
			break;
		}
	}
	
	/**
	 * Reads the current assist preference for a type. Unknown types count as disabled, so their
	 * markers are created hidden.
	 */
	private static boolean isEnabledFor(final int type){
		switch(type){
		case 1:
			return PrefRegistry.TdPrefs.TdAssistPrefs.assistSpeed.getValue();
		case 2:
			return PrefRegistry.TdPrefs.TdAssistPrefs.assistRpm.getValue();
		case 3:
			return PrefRegistry.TdPrefs.TdAssistPrefs.assistPower.getValue();
		case 4:
			return PrefRegistry.TdPrefs.TdAssistPrefs.assistLateral.getValue();
		case 5:
			return PrefRegistry.TdPrefs.TdAssistPrefs.assistAccel.getValue();
		case 6:
			return PrefRegistry.TdPrefs.TdAssistPrefs.assistBraking.getValue();
		}
		return false;
	}
	
	public long getTime() {
		return this.time;
	}
	
	public boolean hasLocation() {
		return (this.location != null);
	}
	
	public LatLng getLocation() {
		return this.location;
	}
	
    public int getPosition() {
		return this.position;
	}

	// Sample index of this maximum relative to start
	public int recalculatePosition(final long start){
		// Integer division truncates: a time 1000 after start gives 5, and 399 gives 1. The result
		// is also stored.
		return this.position = (int) ((this.time - start)/200L);
	}
	
	protected void updatePosition(final long start){
		// Position 0 is left as is; any other position is recomputed as in recalculatePosition.
		if(this.position == 0) return;
		this.position = (int) ((this.time - start)/200L);
	}

	
	public int getType() {
		return this.type;
	}
	/**
	 * Differs from getSubtitle only for types 4 to 6. Lateral uses the unit's label, and
	 * acceleration and braking prefix it with + and -. Unknown types give an empty string.
	 */
	public String getLabel(){
		switch(type){
		case 1:
			return BaseApplication.getVehicleProfile().speedUnit.getSubtitle();
		case 2:
			return BaseApplication.getVehicleProfile().rpmUnit.getSubtitle();
		case 3:
			return BaseApplication.getVehicleProfile().powerUnit.getSubtitle();
		case 4:
			return BaseApplication.getVehicleProfile().lateralAccelUnit.getLabel();
		case 5:
			return "+"+BaseApplication.getVehicleProfile().longAccelUnit.getLabel();
		case 6:
			return "-"+BaseApplication.getVehicleProfile().longAccelUnit.getLabel();
		}
		return "";
	}
	
	public String getTitle() {
		switch(this.type){
		case 1:
			return BaseApplication.getVehicleProfile().speedUnit.getTitle();
		case 2:
			return BaseApplication.getVehicleProfile().rpmUnit.getTitle();
		case 3:
			return BaseApplication.getVehicleProfile().powerUnit.getTitle();
		case 4:
			return BaseApplication.getVehicleProfile().lateralAccelUnit.getTitle();
		case 5:
			return BaseApplication.getVehicleProfile().longAccelUnit.getAccelTitle();
		case 6:
			return BaseApplication.getVehicleProfile().longAccelUnit.getBrakeTitle();
		}
		return "";
	}
	
	public String getSubtitle() {
		switch(this.type){
		case 1:
			return BaseApplication.getVehicleProfile().speedUnit.getSubtitle();
		case 2:
			return BaseApplication.getVehicleProfile().rpmUnit.getSubtitle();
		case 3:
			return BaseApplication.getVehicleProfile().powerUnit.getSubtitle();
		case 4:
			return BaseApplication.getVehicleProfile().lateralAccelUnit.getSubtitle();
		case 5:
			return BaseApplication.getVehicleProfile().longAccelUnit.getSubtitle();
		case 6:
			return BaseApplication.getVehicleProfile().longAccelUnit.getSubtitle();
		}
		return "";
	}
	
	public String getValueString() {
		switch(this.type){
		case 1:
			return BaseApplication.getVehicleProfile().speedUnit.format(value);
		case 2:
			return BaseApplication.getVehicleProfile().rpmUnit.format(value);
		case 3:
			return BaseApplication.getVehicleProfile().powerUnit.format(value);
		case 4:
			return BaseApplication.getVehicleProfile().lateralAccelUnit.format(value);
		case 5:
			return BaseApplication.getVehicleProfile().longAccelUnit.format(value);
		case 6:
			return BaseApplication.getVehicleProfile().longAccelUnit.format(value);
		}
		return "";
	}
	
	/**
	 * The formatted value, a space, then the unit; unknown types give an empty string.
	 */
	public String getValueText() {
		String title = "";
		switch(this.type){
		case 1:
			title += BaseApplication.getVehicleProfile().speedUnit.format(value)+" "+BaseApplication.getVehicleProfile().speedUnit.getUnit();
			break;
		case 2:
			title += BaseApplication.getVehicleProfile().rpmUnit.format(value)+" "+BaseApplication.getVehicleProfile().rpmUnit.getUnit();
			break;
		case 3:
			title += BaseApplication.getVehicleProfile().powerUnit.format(value)+" "+BaseApplication.getVehicleProfile().powerUnit.getUnit();
			break;
		case 4:
			title += BaseApplication.getVehicleProfile().lateralAccelUnit.format(value)+" "+BaseApplication.getVehicleProfile().lateralAccelUnit.getUnit();
			break;
		case 5:
			title += BaseApplication.getVehicleProfile().longAccelUnit.format(value)+" "+BaseApplication.getVehicleProfile().longAccelUnit.getUnit();
			break;
		case 6:
			title += BaseApplication.getVehicleProfile().longAccelUnit.format(value)+" "+BaseApplication.getVehicleProfile().longAccelUnit.getUnit();
			break;
		}
		return title;
	}
	
	public float getValue() {
		return this.value;
	}
	
	public long getTripId(){
		return this.tripId;
	}
	
	public void showOnMap(MapController mapController){
		// A marker is created only once; later calls do nothing even if the location has since
		// been set.
		if(marker != null) return;
		MarkerOptions options = new MarkerOptions()
		.icon(BitmapDescriptorFactory.fromBitmap(renderBitmap()))
        .anchor(0.5f, 0.9f)
        .visible(isEnabledFor(this.type));
		// Without a location the marker is created without a position; setLocation moves it once
		// one arrives.
		if(location != null) options.position(location);
		this.marker = mapController.addMarker(options);
	}
	
	public Bitmap renderBitmap() {
	    // Prepare an image for the text:
        final int wide = (int) (DisplayInfo.getShortSide() * 0.25f);
        // Both sizes are a quarter of the display's short side. For example, 1080 gives 270, which
        // puts label and value at x 135 with baselines at 67.5 and 121.5.
        final int higth = wide;
        
       Bitmap original = DashPainter.markerBitmap;

        // The shared marker bitmap is copied as mutable, so drawing text never alters the template
        // used by other maxima.
        Bitmap bitmap = original.copy(original.getConfig(), true);
	    Canvas canvas = new Canvas(bitmap);
		// Paint label and value on the Canvas:
	    canvas.drawText(getLabel(), (float) higth * 0.5f, (float) wide * 0.25f, DashPainter.labelPaint);
	    canvas.drawText(getValueString(), (float) higth * 0.5f, (float) wide * 0.45f, DashPainter.valuePaint);
	    return bitmap;
	}
	
	@Override
	public String toString(){
		// Reads the location directly, so one must be set.
		builder = new StringBuilder();
		String locLat = Double.toString(this.getLocation().latitude);
		String locLon = Double.toString(this.getLocation().longitude);
		String type = Integer.toString(this.getType());
		String position  = Integer.toString(this.getPosition());
		String value  = Float.toString(this.getValue());
		String time  = Long.toString(this.getTime());
		String tripId  = Long.toString(this.getTripId());
		builder.append("Maxima" +
				" (").append(locLat).append(" ").append(locLon)
				.append(") Type ").append(type).append(" Pos ")
				.append(position).append(" Wert ")
				.append(value).append(" Time ")
				.append(time).append(" tID ")
				.append(tripId);
		return builder.toString();
	}
	
	public String toSqlValues(){
		builder = new StringBuilder();
		// Coordinates are written as integer millionths of a degree: 48.137154 becomes 48137154,
		// and the cast truncates further digits toward zero.
		String locLat = Integer.toString((int)( this.getLocation().latitude*1E6));
		String locLon = Integer.toString((int)( this.getLocation().longitude*1E6));
		String type = Integer.toString(this.getType());
		String position  = Integer.toString(this.getPosition());
		String value  = Float.toString(this.getValue());
		String time  = Long.toString(this.getTime());
		String tripId  = Long.toString(this.getTripId());
		// Produces VALUES ('lat','lon','type','position','value','time','tripId'); with each field
		// quoted by the separator.
		builder.append("VALUES ('").append(locLat).append(separator).append(locLon)
				.append(separator).append(type)
				.append(separator).append(position)
				.append(separator).append(value)
				.append(separator).append(time)
				.append(separator).append(tripId)
				.append("');");
		return builder.toString();
	}

	public final void setLocation(final LatLng location) {
		// Only the first location sticks; a marker already on the map is moved to it.
		if(this.location == null){
			this.location = location;
			if(marker != null) marker.setPosition(location);
		}
	}

	public final void setPosition(final int position) {
		// Unlike location and time, the position is overwritten unconditionally.
		this.position = position;
	}

	public final void setTime(final long time) {
		if(this.time == 0) this.time = time;
	}

	@Override
	public void onSettingChanged(String key) {
		// Re-renders the icon only for this type's own setting key, since the label and value text
		// depend on that unit.
		if(key.equals(prefKey) && marker != null){
		marker.setIcon(BitmapDescriptorFactory.fromBitmap(renderBitmap()));
		}
	}

	@Override
	public void onChanged(PrefValue prefValue) {
		// Visibility follows the current assist preference for this maximum's type.
		if(marker != null) marker.setVisible(isEnabledFor(this.type));
	}

	@Override
	public boolean equals(Object object){
		// Two maxima are equal when location, type, position, value, time and trip id all match;
		// both must have a location.
		if(!(object instanceof Maximum)) return false;
		final Maximum o = (Maximum)object; 
		if(o.getLocation().latitude != getLocation().latitude) return false;
		if(o.getLocation().longitude != getLocation().longitude) return false;
		if(o.getType() != getType()) return false;
		if(o.getPosition() != getPosition()) return false;
		if(o.getValue() != getValue()) return false;
		if(o.getTime() != getTime()) return false;
		if(o.getTripId() != getTripId()) return false;
		return true;
	}

	@Override
	public int hashCode(){
		// Hashes the same fields that equals compares, so equal maxima hash alike.
		return java.util.Objects.hash(getLocation().latitude, getLocation().longitude, getType(), getPosition(), getValue(), getTime(), getTripId());
	}

}
