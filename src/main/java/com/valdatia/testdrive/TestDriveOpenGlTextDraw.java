/*
 * Renders every text label for the test-drive display into a single LabelMaker once, then draws
 * labels by stored id at positions given as fractions of the image width and height. The
 * constructor sizes two white Paints from the image height and calls initText straight away, so
 * all ids are valid once construction returns. Each add returns an id, and these are kept in fixed
 * arrays: a misc array for punctuation, unit names, START and seconds, and four 16-slot arrays for
 * the distance and speed boundary numbers. Draw calls go between beginnDrawing and endDrawing,
 * which pass the stored GL10 and image size to LabelMaker.
 */
package com.valdatia.testdrive;

import android.graphics.Paint;

import com.valdatia.basic.Typo;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.testdrive.common.LabelMaker;

import javax.microedition.khronos.opengles.GL10;

public class TestDriveOpenGlTextDraw {
	/**
	 * Created only on the first initText call and reused after that, so a later initText adds its
	 * labels again into the same LabelMaker.
	 */
	private LabelMaker mLabels;

	/**
	 * initText fills slots 0 to 8: dot, dash, km/h unit, mph unit, metre unit, foot unit, START,
	 * mile and seconds.
	 */
	private int[] ids_rest = new int[10];
	/**
	 * Slot 0 holds "0" and slots 1 to 15 hold labels for DDConstants.strecke_array_m[0..14]; the
	 * boundary draw methods read index 15 - i. The other three 16-slot arrays follow the same
	 * layout.
	 */
	private int[] ids_strecke_m = new int[16];
	private int[] ids_strecke_ft = new int[16];
	private int[] ids_speed_kmh = new int[16];
	private int[] ids_speed_mph = new int[16];

	private int[] unitColor = new int[3];

	private Paint start_bt;
	private Paint einheit_bt;

	/**
	 * Both sizes come from the image height, e.g. bildH 480 gives 72 px for START and 33.6 px for
	 * the unit labels.
	 */
	private float start_bt_size;
	private float einheit_bt_size;

	private int bildBreite;
	private int bildHoehe;

	private GL10 gl;

	/**
	 * The height comes before the width in this parameter list.
	 */
	public TestDriveOpenGlTextDraw(int bildH, int bildW, GL10 gl) {
		this.unitColor[0] = 255;
		this.unitColor[1] = 255;
		this.unitColor[2] = 255;

		this.bildBreite = bildW;
		this.bildHoehe = bildH;

		this.gl = gl;

		start_bt_size = bildH * 0.15f;
		einheit_bt_size = bildH * 0.07f;

		initText(gl);
	}

	public void initText(GL10 gl) {

		start_bt = new Paint();
		start_bt.setTextSize(start_bt_size);
		start_bt.setAntiAlias(true);
		start_bt.setARGB(255, 255, 255, 255);
		start_bt.setTypeface(Typo.getTypeface());

		einheit_bt = new Paint();
		einheit_bt.setTextSize(einheit_bt_size);
		einheit_bt.setAntiAlias(true);
		einheit_bt.setARGB(255, 255, 255, 255);
		einheit_bt.setTypeface(Typo.getTypeface());

		// Einmal in Standard-Font laden. dann alk varianten --> steht fest das an verd. stelle diese benötigt wird.
		if (mLabels == null) {
			mLabels = new LabelMaker(true, 1024, 1024);
			mLabels.initialize(gl);
		}
		// Every add call sits between beginAdding and endAdding on the same GL10.
		mLabels.beginAdding(gl);

		ids_rest[0] = mLabels.add(gl, ".", start_bt);
		ids_rest[1] = mLabels.add(gl, "-", start_bt);
		// Unit names come from string resources through the application context, so they follow
		// the device language.
		ids_rest[2] = mLabels.add(gl, DDApp.getContext().getString(R.string.unit_Geschwindigkeit_Einheit_kmh), einheit_bt);
		ids_rest[3] = mLabels.add(gl, DDApp.getContext().getString(R.string.unit_Geschwindigkeit_Einheit_mph), einheit_bt);
		ids_rest[4] = mLabels.add(gl, DDApp.getContext().getString(R.string.unit_Strecke_Einheit_speech_m), einheit_bt);
		ids_rest[5] = mLabels.add(gl, DDApp.getContext().getString(R.string.unit_Strecke_Einheit_speech_ft), einheit_bt);
		ids_rest[6] = mLabels.add(gl, "START", start_bt);
		ids_rest[7] = mLabels.add(gl, "mile", einheit_bt);
		ids_rest[8] = mLabels.add(gl, DDApp.getContext().getString(R.string.unit_sekunde_speech), einheit_bt);

		ids_strecke_m[0] = mLabels.add(gl, "0", einheit_bt);
		ids_strecke_ft[0] = mLabels.add(gl, "0", einheit_bt);
		ids_speed_kmh[0] = mLabels.add(gl, "0", einheit_bt);
		ids_speed_mph[0] = mLabels.add(gl, "0", einheit_bt);

		// Fills slots 1 to 15 from the first 15 entries of each DDConstants array, so those arrays
		// need at least 15 values.
		for (int i = 0; i < 15; i++) {
			// If mileCheckSignOnly returns a text for this distance, that text is used; on null
			// the plain integer is used instead.
			String check = DDConstants.mileCheckSignOnly(DDConstants.strecke_array_m[i]);
			if (check == null)
				check = Integer.toString(DDConstants.strecke_array_m[i]);
			ids_strecke_m[i + 1] = mLabels.add(gl, check, einheit_bt);

			check = DDConstants.mileCheckSignOnly(DDConstants.strecke_array_ft[i]);
			if (check == null)
				check = Integer.toString(DDConstants.strecke_array_ft[i]);
			ids_strecke_ft[i + 1] = mLabels.add(gl, check, einheit_bt);

			ids_speed_kmh[i + 1] = mLabels.add(gl, Integer.toString(DDConstants.speed_array_kmh[i]), einheit_bt);
			ids_speed_mph[i + 1] = mLabels.add(gl, Integer.toString(DDConstants.speed_array_mph[i]), einheit_bt);
		}
		mLabels.endAdding(gl);

	}

