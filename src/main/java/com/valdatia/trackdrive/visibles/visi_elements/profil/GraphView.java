/*
 * Draws a translucent panel in the lower part of the screen with up to three line graphs of track
 * data, plus a three-button bar along the top edge, and turns touches into scrubbing, graph
 * toggling, menu calls and zoom changes. The constructor computes every rectangle from the screen
 * size, prerenders the tint, grid and bar into one bitmap, builds each graph from its preference
 * and registers for preference changes. A preference change only nulls the matching graph, and
 * drawself rebuilds it before drawing. The index returned by finger1.getPos() drives the graph
 * window, the value readouts, and the time and distance texts. shutdown recycles the bitmap and
 * unregisters the three listeners.
 */
package com.valdatia.trackdrive.visibles.visi_elements.profil;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.maps.GeoPoint;
import com.valdatia.basic.ScreenSize;
import com.valdatia.basic.customMenu.CustomMenuActivity;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.commons.prefs.PrefKey;
import com.valdatia.commons.prefs.Prefs;
import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.Res;
import com.valdatia.trackdrive.track.Track;
import com.valdatia.trackdrive.visibles.visi_elements.TD_TouchView;

public class GraphView extends TD_TouchView implements PrefKey.PrefChangedListener {

	// Graph an/aus
	private boolean path1_active = true, path2_active = true, path3_active = false;

	// Touchepoints
	int xDown, xTemp, yDown;
	
	// Positionen
	Point[] texteLinks = new Point[3];
	/**
	 * Anchor points for the right-hand scale labels: index 0 is the top, 1 the middle and 2 the
	 * bottom. They share their y values with texteLinks.
	 */
	Point[] texteRechts = new Point[3];
	
	// Zoomfaktor
	private int zoomfaktor = 1;

	/**
	 * Shared by getTime and getDist. Each of them clears it first, so the two must not interleave.
	 */
	private final StringBuilder sb = new StringBuilder();
	
	// Farben
	Paint paintGelb = new Paint();
	Paint paintCyan = new Paint();
	Paint paintGruen = new Paint();
	// Hintergrund
	Paint backgroundPaint = new Paint();
	Paint simplepaint= new Paint();

	// Moved-Threshold
	float touchevent_moved_threshold = 10f;
	/**
	 * Set in onDown only when the press lands on a button or on the graph frame.
	 */
	boolean touched=false;
	/**
	 * Becomes true once the drag passes the threshold and stays true until the next onDown, so
	 * onUp then ignores the release.
	 */
	boolean moved=false;
	
	// Elemente & deren Bereiche
	Paint textPaint;
	Rect komplettFrame;
	Rect graphFrame;
	private Rect button1, button2, button3, leisteOben;
	
	// Graphen
	Graph g1,g2,g3;
	// Hintergrund-Bitmap
	Bitmap backgroundBMP;


