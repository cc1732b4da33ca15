/*
 * Draws a driving-test measurement screen with OpenGL ES 1.0: a start button image, a ring of
 * seven segments filled according to a count, readout text, and, while idle, two rotating scale
 * drums (left and right) with an overlay and frames. onSurfaceCreated fetches the shared status
 * container and registers this renderer in it. onSurfaceChanged then builds every mesh sized from
 * the surface height and sets an orthographic projection. onDrawFrame reads state and mode from
 * the container each frame. Other code changes the drum angles, pressed flags, limit values and
 * segment count through the setters, and the next frame picks up the new values. setContext must
 * be called before onSurfaceChanged, which reads resources through mContext.
 */
package com.valdatia.testdrive;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;

import com.valdatia.commons.main.system.DDApp;
import com.valdatia.testdrive.Container.Modi;
import com.valdatia.testdrive.Container.Stati;
import com.valdatia.testdrive.common.GL_Meshobject;
import com.valdatia.testdrive.common.GL_Meshobject.PrimitiveType;
import com.valdatia.testdrive.common.GL_Meshobject.TextureFilter;
import com.valdatia.testdrive.common.GL_Meshobject.TextureWrap;
import com.valdatia.testdrive.interfaces.StatusContainer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Messung_GLRenderer implements GLSurfaceView.Renderer {

	/**
	 * The left and right flags turn the matching drum frame orange in onDrawFrame; setBtsPressed
	 * sets all three flags at once.
	 */
	private boolean links_pressed = false;
	private boolean rechts_pressed = false;
	private boolean start_pressed = false;

	private GL_Meshobject blau_start;
	private GL_Meshobject gruen_start;
	private GL_Meshobject start_rahmen;
	private GL_Meshobject start_bt;
	private GL_Meshobject blau_klein;
	private GL_Meshobject testbt;

	private GL_Meshobject rad_auswahl_rahmen;
	private GL_Meshobject rad;

	/**
	 * renderSegment compares this value with the even segment numbers 0 to 12, so 14 fills all
	 * seven segments.
	 */
	private int countOfSegments; // wenn -1, kein Segment gefuellt
	private GL_Meshobject segment_full;
	private GL_Meshobject segment_half;
	private GL_Meshobject segment_empty;
	private GL_Meshobject rad_rahmen;
	private GL_Meshobject rad_blende;
	private GL_Meshobject arcObj;

	/**
	 * Drum rotation in degrees about the x axis. The setters wrap values with (360 + w) % 360, so
	 * setRadLinksWinkel(-30) gives 330, and addRadRechtsWinkel(20) from 350 gives (350 + 360 + 20)
	 * % 360 = 10; input below -360 stays negative because float % keeps the dividend's sign.
	 */
	private float rad_rechts_winkel = -9;
	private float rad_links_winkel = -9;

	/**
	 * radRadius is set to 0.38 × height in onSurfaceChanged; it is the drum radius and also sizes
	 * the depth range of the projection.
	 */
	private float radRadius;
	private float radWinkelDamals;

	private int width, height;

	private Context mContext;

	// für Text:
	private StatusContainer status;
	/**
	 * Passed every frame to the left and right limit labels of textDraw.
	 */
	private int tx_left_value;
	private int tx_right_value;

	private TestDriveOpenGlTextDraw textDraw;

	private int tx_bis_Width = 0;
	private int tx_bis_height = 0;

	/**
	 * Reset to false at the start of each frame and set to true for start, measuring and finished
	 * states, where the readout moves to the ring centre instead of the scale labels.
	 */
	boolean drawTextInMiddle = false;

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// This must run before onSurfaceChanged, which reads the measure mode and state from
		// status.
		status = Container.getInstance();
		status.setGLRenderer(this);
		countOfSegments = -1;
		// Alpha blending lets the 0.1-alpha selection frame and the 0.8-alpha segment edges show
		// through.
		GLES10.glEnable(GLES10.GL_BLEND);
		GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		GLES10.glHint(GLES10.GL_LINE_SMOOTH_HINT, GLES10.GL_NICEST);
		GLES10.glEnable(GLES10.GL_LINE_SMOOTH);
		GLES10.glShadeModel(GLES10.GL_SMOOTH);
		GLES10.glClearColor(0, 0, 0, 1);

		// Triangles wound clockwise on screen are culled; the overlay quads switch culling off
		// while they render so they show regardless of winding.
		GLES10.glFrontFace(GLES10.GL_CW);
		GLES10.glCullFace(GLES10.GL_FRONT);
		GLES10.glEnable(GLES10.GL_CULL_FACE);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Rebuilt on every surface change; note that height is passed before width.
		textDraw = new TestDriveOpenGlTextDraw(height, width, gl);
		Bitmap bitbmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setTextSize(20);

		// Measure mode 4 starts with all segments full (14 is above 12); any other mode starts
		// with none.
		if (status.getMeasureMode() == 4)
			countOfSegments = 14;
		else
			countOfSegments = -1;

		Canvas c = new Canvas(bitbmp);
		c.drawCircle(50, 50, 30, paint);

		this.width = width;
		this.height = height;

		/* Rahmen des Rades: */
		float radius = 5;

		// x_Value is minus 6 % of the width and serves as half the drum width; e.g. width 1000
		// gives x_Value -60, frame half-width 58, and height 500 gives y_Value 189.
		float x_Value = -(width * 0.06f);
		float rad_rahmen_breite = -(2 + x_Value);
		float y_Value = height * 0.38f - 1;

		// Rounded-rectangle outline with corner radius 5: four 91-point quarter arcs plus four
		// straight-edge points give the 368 vertices. Index 1 of calcCyrcleKoords is used as x, so
		// the arcs run counterclockwise from the upper-left corner.
		rad_rahmen = new GL_Meshobject(368, false);

		for (int i = 90; i <= 180; i++) {
			float[] werte = calcCyrcleKoords(radius, i);
			rad_rahmen.addColor(1, 1, 1, 1);
			rad_rahmen.addVertex(werte[1] - rad_rahmen_breite, werte[0] + y_Value, 0);
		}
		rad_rahmen.addColor(1, 1, 1, 1);
		rad_rahmen.addVertex(-rad_rahmen_breite - radius, -y_Value, 0);

		for (int i = 180; i <= 270; i++) {
			float[] werte = calcCyrcleKoords(radius, i);
			rad_rahmen.addColor(1, 1, 1, 1);
			rad_rahmen.addVertex(werte[1] - rad_rahmen_breite, werte[0] - y_Value, 0);
		}
		rad_rahmen.addColor(1, 1, 1, 1);
		rad_rahmen.addVertex(rad_rahmen_breite, -y_Value - radius, 0);
		for (int i = 270; i <= 360; i++) {
			float[] werte = calcCyrcleKoords(radius, i);
			rad_rahmen.addColor(1, 1, 1, 1);
			rad_rahmen.addVertex(werte[1] + rad_rahmen_breite, werte[0] - y_Value, 0);
		}
		rad_rahmen.addColor(1, 1, 1, 1);
		rad_rahmen.addVertex(rad_rahmen_breite + radius, y_Value, 0);
		for (int i = 0; i <= 90; i++) {
			float[] werte = calcCyrcleKoords(radius, i);
			rad_rahmen.addColor(1, 1, 1, 1);
			rad_rahmen.addVertex(werte[1] + rad_rahmen_breite, werte[0] + y_Value, 0);
		}
		rad_rahmen.addColor(1, 1, 1, 1);
		rad_rahmen.addVertex(-rad_rahmen_breite, y_Value + radius, 0);

		/* Rad selbst: */
		radius = height * 0.38f;
		// Kept for the projection depth and getRadRadius.
		radRadius = radius;

		// 363 vertices: one start point, 361 points for 0 to 360 degrees and one closing point.
		int nb_summits = 363;
		float delta_y = 1.0f / 360;
		float y_texCoord = 1;
		y_Value = -120;
		// A drum around the x axis: the strip alternates between the left and right edge (x =
		// ∓x_Value) while walking the circle in the y-z plane. Texture u is 0 on the left edge and
		// 1 on the right, and v drops by 1/360 per step.
		rad = new GL_Meshobject(363, true, true, false, true, false,
				nb_summits, 5);

		rad.addColor(0.8f, 0.8f, 0.8f, 1);
		rad.addTextureCoord(0, 1);
		rad.addVertex(x_Value, 0, radius);
		for (int i = 0; i <= 360; i++) {
			// After 361 sign flips x_Value ends positive (+0.06 × width); start_bt and the overlay
			// below rely on that sign.
			x_Value *= -1;
			float[] werte = calcCyrcleKoords(radius, i);
			float x_texCoord;

			if (x_Value < 0) {
				y_Value += 20;
				x_texCoord = 0;
			} else {
				x_texCoord = 1;
			}
			y_texCoord -= delta_y;

			rad.addColor(0.8f, 0.8f, 0.8f, 1);
			rad.addTextureCoord(x_texCoord, y_texCoord);
			rad.addVertex(x_Value, werte[0], werte[1]);
		}
		rad.addColor(0.8f, 0.8f, 0.8f, 1);
		rad.addTextureCoord(1, 0);
		rad.addVertex(-x_Value, 0, radius);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		Resources res = mContext.getResources();

		// Texture order matters: onDrawFrame selects index 0 blank, 1 km/h, 2 mph, 3 metres, 4
		// feet.
		rad.addBitmap(
				DDConstants.createWheelBMP(DDConstants.nuller_array),
				TextureFilter.Linear, TextureFilter.Linear,
				TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);

		rad.addBitmap(
				DDConstants.createWheelBMP(DDConstants.speed_array_kmh),
				TextureFilter.Linear, TextureFilter.Linear,
				TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);

		rad.addBitmap(
				DDConstants.createWheelBMP(DDConstants.speed_array_mph),
				TextureFilter.Linear, TextureFilter.Linear,
				TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);

		rad.addBitmap(
				DDConstants.createWheelBMP(DDConstants.strecke_array_m),
				TextureFilter.Linear, TextureFilter.Linear,
				TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);

		rad.addBitmap(
				DDConstants.createWheelBMP(DDConstants.strecke_array_ft),
				TextureFilter.Linear, TextureFilter.Linear,
				TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);

		/* Start-Rad-button: */
		nb_summits = 362;
		// Triangle fan: a hub vertex plus 361 rim points, with a lighter hub colour than the rim
		// for a gradient. changeStartBtColor assumes exactly this 362-vertex layout.
		start_bt = new GL_Meshobject(nb_summits, true);

		radius = height * 0.34f;

		start_bt.addColor(0, 0.36f, 0.49f, 1);
		start_bt.addVertex(-x_Value, 0, 1);
		for (int i = 0; i <= 360; i++) {
			float[] werte = calcCyrcleKoords(radius, i);
			start_bt.addColor(0, 0.25f, 0.35f, 1);
			start_bt.addVertex(werte[1], werte[0], 1);
		}

		/* Start-Rad-Rahmen button: */
		nb_summits = 361;
		// 361 rim points; changeStartBtColor assumes this count.
		start_rahmen = new GL_Meshobject(nb_summits, true);
		radius = height * 0.34f;

		for (int i = 0; i <= 360; i++) {
			float[] werte = calcCyrcleKoords(radius, i);
			start_rahmen.addColor(0, 0.25f, 0.35f, 1);
			start_rahmen.addVertex(werte[1], werte[0], 0);
		}

		/* Segmente */
		segment_empty = new GL_Meshobject(65, true);
		// Outline of a ring sector: 33 inner points at 0.38 × height from 2 to 34 degrees, then 32
		// outer points at 0.48 × height back to 3 degrees, 65 in total. The segments are placed 36
		// degrees apart, which leaves 4-degree gaps.
		radius = height * 0.38f;
		for (int i = 2; i <= 34; i++) {
			float[] werte = calcCyrcleKoords(radius, i);
			segment_empty.addColor(1, 1, 1, 1);
			segment_empty.addVertex(werte[1], werte[0], 0);
		}

		radius = height * 0.48f;
		for (int i = 34; i > 2; i--) {
			float[] values = calcCyrcleKoords(radius, i);
			// The outer edge of an empty segment is dimmed to grey at 0.8 alpha.
			segment_empty.addColor(0.8f, 0.8f, 0.8f, 0.8f);
			segment_empty.addVertex(values[1], values[0], 0);
		}

		// Filled sector as a triangle strip that alternates inner and outer points, 66 vertices
		// for 2 to 34 degrees; at 2 degrees the outer point is taken at 3 degrees.
		segment_full = new GL_Meshobject(67, true);
		float innenRadius = height * 0.38f;
		float uRadius = height * 0.48f;
		for (int i = 2; i <= 34; i++) {
			float[] innenErg = calcCyrcleKoords(innenRadius, i);
			segment_full.addColor(1, 1, 1, 1);
			segment_full.addVertex(innenErg[1], innenErg[0], 0);

			if (i != 2) {
				float[] uErg = calcCyrcleKoords(uRadius, i);
				segment_full.addColor(0.3f, 0.3f, 0.3f, 1);
				segment_full.addVertex(uErg[1], uErg[0], 0);
			} else {
				float[] uErg = calcCyrcleKoords(uRadius,3);
				segment_full.addColor(0.3f, 0.3f, 0.3f, 1);
				segment_full.addVertex(uErg[1], uErg[0], 0);
			}
		}

		// Same outline as segment_empty, but fully white; it marks the current segment and edges
		// the full ones.
		segment_half = new GL_Meshobject(65, true);
		radius = height * 0.38f;
		for (int i = 2; i <= 34; i++) {
			float[] values = calcCyrcleKoords(radius, i);
			segment_half.addColor(1, 1, 1, 1);
			segment_half.addVertex(values[1], values[0], 0);
		}

		radius = height * 0.48f;
		for (int i = 34; i > 2; i--) {
			float[] values = calcCyrcleKoords(radius, i);
			segment_half.addColor(1, 1, 1, 1);
			segment_half.addVertex(values[1], values[0], 0);
		}

		/* Blende */
		float blenden_hoehe = height * 0.38f;
		// x_Value is +0.06 × width here, so the overlay spans the drum's width and its full 0.38 ×
		// height radius.
		float blenden_breite = x_Value;
		rad_blende = new GL_Meshobject(4, true, true, false, true, false, 4, 1);

		rad_blende.addTextureCoord(0, 1);
		rad_blende.addColor(0, 0, 0, 1);
		rad_blende.addVertex(blenden_breite, -blenden_hoehe, 0);

		rad_blende.addTextureCoord(1, 1);
		rad_blende.addColor(0, 0, 0, 1);
		rad_blende.addVertex(-blenden_breite, -blenden_hoehe, 0);

		rad_blende.addTextureCoord(0, 0);
		rad_blende.addColor(0, 0, 0, 1);
		rad_blende.addVertex(blenden_breite, blenden_hoehe, 0);

		rad_blende.addTextureCoord(1, 0);
		rad_blende.addColor(0, 0, 0, 1);
		rad_blende.addVertex(-blenden_breite, blenden_hoehe, 0);

		Bitmap bitb4 = GaugeRenderer.decodeRaw(res, R.drawable.blende_high, options);
		rad_blende.addBitmap(bitb4, TextureFilter.Linear, TextureFilter.Linear,
				TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);

		/* Rad-Auswahl-Rahmen: */
		rad_auswahl_rahmen = new GL_Meshobject(4, true);

		rad_auswahl_rahmen.addColor(1, 1, 1, 0.1f);
		// Translucent selection band ±(frame half-width + 3) wide and ±7 % of the height tall;
		// e.g. width 1000 and height 500 give ±61 by ±35.
		rad_auswahl_rahmen.addVertex(-rad_rahmen_breite - 3, (float) (height * 0.07), 0);

		rad_auswahl_rahmen.addColor(1, 1, 1, 0.1f);
		rad_auswahl_rahmen.addVertex(-rad_rahmen_breite - 3, (float) (-height * 0.07), 0);

		rad_auswahl_rahmen.addColor(1, 1, 1, 0.1f);
		rad_auswahl_rahmen.addVertex(rad_rahmen_breite + 3, (float) (-height * 0.07), 0);

		rad_auswahl_rahmen.addColor(1, 1, 1, 0.1f);
		rad_auswahl_rahmen.addVertex(rad_rahmen_breite + 3, (float) (height * 0.07), 0);

		// Button side is the start ring's diameter, 0.68 × height; height 500 gives 340.
		int bt_groesse = (int) (0.34f * height * 2);
		gruen_start = erstelleBitmapObjekt(width, bt_groesse, R.drawable.start_gruen);
		blau_start = erstelleBitmapObjekt(width, bt_groesse, R.drawable.start_blau);

		GLES10.glViewport(0, 0, width, height);
		GLES10.glMatrixMode(GLES10.GL_PROJECTION);
		GLES10.glLoadIdentity();

		// Origin at the bottom left in pixels; depth ±2 × radRadius keeps the rotated drum, whose
		// z reaches ±0.38 × height, from being clipped.
		GLES10.glOrthof(0, width, 0, height, -(radRadius * 2), 2 * radRadius);
		GLES10.glMatrixMode(GLES10.GL_MODELVIEW);

		// When the surface is recreated after a finished run, this restores the green colours and
		// segment count; status.getGlRenderer() is this object, registered in onSurfaceCreated.
		if (status.getStati() == Stati.FINISHED) {
			changeStartBtColor(true);
			if (status.getModi() != Modi.VERZOEGERUNG) {
				status.getGlRenderer().setSegment(14);
			} else {
				status.getGlRenderer().setSegment(-1);
			}
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Nothing is drawn while the screen flag is off.
		if (!DD_MessungNEW.screenOn)
			return;

		
		// Bildschirm loeschen:
		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GLES10.GL_MODELVIEW);

		drawTextInMiddle = false;

		// Ursprung setzen:
		GLES10.glLoadIdentity();

		/* Start Button: */
		Stati state = status.getStati();
		// The meshes exist only after onSurfaceChanged has run.
		if (gruen_start != null) {
			// NOT_CONNECTED, UPDATING and CANCEL form the idle layout: the blue image sits at 0.74
			// × width; in other states the green image is shifted left by 0.24 × width, to 0.5 ×
			// width.
			if (state == Stati.NOT_CONNECTED || state == Stati.UPDATING
					|| state == Stati.CANCEL) {

				GLES10.glPushMatrix();
				float offset = height * 0.48f;
				GLES10.glTranslatef(width * (1 - 0.26f), offset, 0);

				blau_start.render(PrimitiveType.TriangleFan);

				GLES10.glPopMatrix();
			} else {
				GLES10.glPushMatrix();
				GLES10.glTranslatef(-width * 0.24f, 0, 0);
				float offset = height * 0.48f;
				GLES10.glTranslatef(width * (1 - 0.26f), offset, 0);

				gruen_start.render(PrimitiveType.TriangleFan);

				GLES10.glPopMatrix();
			}
		}

		// Rad Links:
		// Rahmen:
		if (state == Stati.NOT_CONNECTED || state == Stati.UPDATING
				|| state == Stati.CANCEL) {

			// Drums appear only in the idle layout, left at 0.1 × width and right at 0.3 × width,
			// both centred vertically; rotating about x rolls the scale.
			GLES10.glPushMatrix();
			GLES10.glTranslatef(width * 0.1f, height * 0.5f, 0);

			// Rad:
			GLES10.glRotatef(rad_links_winkel, 1, 0, 0);

			radWinkelDamals = rad_links_winkel;

			// Bitmap auswaehlen:
			int pos = 0;
			// Left drum: speed scale for ELASTIZITAET and VERZOEGERUNG, otherwise blank.
			if (status.getModi() == Modi.ELASTIZITAET
					|| status.getModi() == Modi.VERZOEGERUNG) {
				if (DDApp.units().speed.isKMH()) {
					pos = 1;
				} else {
					pos = 2;
				}
			}

			rad.render(PrimitiveType.TriangleStrip, pos);

			GLES10.glPopMatrix();

			// Blende:
			GLES10.glPushMatrix();
			GLES10.glTranslatef(width * 0.1f, height * 0.5f, 0);

			// Culling is re-enabled right after so the drums stay culled.
			GLES10.glDisable(GLES10.GL_CULL_FACE);
			rad_blende.render(PrimitiveType.TriangleStrip);
			GLES10.glEnable(GLES10.GL_CULL_FACE);

			GLES10.glPopMatrix();

			/* Rad RECHTS: */
			GLES10.glPushMatrix();
			GLES10.glTranslatef(width * 0.3f, height * 0.5f, 0);

			// Rad:
			GLES10.glRotatef(rad_rechts_winkel, 1, 0, 0);

			// Bitmap auswaehlen:
			pos = 0;
			// Right drum: distance scale for QUARTERMILE, blank for VERZOEGERUNG, speed for every
			// other mode.
			if (status.getModi() == Modi.QUARTERMILE) {
				if (DDApp.units().strecke.isMeter()) {
					pos = 3;
				} else {
					pos = 4;
				}
			} else if (status.getModi() != Modi.VERZOEGERUNG) {
				if (DDApp.units().speed.isKMH()) {
					pos = 1;
				} else {
					pos = 2;
				}
			}

			rad.render(PrimitiveType.TriangleStrip, pos);

			GLES10.glPopMatrix();

			// Blende:
			GLES10.glPushMatrix();
			GLES10.glTranslatef(width * 0.3f, height * 0.5f, 0);

			GLES10.glDisable(GLES10.GL_CULL_FACE);
			rad_blende.render(PrimitiveType.TriangleStrip);
			GLES10.glEnable(GLES10.GL_CULL_FACE);

			GLES10.glPopMatrix();

			// Rahmen:
			GLES10.glPushMatrix();
			GLES10.glTranslatef(width * 0.3f, height * 0.5f, 0);

			// Wenn gedrückt, dann Orange:
			if (rechts_pressed == true) {
				GLES10.glColor4f(1f, 0.59f, 0.09f, 1.0f);
			} else {
				GLES10.glColor4f(1, 1, 1, 1.0f);
			}

			rad_rahmen.render(PrimitiveType.LineLoop, 0);

			// Later draws would otherwise inherit the orange.
			GLES10.glColor4f(1, 1, 1, 1.0f); // Farbe wieder auf weiss setzen
			GLES10.glPopMatrix();

			GLES10.glPushMatrix();
			GLES10.glTranslatef(width * 0.1f, height * 0.5f, 0);

			// Wenn gedrückt, dann Orange:
			if (links_pressed) {
				GLES10.glColor4f(1f, 0.59f, 0.09f, 1.0f);
			} else {
				GLES10.glColor4f(1, 1, 1, 1.0f);
			}

			rad_rahmen.render(PrimitiveType.LineLoop, 0);

			GLES10.glColor4f(1, 1, 1, 1.0f); // Farbe wieder auf weiss setzen
			GLES10.glPopMatrix();

			// Rad RECHTS Auswahlrahmen:
			GLES10.glPushMatrix();
			GLES10.glTranslatef(width * 0.3f, height * 0.5f, 0);

			rad_auswahl_rahmen.render(PrimitiveType.TriangleFan);

			GLES10.glPopMatrix();

			// Rad LINKS Auswahlrahmen
			GLES10.glPushMatrix();
			GLES10.glTranslatef(width * 0.1f, height * 0.5f, 0);

			rad_auswahl_rahmen.render(PrimitiveType.TriangleFan);

			GLES10.glPopMatrix();

		}
		// Segmente:
		float offset = height * 0.48f;

		// In non-idle states the ring is shifted 0.24 × width left to sit under the green button.
		// This translate is outside push/pop, so the matching one after the segments must stay or
		// the text would move too.
		if (state != Stati.NOT_CONNECTED && state != Stati.UPDATING
				&& state != Stati.CANCEL) {
			GLES10.glTranslatef(-width * 0.24f, 0, 0);
		}

		GLES10.glPushMatrix();
		GLES10.glTranslatef(width * (1 - 0.26f), offset, 0);
		GLES10.glPopMatrix();
		
		// Segments numbered 12 down to 0 are placed at -36 to 180 degrees in 36-degree steps, so
		// filling starts at segment 0 on the left. Example: a count of 6 draws 0, 2 and 4 full, 6
		// outlined white, and 8 to 12 as empty outlines.
		GLES10.glPushMatrix();
		GLES10.glTranslatef(width * (1 - 0.26f), offset, 0);
		GLES10.glRotatef(-36, 0, 0, 1);
		renderSegment(12);
		GLES10.glPopMatrix();

		GLES10.glPushMatrix();
		GLES10.glTranslatef(width * (1 - 0.26f), offset, 0);
		renderSegment(10);
		GLES10.glPopMatrix();

		GLES10.glPushMatrix();
		GLES10.glTranslatef(width * (1 - 0.26f), offset, 0);
		GLES10.glRotatef(36, 0, 0, 1);
		renderSegment(8);
		GLES10.glPopMatrix();

		GLES10.glPushMatrix();
		GLES10.glTranslatef(width * (1 - 0.26f), offset, 0);
		GLES10.glRotatef(72, 0, 0, 1);
		renderSegment(6);
		GLES10.glPopMatrix();

		GLES10.glPushMatrix();
		GLES10.glTranslatef(width * (1 - 0.26f), offset, 0);
		GLES10.glRotatef(108, 0, 0, 1);
		renderSegment(4);
		GLES10.glPopMatrix();

		GLES10.glPushMatrix();
		GLES10.glTranslatef(width * (1 - 0.26f), offset, 0);
		GLES10.glRotatef(144, 0, 0, 1);
		renderSegment(2);
		GLES10.glPopMatrix();

		GLES10.glPushMatrix();
		GLES10.glTranslatef(width * (1 - 0.26f), offset, 0);
		GLES10.glRotatef(180, 0, 0, 1);
		renderSegment(0);
		GLES10.glPopMatrix();

		if (state != Stati.NOT_CONNECTED && state != Stati.UPDATING
				&& state != Stati.CANCEL) {
			GLES10.glTranslatef(width * 0.24f, 0, 0);

		}

		// Textposition:
		GLES10.glPushMatrix();

		// Readout in the middle during start and measuring states, nudged 1 % of the width left
		// for QUARTERMILE.
		if (state == Stati.START_REQUESTED || state == Stati.START_PENDING
				|| state == Stati.START_ENABLED
				|| state == Stati.MEASURING_STARTED
				|| state == Stati.MEASURING || state == Stati.MEASURING_END
				|| state == Stati.CALCULATING) {
			drawTextInMiddle = true;
			GLES10.glTranslatef(width * 0.56f, height * 0.22f, 0);
			if (status.getModi() == Modi.QUARTERMILE) {
				GLES10.glTranslatef(-width * 0.01f, 0, 0);
			}
		} else if (state == Stati.FINISHED) {
			drawTextInMiddle = true;
			if (status.getModi() == Modi.VERZOEGERUNG) {
				GLES10.glTranslatef(width * 0.55f, height * 0.22f, 0);
			} else {
				GLES10.glTranslatef(width * 0.525f, height * 0.22f, 0);
			}
		} else {
			float offset2 = height * 0.43f;
			GLES10.glTranslatef(width * 0.48f, offset2, 0);
		}

		textDraw.beginnDrawing();
		// Only FINISHED and MEASURING draw a middle readout; the other middle states still pass
		// true to the limit labels.
		if (drawTextInMiddle) {
			if (state == Stati.FINISHED) {
				if (status.getModi() == Modi.VERZOEGERUNG) {
					textDraw.drawDistMiddle(DDApp.units().strecke.isMeter());
				} else {
					textDraw.drawSekundeMiddle();
				}
			} else if (state == Stati.MEASURING) {
				if (status.getModi() == Modi.QUARTERMILE) {
					textDraw.drawDistMiddle(DDApp.units().strecke.isMeter());
				} else {
					textDraw.drawSpeedMiddle(DDApp.units().speed.isKMH());
				}
			}

		} else {
			if (status.getModi() == Modi.QUARTERMILE) {
				// The right drum's position index picks the label: metric positions 11 and 13, or
				// imperial positions 11 to 14, show the mile label.
				int aktPos = getWheelPosTemp();
				if (DDApp.units().strecke.isMeter()) {
					if (aktPos == 13 || aktPos == 11) {
						textDraw.drawMile();
					} else {
						textDraw.drawMeter(DDApp.units().strecke.isMeter());
					}
				} else {
					if (aktPos == 11 || aktPos == 14 || aktPos == 13
							|| aktPos == 12) {
						textDraw.drawMile();
					} else {
						textDraw.drawMeter(DDApp.units().strecke.isMeter());
					}
				}
			} else {
				textDraw.drawKmh(DDApp.units().speed.isKMH());
			}
		}
		if (state == Stati.NOT_CONNECTED || state == Stati.UPDATING
				|| state == Stati.CANCEL) {
			textDraw.drawStartButton();
			textDraw.drawStrich();
		}

		textDraw.drawGrenzeLinks(tx_left_value, DDApp.units().speed.isKMH(),
				drawTextInMiddle);
		// Measure mode 3 labels the right limit with a distance unit; other modes use the speed
		// unit.
		if (status.getMeasureMode()!=3) {
			// normaler Modus
			textDraw.drawGrenzeRechts(tx_right_value, DDApp.units().speed.isKMH(),
				drawTextInMiddle);
		}else
		{
			textDraw.drawGrenzeRechtsQm(tx_right_value, DDApp.units().strecke.isMeter(),
					drawTextInMiddle);
		}
		
		textDraw.endDrawing();

	}

	/**
	 * A higher count draws the segment filled with a white edge, an equal count draws only the
	 * white edge, and a lower count draws the dimmed empty outline.
	 */
	private void renderSegment(int segmentNb) {
		if (countOfSegments > segmentNb) {
			segment_full.render(PrimitiveType.TriangleStrip);
			segment_half.render(PrimitiveType.LineLoop);
		} else if (countOfSegments == segmentNb) {
			segment_half.render(PrimitiveType.LineLoop);
		}else{
			segment_empty.render(PrimitiveType.LineLoop);
		}
	}

	/**
	 * Returns {r·sin, r·cos} of a degree angle; callers use index 1 as x, so 0 degrees points
	 * along +x. For example, r = 10 at 90 degrees gives {10, ~0}.
	 */
	private float[] calcCyrcleKoords(float radius, float grad) {
		float x = (float) (radius * Math.sin(Math.toRadians(grad)));
		float y = (float) (radius * Math.cos(Math.toRadians(grad)));

		float[] returnValues = { x, y };
		return returnValues;
	}

	//
	// Getter und Setter:
	//

	public void setContext(Context con) {
		mContext = con;
	}

	public void setRadRechtsWinkel(float winkel) {
		rad_rechts_winkel = (360 + winkel) % 360;
	}

	public void addRadRechtsWinkel(float winkel) {
		rad_rechts_winkel = (rad_rechts_winkel + 360 + winkel) % 360;
	}

	public float getRadRechtsWinkel() {
		return rad_rechts_winkel;
	}

	public void setRadLinksWinkel(float winkel) {
		rad_links_winkel = (360 + winkel) % 360;
	}

	public void addRadLinksWinkel(float winkel) {
		rad_links_winkel = (rad_links_winkel + 360 + winkel) % 360;
	}

	public float getRadLinksWinkel() {
		return rad_links_winkel;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setRechtsPressed(boolean status) {
		rechts_pressed = status;
	}

	public void setLinksPressed(boolean status) {
		links_pressed = status;
	}

	public void setStartPressed(boolean start) {
		start_pressed = start;
	}

	public void setLeftValue(int value) {
		tx_left_value = value;
	}

	public void setRightValue(int value) {
		tx_right_value = value;
	}

	public float getRadRadius() {
		return radRadius;
	}

	public void setBtsPressed(boolean status) {
		links_pressed = status;
		rechts_pressed = status;
		start_pressed = status;
	}

	/**
	 * Maps the right drum angle to a 24-degree step index offset by 15 degrees; e.g. 327 gives
	 * round(312 / 24) = 13 and 279 gives 11.
	 */
	private int getWheelPosTemp() {
		float winkel = rad_rechts_winkel / 15;
		return (int) Math.round((rad_rechts_winkel - 15) / 24);
	}

	/**
	 * Square quad centred at the origin with side equal to the height argument (integer halves, so
	 * 341 gives ±170). v is flipped so the image's top row is drawn at the top, and the corner
	 * order suits a triangle fan. mContext must already be set.
	 */
	public GL_Meshobject erstelleBitmapObjekt(int width, int height, int imageRessource) {
		GL_Meshobject zeigerObjekt = new GL_Meshobject(4, false, true, false,
				true, false, 4, 1);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		Resources res = mContext.getResources();
		Bitmap bmp = GaugeRenderer.decodeRaw(res, imageRessource, options);
		zeigerObjekt.addTextureCoord(0, 1);
		zeigerObjekt.addVertex(-height / 2, -height / 2, 0);
		zeigerObjekt.addTextureCoord(1, 1);
		zeigerObjekt.addVertex(height / 2, -height / 2, 0);
		zeigerObjekt.addTextureCoord(1, 0);
		zeigerObjekt.addVertex(height / 2, height / 2, 0);
		zeigerObjekt.addTextureCoord(0, 0);
		zeigerObjekt.addVertex(-height / 2, height / 2, 0);
		zeigerObjekt.addBitmapZ(bmp, TextureFilter.Linear, TextureFilter.Linear,
				TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
		return zeigerObjekt;
	}

	public void setSegment(int segmentCount) {
		this.countOfSegments = segmentCount;
	}

	/**
	 * Rewrites the per-vertex RGBA colours: 1448 = 362 × 4 for start_bt (hub plus rim) and 1444 =
	 * 361 × 4 for its ring. Green uses a hub of (0, 0.4, 0) and a rim of (0, 0.2, 0); false
	 * restores the blue values used at construction. The null checks allow calls before
	 * onSurfaceChanged.
	 */
	public void changeStartBtColor(boolean grün) {
		if (grün) {
			float[] valuesVertex = new float[1448];
			valuesVertex[0] = 0.0f;
			valuesVertex[1] = 0.4f;
			valuesVertex[2] = 0.0f;
			valuesVertex[3] = 1;
			// Ersten Vertex bearbeitet
			for (int i = 4; i < valuesVertex.length - 3; i += 4) {
				valuesVertex[i] = 0;
				valuesVertex[i + 1] = 0.2f;
				valuesVertex[i + 2] = 0;
				valuesVertex[i + 3] = 1;
			}

			if (start_bt != null) {
				start_bt.changeColor(valuesVertex);
			}

			float[] valuesVertexRahmen = new float[1444];
			for (int i = 0; i < valuesVertexRahmen.length - 3; i += 4) {
				valuesVertexRahmen[i] = 0;
				valuesVertexRahmen[i + 1] = 0.2f;
				valuesVertexRahmen[i + 2] = 0;
				valuesVertexRahmen[i + 3] = 1;
			}
			if (start_rahmen != null) {
				start_rahmen.changeColor(valuesVertexRahmen);
			}

		} else {
			float[] valuesVertex = new float[1448];
			valuesVertex[0] = 0.0f;
			valuesVertex[1] = 0.36f;
			valuesVertex[2] = 0.49f;
			valuesVertex[3] = 1;
			// Ersten Vertex bearbeitet
			for (int i = 4; i < valuesVertex.length - 3; i += 4) {
				valuesVertex[i] = 0;
				valuesVertex[i + 1] = 0.25f;
				valuesVertex[i + 2] = 0.35f;
				valuesVertex[i + 3] = 1;
			}

			if (start_bt != null) {
				start_bt.changeColor(valuesVertex);
			}

			float[] valuesVertexRahmen = new float[1444];
			for (int i = 0; i < valuesVertexRahmen.length - 3; i += 4) {
				valuesVertexRahmen[i] = 0;
				valuesVertexRahmen[i + 1] = 0.25f;
				valuesVertexRahmen[i + 2] = 0.35f;
				valuesVertexRahmen[i + 3] = 1;
			}
			if (start_rahmen != null) {
				start_rahmen.changeColor(valuesVertexRahmen);
			}
		}
	}

}