	/**
	 * Positions scale with the image, e.g. an 800x480 image draws START at x 592, y 230.4.
	 */
	public void drawStartButton() {
		mLabels.draw(gl, bildBreite * 0.74f, bildHoehe * 0.48f, ids_rest[6]);
	}

	public void drawStrich() {
		mLabels.draw(gl, bildBreite * 0.2f, bildHoehe * 0.5f, ids_rest[1]);
	}

	/**
	 * drawKmh, drawMeter and drawMile all draw at the same point (0.42, 0.49) and differ only in
	 * the label.
	 */
	public void drawKmh(boolean kmh) {
		if (kmh)
			mLabels.draw(gl, bildBreite * 0.42f, bildHoehe * 0.49f, ids_rest[2]);
		else
			mLabels.draw(gl, bildBreite * 0.42f, bildHoehe * 0.49f, ids_rest[3]);
	}

	public void drawMeter(boolean meter) {
		if (meter)
			mLabels.draw(gl, bildBreite * 0.42f, bildHoehe * 0.49f, ids_rest[4]);
		else
			mLabels.draw(gl, bildBreite * 0.42f, bildHoehe * 0.49f, ids_rest[5]);
	}

	public void drawMile() {
		mLabels.draw(gl, bildBreite * 0.42f, bildHoehe * 0.49f, ids_rest[7]);
	}

	public void beginnDrawing() {
		mLabels.beginDrawing(gl, bildBreite, bildHoehe);
	}

	public void endDrawing() {
		mLabels.endDrawing(gl);
	}

	/**
	 * The "Middle" methods share the point (0.5, 0.3).
	 */
	public void drawDistMiddle(boolean meter) {
		if (meter)
			mLabels.draw(gl, bildBreite * 0.5f, bildHoehe * 0.3f, ids_rest[4]);
		else
			mLabels.draw(gl, bildBreite * 0.5f, bildHoehe * 0.3f, ids_rest[5]);
	}

	public void drawSekundeMiddle() {
		mLabels.draw(gl, bildBreite * 0.5f, bildHoehe * 0.3f, ids_rest[8]);
	}

	public void drawSpeedMiddle(boolean kmh) {
		if (kmh)
			mLabels.draw(gl, bildBreite * 0.5f, bildHoehe * 0.3f, ids_rest[2]);
		else
			mLabels.draw(gl, bildBreite * 0.5f, bildHoehe * 0.3f, ids_rest[3]);
	}

	/**
	 * i runs from 0 to 15: i = 0 draws slot 15 (speed_array_kmh[14]) and i = 15 draws the "0"
	 * label; any other i throws ArrayIndexOutOfBoundsException. With noMiddleLine the left label
	 * moves from 61.5 % to 38 % of the width.
	 */
	public void drawGrenzeLinks(int i, boolean kmh, boolean noMiddleLine) {
		float x = 0.615f;
		if (noMiddleLine)
			x = 0.38f;
		if (kmh)
			mLabels.draw(gl, bildBreite * x, bildHoehe * 0.165f, ids_speed_kmh[15 - i]);
		else
			mLabels.draw(gl, bildBreite * x, bildHoehe * 0.165f, ids_speed_mph[15 - i]);
	}

	/**
	 * Mirrors drawGrenzeLinks with x at 86.5 %, or 62 % when noMiddleLine is set.
	 */
	public void drawGrenzeRechts(int i, boolean kmh, boolean noMiddleLine) {
		float x = 0.865f;
		if (noMiddleLine)
			x = 0.62f;
		if (kmh)
			mLabels.draw(gl, bildBreite * x, bildHoehe * 0.165f, ids_speed_kmh[15 - i]);
		else
			mLabels.draw(gl, bildBreite * x, bildHoehe * 0.165f, ids_speed_mph[15 - i]);
	}

	/**
	 * Same placement as drawGrenzeRechts, but picks the metre or foot distance labels.
	 */
	public void drawGrenzeRechtsQm(int i, boolean meter, boolean noMiddleLine) {
		float x = 0.865f;
		if (noMiddleLine)
			x = 0.62f;
		if (meter)
			mLabels.draw(gl, bildBreite * x, bildHoehe * 0.165f, ids_strecke_m[15 - i]);
		else
			mLabels.draw(gl, bildBreite * x, bildHoehe * 0.165f, ids_strecke_ft[15 - i]);
	}
}