	public GraphView() {
		super();
		// Replaces the default with 2.5% of the screen width, e.g. 1080 px gives 27 px.
		touchevent_moved_threshold = Res.screenMaxX * 0.025f;
		Resources res = mTrackDrive.getResources();
		// Farben initialisieren
		paintGelb.setStyle(Paint.Style.STROKE);
		// 0.3% of the screen height, but never below 2 px; 1920 px gives 5.76.
		paintGelb.setStrokeWidth(Math.max(Res.screenMaxY * 0.003f, 2f));
		paintGelb.setAntiAlias(true);
		// Copies style, width and anti-aliasing before the colours are set, so the three graph
		// paints differ only in colour.
		paintCyan.set(paintGelb);
		paintGruen.set(paintGelb);
		paintGelb.setColor(res.getColor(R.color.color_graph_1));
		paintCyan.setColor(res.getColor(R.color.color_graph_2));
		paintGruen.setColor(res.getColor(R.color.color_graph_3));
		backgroundPaint.setColor(Color.BLACK);
		// Alpha 200 of 255 gives a semi-transparent black tint behind the panel and the bar.
		backgroundPaint.setAlpha(200);

		// Schriftart
		textPaint = new Paint(Res.PROFIL_TEXT);
		
		// Frames initialisieren
		komplettFrame = new Rect(0, Math.round(ScreenSize.y() * 0.58f), ScreenSize.x(), ScreenSize.y());
		// The graph spans 7% to 93% of the width and 63% to 98% of the height, inside the panel
		// that starts at 58%. On 1080x1920 this gives x 76..1004, y 1210..1882 and a panel top of
		// 1114.
		graphFrame = new Rect(Math.round(ScreenSize.x() * 0.07f), Math.round(ScreenSize.y() * 0.63f), Math.round(ScreenSize.x() * 0.93f), Math.round(ScreenSize.y() * 0.98f));
		
		// Position der Schriftzüge
		int x = Math.round((graphFrame.left - komplettFrame.left) * 0.5f);
		// ascent() is negative, so subtracting it pushes the baseline below the frame top and the
		// label's top lines up with the graph's top. x is the middle of the left margin, e.g. 76 *
		// 0.5 = 38.
		texteLinks[0] = new Point(x, (int) (graphFrame.top - (textPaint.ascent() * 1.1f)));
		// descent() is positive, so the baseline is lifted enough to keep descenders above the
		// frame bottom.
		texteLinks[2] = new Point(x, (int) (graphFrame.bottom - (textPaint.descent() * 1.1f)));
		texteLinks[1] = new Point(x, (int) ((texteLinks[2].y + texteLinks[0].y) * 0.5f));
		// Middle of the right margin, e.g. (1080 + 1004) / 2 = 1042.
		x = Math.round((komplettFrame.right + graphFrame.right) * 0.5f);
		texteRechts[0] = new Point(x, texteLinks[0].y);
		texteRechts[1] = new Point(x, texteLinks[1].y);
		texteRechts[2] = new Point(x, texteLinks[2].y);

		// Bereiche der Elemente
		button1 = new Rect((int) (ScreenSize.x() * 0.0f),  0, (int) (ScreenSize.x() * 0.33f),0 + (int) (Res.screenMaxY * 0.1f));
		// Each button takes about a third of the width and 10% of the screen height. In onUp the
		// left half toggles its graph and the right half opens its menu.
		button2 = new Rect((int) (ScreenSize.x() * 0.33f),  0, (int) (ScreenSize.x() * 0.67f),0 + (int) (Res.screenMaxY * 0.1f));
		button3 = new Rect((int) (ScreenSize.x() * 0.67f),  0, (int) (ScreenSize.x() * 1.0f),0 + (int) (Res.screenMaxY * 0.1f));
		
		// Bereich der Leiste oben
		leisteOben = new Rect(0, 0, (int) (ScreenSize.x() * 1.0f), 0 + (int) (Res.screenMaxY * 0.1f));

		g1 = new GraphSelection.Speed(graphFrame, mTrack, mTrack.getDrawSize() - 1, mTrack.maxMan.oa_speed_max);
		g2 = new GraphSelection.Speed(graphFrame, mTrack, mTrack.getDrawSize() - 1, mTrack.maxMan.oa_speed_max);
		g3 = new GraphSelection.Speed(graphFrame, mTrack, mTrack.getDrawSize() - 1, mTrack.maxMan.oa_speed_max);
		
		// createBackground reads the frames, button rectangles and backgroundPaint, so it has to
		// run after they are set.
		backgroundBMP = createBackground();
	
		// Einstellungen abfragen
		g1 = getGraph(Prefs.TrackDrive.GraphEinheit1.get());
		// Each slot takes the graph type stored in its own preference.
		g2 = getGraph(Prefs.TrackDrive.GraphEinheit2.get());
		g3 = getGraph(Prefs.TrackDrive.GraphEinheit3.get());
		// Listener melden...
		Prefs.TrackDrive.GraphEinheit1.reg(this);
		// Registration makes OnPrefChanged fire for these keys. shutdown has to unregister the
		// same three.
		Prefs.TrackDrive.GraphEinheit2.reg(this);
		Prefs.TrackDrive.GraphEinheit3.reg(this);
	}

	/**
	 * Maps a preference value to a graph type and its scale maximum. 2 gives RPM with 8000 when
	 * isBenzin() is true and 6000 otherwise, and 6 gives gears with the car's gear count. Any
	 * value without a case, 1 included, gives speed. size is the draw size minus one, i.e. the
	 * last drawable index.
	 */
	Graph getGraph(int selector){
		int size = mTrack.getDrawSize()-1;
		Graph g;
		switch (selector){
		case 2:
			g = new GraphSelection.RPM(graphFrame, mTrack, size,mTrack.car.isBenzin() ? 8000 : 6000);
			break;
		case 3:
			g = new GraphSelection.Leistung(graphFrame, mTrack, size,mTrack.car.getMaxLeistung());
			break;
		case 4:
			g = new GraphSelection.GQuer(graphFrame, mTrack, size,12);
			break;
		case 5:
			g = new GraphSelection.Accel(graphFrame, mTrack, size,12);
			break;
		case 6:
			g = new GraphSelection.Gang(graphFrame, mTrack, size,mTrack.car.getGangObj().getAnzahl_gaenge());
			break;
		case 7:
			g = new GraphSelection.Throttle(graphFrame, mTrack, size,100f);
			break;
		case 8:
			g = new GraphSelection.Verbrauch(graphFrame, mTrack, size,0f);
			break;
		case 9:
			g = new GraphSelection.Drehmoment(graphFrame, mTrack, size, mTrack.car.getMaxDrehmo());
			break;
		case 10:
			g = new GraphSelection.Hoehe(graphFrame, mTrack, size, 0f);
			break;
		case 11:
			g = new GraphSelection.Brems(graphFrame, mTrack, size, 12);
			break;
		default :
			g = new GraphSelection.Speed(graphFrame, mTrack, size, mTrack.maxMan.oa_speed_max);
			break;
		}
		return g;
	}

	/**
	 * Only drops the graph. drawself builds the new one on its next pass, from whatever value the
	 * preference holds then. Keys other than the three are ignored.
	 */
	public void OnPrefChanged(PrefKey pref){
		if (pref == Prefs.TrackDrive.GraphEinheit1)
			g1 = null;
		else if ( pref == Prefs.TrackDrive.GraphEinheit2)
			g2 = null;
		else if ( pref == Prefs.TrackDrive.GraphEinheit3)
			g3 = null;
	}
	
	/**
	 * Call once when the view is discarded. After it, preference changes no longer reach this
	 * view.
	 */
	public void shutdown() {
		backgroundBMP.recycle();
		Prefs.TrackDrive.GraphEinheit1.unreg(this);
		Prefs.TrackDrive.GraphEinheit2.unreg(this);
		Prefs.TrackDrive.GraphEinheit3.unreg(this);

	}



	@Override
	public void drawself(Canvas canvas) {

		// Drawn first so that scales, graphs and texts paint over the grid.
		if (backgroundBMP != null)
			canvas.drawBitmap(backgroundBMP, 0,0,null);
		
		// Rebuilds graphs dropped by OnPrefChanged. This must happen before drawSonstiges, which
		// reads all three graphs even when they are inactive.
		if (g1 == null)
			g1 = getGraph(Prefs.TrackDrive.GraphEinheit1.get());
		if (g2 == null)
			g2 = getGraph(Prefs.TrackDrive.GraphEinheit2.get());
		if (g3 == null)
			g3 = getGraph(Prefs.TrackDrive.GraphEinheit3.get());

		// Skala nur, wenn nicht alle drei Graphen aktiv sind
		boolean fill = !(path1_active && path2_active && path3_active);

		// Graph 1
		if (path1_active){
			if (fill){
				drawColorSkalaLinks(canvas, paintGelb);
				drawSkalaTextLinks(canvas, g1);
			}
			drawGraph(canvas, g1, paintGelb);
		}
		// Graph 2
		if (path2_active){
			if (fill){
				// There are only two scale slots, so scales are drawn only while at most two
				// graphs are active. The first active graph takes the left slot and the next takes
				// the right; with only graphs 2 and 3 active, 2 goes left and 3 right.
				if (path1_active){
					drawColorSkalaRechts(canvas, paintCyan);
					drawSkalaTextRechts(canvas, g2);
				}
				else {
					drawColorSkalaLinks(canvas, paintCyan);
					drawSkalaTextLinks(canvas, g2);
				}
			}
			drawGraph(canvas, g2, paintCyan);
		}
		// Graph 3
		if (path3_active){
			if (fill){
				// Graph 3 takes the left slot only when it is the sole active graph. If both
				// others are active, fill is false and it gets no scale.
				if (!path1_active && !path2_active){
					drawColorSkalaLinks(canvas, paintGruen);
					drawSkalaTextLinks(canvas, g3);
				}
				else {
					drawColorSkalaRechts(canvas, paintGruen);
					drawSkalaTextRechts(canvas, g3);
				}
			}
			drawGraph(canvas, g3, paintGruen);
		}

		// Rest
		drawSonstiges(canvas);
	}


	/**
	 * Zeichnet den Graph.
	 */
	private void drawGraph(Canvas canvas, Graph g, Paint p) {
		// The clip keeps graph lines out of the margins and labels. Only x is shifted, so the
		// graph draws from x 0 while its y values stay absolute, as in the frame it was built
		// with.
		canvas.save();
		canvas.clipRect(graphFrame);
		canvas.translate(graphFrame.left, 0);
		// Passes the current index and zoom, so every graph shows the same window around the
		// finger position.
		g.drawSelf(canvas, finger1.getPos(), zoomfaktor, p);
		canvas.restore();	
	}

	/**
	 * Erzeugt das Raster.
	 */
	private Bitmap createBackground(){
		// Gitternetz erstellen
		Paint gitterPaint = new Paint();
		gitterPaint.setColor(Color.LTGRAY);
		gitterPaint.setAlpha(60);
		gitterPaint.setStyle(Paint.Style.STROKE);
		gitterPaint.setStrokeWidth(2);
		// A full-screen bitmap that drawself places at 0,0, so its coordinates match the screen.
		Bitmap bg = Bitmap.createBitmap(ScreenSize.x(), ScreenSize.y(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bg);
		// Getönter Hintergrund
		canvas.drawRect(komplettFrame, backgroundPaint);
		canvas.drawRect(leisteOben, backgroundPaint);
		// Gitter zeichnen
		float xsteps = graphFrame.width()/40f;
		float ysteps = graphFrame.height()/10f;
		for (int i=1; i<40; i++)
			canvas.drawLine(graphFrame.left+i*xsteps, graphFrame.top, graphFrame.left+i*xsteps, graphFrame.bottom, gitterPaint);
		for (int i=1; i<10; i++)
			canvas.drawLine(graphFrame.left, graphFrame.bottom-i*ysteps, graphFrame.right, graphFrame.bottom-i*ysteps, gitterPaint);
		// Mittellinie markieren
		canvas.drawLine(graphFrame.left, graphFrame.bottom-5*ysteps, graphFrame.right, graphFrame.bottom-5*ysteps, gitterPaint);

		// "Kontroll-Leiste" oben
		canvas.drawRect(leisteOben, Res.BUTTON_BG);
		// Divider lines sit at the left edges of buttons 2 and 3.
		canvas.drawLine(button2.left,  0, button2.left, button2.bottom, Res.BUTTON_UNIT_FINGERMODE);
		canvas.drawLine(button3.left,  0, button3.left, button3.bottom, Res.BUTTON_UNIT_FINGERMODE);
		return bg;

	}


	/**
	 * Zeichnet die Schriftzüge der Skala auf der linken Seite.
	 */
	private void drawSkalaTextLinks(Canvas canvas, Graph g) {
		// Schriftzüge malen
		canvas.drawText(g.einheit, graphFrame.left, graphFrame.top-textPaint.descent()*1.1f, textPaint);
		// Each graph supplies its top, half and bottom value texts for the three scale positions.
		canvas.drawText(g.oben, texteLinks[0].x, texteLinks[0].y, textPaint);
		canvas.drawText(g.halb, texteLinks[1].x, texteLinks[1].y, textPaint);
		canvas.drawText(g.unten, texteLinks[2].x, texteLinks[2].y, textPaint);
	}

	/**
	 * Zeichnet die Schriftzüge der Skala auf der rechten Seite.
	 */
	private void drawSkalaTextRechts(Canvas canvas, Graph g) {
		//Schriftzüge malen
		canvas.drawText(g.einheit, graphFrame.right, graphFrame.top-textPaint.descent()*1.1f, textPaint);
		canvas.drawText(g.oben, texteRechts[0].x, texteRechts[0].y, textPaint);
		canvas.drawText(g.halb, texteRechts[1].x, texteRechts[1].y, textPaint);
		canvas.drawText(g.unten, texteRechts[2].x, texteRechts[2].y, textPaint);
	}


	/**
	 * Zeichnet die "Stirnseite" und den farbigen Strich am 
	 * Beginn des Grafen.
	 * @param p Farbe des Grafen
	 */
	private void drawColorSkalaLinks(Canvas canvas, Paint p) {
		// simplepaint is shared, so the colour is copied on every call. It draws a 4 px bar down
		// the left edge and 11 px ticks at the top and at the vertical centre.
		simplepaint.setColor(p.getColor());
		canvas.drawRect(graphFrame.left-1,  graphFrame.top,  graphFrame.left+3, graphFrame.bottom, simplepaint);
		canvas.drawRect(graphFrame.left-1,  graphFrame.top,  graphFrame.left+10, graphFrame.top+4, simplepaint);
		canvas.drawRect(graphFrame.left-1,  graphFrame.centerY()-2,  graphFrame.left+10, graphFrame.centerY()+2, simplepaint);

	}

	/**
	 * Zeichnet die "Stirnseite" und den farbigen Strich am
	 * Ende des Grafen.
	 * @param p Farbe des Grafen
	 */
	private void drawColorSkalaRechts(Canvas canvas, Paint p) {
		simplepaint.setColor(p.getColor());
		// Mirror of the left scale, drawn on the right edge with ticks pointing inward.
		canvas.drawRect(graphFrame.right-2,  graphFrame.top,  graphFrame.right+3, graphFrame.bottom, simplepaint);
		canvas.drawRect(graphFrame.right-10,  graphFrame.top,  graphFrame.right+3, graphFrame.top+4, simplepaint);
		canvas.drawRect(graphFrame.right-10,  graphFrame.centerY()-2,  graphFrame.right+3, graphFrame.centerY()+2, simplepaint);
	}

	/**
	 * Zeichnet sonstige Elemente:
	 * - Text (Zeit, Distanz, Zoom)
	 * - Strich auf der x-Achse
	 * - Strich mittig
	 * - Pfeil für Strich mittig
	 * - Buttons
	 */
	private void drawSonstiges(Canvas canvas) {


		// Puts the baseline just above the graph top, so the descenders stay clear of it.
		float yOffset =  textPaint.descent() * 1.1f;

		// All offsets derive from button1's size and are used for all three buttons, which are
		// about equal in width.
		float buttonXOffset = button1.width()*0.11f;
		float buttonYOffset = button1.height()*0.05f;
		float xOffset2 = button1.width()*0.22f;
		float xOffset3 = button1.width()*0.24f;
		float yOffsetLeiste = leisteOben.height()*0.75f;

		// Zeit/Distanz anzeigen
		Paint.Align ali = textPaint.getTextAlign();
		// Time is right-aligned and distance left-aligned at the same centre x, so they meet in
		// the middle. The alignment is restored afterwards because textPaint is also used for the
		// scale labels.
		textPaint.setTextAlign(Paint.Align.RIGHT);
		// Zeit
		canvas.drawText(getTime(mTrack), komplettFrame.centerX(), graphFrame.top-yOffset, textPaint);
		textPaint.setTextAlign(Paint.Align.LEFT);
		// Distanz
		canvas.drawText(getDist(mTrack), komplettFrame.centerX(), graphFrame.top-yOffset, textPaint);
		textPaint.setTextAlign(ali);
		
		// Zoom anzeigen
		canvas.drawText("Zoom: "+zoomfaktor+"x", graphFrame.centerX()/2f, graphFrame.top-yOffset, textPaint);
		
		// Graph 1
		if (path1_active){
			// The readout at the current index is shown for inactive graphs too, just in the
			// greyed paint.
			canvas.drawText(g1.getWertString(finger1.getPos()), button1.centerX()+xOffset2, yOffsetLeiste, Res.BUTTON_TEXT_PROFILE);
			canvas.drawText(g1.einheit, button1.centerX()+xOffset3, yOffsetLeiste, Res.BUTTON_UNIT_PROFILE);
			canvas.drawBitmap(Res.graphBitmap_gelb, button1.left+buttonXOffset, button1.top+buttonYOffset, null);
		}
		else {
			canvas.drawText(g1.getWertString(finger1.getPos()), button1.centerX()+xOffset2, yOffsetLeiste, Res.BUTTON_TEXT_GREYOUT_PROFILE);
			canvas.drawText(g1.einheit, button1.centerX()+xOffset3, yOffsetLeiste, Res.BUTTON_UNIT_PROFILE);
			canvas.drawBitmap(Res.graphBitmap_aus, button1.left+buttonXOffset, button1.top+buttonYOffset, null);
		}


		// Graph 2
		if (path2_active){
			canvas.drawText(g2.getWertString(finger1.getPos()), button2.centerX()+xOffset2, yOffsetLeiste, Res.BUTTON_TEXT_PROFILE);
			canvas.drawText(g2.einheit, button2.centerX()+xOffset3, yOffsetLeiste, Res.BUTTON_UNIT_PROFILE);
			canvas.drawBitmap(Res.graphBitmap_blau, button2.left+buttonXOffset, button2.top+buttonYOffset, null);
		}
		else {
			canvas.drawText(g2.getWertString(finger1.getPos()), button2.centerX()+xOffset2, yOffsetLeiste, Res.BUTTON_TEXT_GREYOUT_PROFILE);
			canvas.drawText(g2.einheit, button2.centerX()+xOffset3, yOffsetLeiste, Res.BUTTON_UNIT_PROFILE);
			canvas.drawBitmap(Res.graphBitmap_aus, button2.left+buttonXOffset, button2.top+buttonYOffset, null);
		}

		// Graph 3
		if (path3_active){
			canvas.drawText(g3.getWertString(finger1.getPos()), button3.centerX()+xOffset2, yOffsetLeiste, Res.BUTTON_TEXT_PROFILE);
			canvas.drawText(g3.einheit, button3.centerX()+xOffset3, yOffsetLeiste, Res.BUTTON_UNIT_PROFILE);
			canvas.drawBitmap(Res.graphBitmap_gruen, button3.left+buttonXOffset, button3.top+buttonYOffset, null);
		}
		else {
			canvas.drawText(g3.getWertString(finger1.getPos()), button3.centerX()+xOffset2, yOffsetLeiste, Res.BUTTON_TEXT_GREYOUT_PROFILE);
			canvas.drawText(g3.einheit, button3.centerX()+xOffset3, yOffsetLeiste, Res.BUTTON_UNIT_PROFILE);
			canvas.drawBitmap(Res.graphBitmap_aus, button3.left+buttonXOffset, button3.top+buttonYOffset, null);
		}

		// Strich unter Graph
		canvas.drawLine(graphFrame.left-1,  graphFrame.bottom,  graphFrame.right+3, graphFrame.bottom, Res.PROFIL_STRICH);
		// Strich in Mitte Graph
		canvas.drawLine(graphFrame.centerX(), graphFrame.top, graphFrame.centerX(), graphFrame.bottom, Res.PROFIL_STRICH_MITTE);
		// Pfeil in Mitte
		canvas.drawBitmap(Res.graphBitmap_pfeil, graphFrame.centerX()-Res.graphBitmap_pfeil.getWidth()/2f+1, komplettFrame.top, null);

	}

	/**
	 * Gibt die aktuell benötigte Zeit als String zurück.
	 */
	private String getTime(Track mTrack){
		// Elapsed time from the first sample to the current index, divided by 1000 and truncated.
		// For example, 3725 gives "1 h 2 min", 125 gives "2 min 05 s" and 42 gives "42 s". The
		// trailing spaces keep it apart from the distance that starts at the same x.
		long time_in_s= (mTrack.data_timestamps[finger1.getPos()]-mTrack.data_timestamps[0])/1000;
		sb.setLength(0);
		if (time_in_s>=3600){
			sb.append(Long.toString(time_in_s/3600)).append(" h ");
			sb.append(Long.toString((time_in_s % 3600)/60)).append(" min   ");
		}
		else if (time_in_s>=60){
			// Pads seconds below 10 with a zero.
			if ((int)(time_in_s%60)<10){
				sb.append(Long.toString(time_in_s/60)).append(" min 0");
				sb.append(Long.toString(time_in_s%60)).append(" s   ");
			}
			else {
				sb.append(Long.toString(time_in_s/60)).append(" min ");
				sb.append(Long.toString(time_in_s%60)).append(" s   ");
			}
		}
		else {
			sb.append(Long.toString(time_in_s)).append(" s   ");
		}
		return sb.toString();
	}

	/**
	 * Gibt die bereits zurückgelegte Distanz als String zurück.
	 */
	private String getDist(Track mTrack){
		// Sums data_distances from 0 up to pos - 1, so the cost grows with pos on every frame, and
		// pos 0 gives 0. The leading spaces mirror the time's trailing spaces.
		int pos = finger1.getPos();
		float dist = 0f;
		sb.setLength(0);
		sb.append("   ");
		for (int i=0; i<pos; i++){
			dist=dist+mTrack.data_distances[i];
		}
		sb.append(DDApp.units().strecke.getWertNormal(dist));
		sb.append(DDApp.units().strecke.getEinheitNormal(dist));
		return sb.toString();
	}

	//
	////// TOUCHEVENTS
	//

	@Override
	public boolean onDown(int x, int y) {
		// xTemp holds the last x handled, so each move scrolls by the step since then rather than
		// by the distance from the press.
		xDown=x;
		xTemp=x;
		yDown=y;
		moved=false;
		// Returning true claims the gesture only for the buttons and the graph area. Presses
		// elsewhere return false.
		if(button1.contains(x, y))
			touched=true;
		else if (button2.contains(x, y))
			touched=true;
		else if (button3.contains(x, y))
			touched=true;
		else if (graphFrame.contains(x, y))
			touched=true;
		else return false;
		return true;
	}

	@Override
	public void onMove(int x, int y) {
		if (touched){ 
			// Position verschieben
			if (graphFrame.contains(x, y)){
				// The index moves opposite to the drag, by half the pixel step divided by the
				// zoom. A 40 px drag to the left at zoom 2 gives -(-40) / 2 / 2 = +10 samples.
				finger1.movePos((int)Math.round(((float)-(x-xTemp))/((float)zoomfaktor)/2.0f));
				xTemp=x;
				// The new map centre lies south of the current point by 17% of the visible
				// latitude span, so the point itself shows above the centre.
				GeoPoint geopoint = new GeoPoint((int)( finger1.getGeoPoint().getLatitudeE6() - mapView.getLatitudeSpan() *0.17f)
						, finger1.getGeoPoint().getLongitudeE6());
				mapView.center(geopoint);
			}
			// Manhattan distance from the press point, measured whether or not the finger is
			// inside the graph.
			int tempmove=Math.abs(x-xDown)+Math.abs(y-yDown);
			if (tempmove>touchevent_moved_threshold)
				moved=true;
		}
	}

	@Override
	public boolean onUp(int x, int y) {

		// Nur wenn nicht bewegt wurde
		if (touched && moved==false){
			// The right half of a button opens that graph's menu and the left half toggles the
			// graph.
			if (button1.contains(x, y)){
				if (x>button1.centerX())
					CustomMenuActivity.callMenu(mTrackDrive, R.xml.td_profil_1);
				else 
					path1_active=!path1_active;
				touched=false;
				return true;
			}
			if (button2.contains(x, y)){
				if (x>button2.centerX())
					CustomMenuActivity.callMenu(mTrackDrive, R.xml.td_profil_2);
				else 
					path2_active=!path2_active;
				touched=false;
				return true;
			}
			if (button3.contains(x, y)){
				if (x>button3.centerX())
					CustomMenuActivity.callMenu(mTrackDrive, R.xml.td_profil_3);
				else 
					path3_active=!path3_active;
				touched=false;
				return true;
			}
			// Any other tap below the panel top cycles the zoom. The buttons are at the top of the
			// screen, so they are handled before this check.
			if (y>komplettFrame.top){
				iterateZoom();
				touched=false;
				return true;
			}
		}
		return false;
	}

	/**
	 * Verändert den aktuellen Zoomfaktor (1,2,4)
	 */
	private void iterateZoom(){
		// Cycles 1 to 2 to 4 and back to 1. Any other value is left unchanged.
		switch (zoomfaktor){
		case 1:
			zoomfaktor=2;
			break;
		case 2:
			zoomfaktor=4;
			break;
		case 4:
			zoomfaktor=1;
			break;
		}
	}

}
