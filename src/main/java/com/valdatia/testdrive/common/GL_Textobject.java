/*
 * Renders a string, or each string of an array, into an ARGB bitmap whose sides are rounded up to
 * powers of two, and adds it as a texture to a GL_Meshobject quad of four vertices. The quad is
 * placed left of, around or right of the origin according to FontAlign. The single-string
 * constructor builds one texture. The array constructor builds one equally sized texture per
 * string, in array order, and they share one quad. Drawing and transform calls are passed on to
 * the mesh.
 */
package com.valdatia.testdrive.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;

import com.valdatia.basic.Typo;
import com.valdatia.testdrive.common.GL_Meshobject.PrimitiveType;
import com.valdatia.testdrive.common.GL_Meshobject.TextureFilter;
import com.valdatia.testdrive.common.GL_Meshobject.TextureWrap;

public class GL_Textobject {
	public static enum FontStyle {
		Bold, NORMAL, Italic, BoldItalic
	}

	public static enum FontAlign {
		Left, Center, Right
	}

	/**
	 * Hold the power-of-two bitmap size, not the measured text extent.
	 */
	private int height = 0;
	private int width = 0;
	private final GL_Meshobject mesh;

	/**
	 * ein Textobjekt kann aus einem String erzeugt werden
	 */
	public GL_Textobject(String text, float textsize, FontStyle fontStyle, FontAlign fontAlign, int textColor, boolean debug) {
		Paint paint = new Paint();
		paint.setTypeface(Typo.getTypeface());
		paint.setTextSize(textsize);
		paint.setAntiAlias(true);

		FontMetrics fontMetrics = paint.getFontMetrics();
		Rect boundary = new Rect();
		paint.getTextBounds(text, 0, text.length(), boundary);

		// Line height is the size of the ascent plus the descent, rounded up and then raised to a
		// power of two; with ascent -37.1 and descent 9.8, ceil(46.9) = 47 becomes 64.
		int mesh_height = getNextPowerOf2((int) Math.ceil(Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent)));
		// An empty string has a bound width of 0, and getNextPowerOf2(0) returns 0, which
		// Bitmap.createBitmap rejects, so at least 1 is passed.
		int mesh_width = getNextPowerOf2(boundary.width() == 0 ? 1 : boundary.width() + 0);
		setWidth(mesh_width);
		setHeight(mesh_height);

		Bitmap bitmap = Bitmap.createBitmap(mesh_width, mesh_height, Bitmap.Config.ARGB_8888);
		Canvas g = new Canvas(bitmap);

		paint.setStyle(Style.FILL);

		// In debug mode, small red squares mark the corners of the text-height box, and the
		// background turns black instead of dark grey.
		if (debug) {
			// Eckpunkte des Quadrates (mit Ursprung x0/y0)
			paint.setColor(Color.RED);
			g.drawRect(new Rect(0, 0, 5, 5), paint);
			paint.setColor(Color.RED);
			g.drawRect(new Rect(0, (int) Math.ceil(Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent)), 5, ((int) Math.ceil(Math.abs(fontMetrics.ascent)
					+ Math.abs(fontMetrics.descent))) - 5), paint);
			// Hintergrund der Schrift
			paint.setColor(Color.BLACK);
		}

		if (!debug) paint.setColor(0xff333333);

		// The background only covers the text's own width and line height; the rest of the
		// power-of-two bitmap is left as created.
		g.drawRect(new Rect(0, 0, boundary.width() + 0, (int) Math.ceil(Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent))), paint);

		paint.setColor(textColor);
		// drawText takes the baseline as y, so -ascent puts the top of the tallest glyphs at row 0
		// and the descent inside the line height.
		g.drawText(text, 0, -fontMetrics.ascent, paint);

		// OpenGL-Mesh erstellen
		mesh = new GL_Meshobject(4, false, true, false, true, false, 4, 1);

		// Vertices run top-left, bottom-left, bottom-right, top-right, which is the order a
		// triangle fan needs. Texture v = 0 is paired with the top vertex (y = mesh_height)
		// because bitmap rows start at the top.
		switch (fontAlign) {
			default:
			case Left: {
				mesh.addTextureCoord(0, 0);
				mesh.addVertex(0, mesh_height, 0);
				mesh.addTextureCoord(0, 1);
				mesh.addVertex(0, 0, 0);
				mesh.addTextureCoord(1, 1);
				mesh.addVertex(mesh_width, 0, 0);
				mesh.addTextureCoord(1, 0);
				mesh.addVertex(mesh_width, mesh_height, 0);
			}
				break;
			case Center: {
				// Halved so the quad spans -w/2 to w/2; a 128-wide texture gives x from -64 to 64.
				// Only the local value changes, so getWidth still returns 128.
				mesh_width = (int) (mesh_width >> 1);
				mesh.addTextureCoord(0, 0);
				mesh.addVertex(-mesh_width, mesh_height, 0);
				mesh.addTextureCoord(0, 1);
				mesh.addVertex(-mesh_width, 0, 0);
				mesh.addTextureCoord(1, 1);
				mesh.addVertex(mesh_width, 0, 0);
				mesh.addTextureCoord(1, 0);
				mesh.addVertex(mesh_width, mesh_height, 0);
			}
				break;
			// The quad ends at x = 0, so the text runs to the left of the origin.
			case Right: {
				mesh.addTextureCoord(0, 0);
				mesh.addVertex(-mesh_width, mesh_height, 0);
				mesh.addTextureCoord(0, 1);
				mesh.addVertex(-mesh_width, 0, 0);
				mesh.addTextureCoord(1, 1);
				mesh.addVertex(0, 0, 0);
				mesh.addTextureCoord(1, 0);
				mesh.addVertex(0, mesh_height, 0);
			}
				break;

		}
		mesh.addBitmap(bitmap, TextureFilter.Linear, TextureFilter.Linear, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);

		// Recycled only after addBitmap, because a recycled bitmap can no longer be read.
		bitmap.recycle();
	}

	/**
	 * ein Textobjekt mit einem String-Array veinfacht die Darstellung von String-Arrays bei sich häufig ändernden Strings (z.B. für Live-Darstellungen)
	 */

	public GL_Textobject(String[] texte, float textsize, FontStyle fontStyle, FontAlign fontAlign, int[] textColor) {
		Paint paint = new Paint();
		paint.setTypeface(Typo.getTypeface());
		paint.setTextSize(textsize);
		paint.setAntiAlias(true);

		FontMetrics fontMetrics = paint.getFontMetrics();
		Rect boundary = new Rect();
		// The last argument is the number of strings, one texture per entry.
		mesh = new GL_Meshobject(4, false, true, false, true, false, 4, texte.length);

		// Bestimmung der Maximalen Bitmap-Größe (für alle Bitmaps werden die nächsten 2-potenzen
		int mesh_height = 1;
		int mesh_width = 1;
		for (int i = 0; i < texte.length; i++) {
			paint.getTextBounds(texte[i], 0, texte[i].length(), boundary);
			// The font metrics do not depend on the string, so the height is the same on every
			// pass; only the width varies.
			int height = getNextPowerOf2((int) Math.ceil(Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent)));
			// Each measured width gets 5 pixels of padding before rounding.
			int width = getNextPowerOf2(boundary.width() == 0 ? 1 : boundary.width() + 5);
			// This runs once per string and keeps the largest value, so afterwards width and
			// height match the size the bitmaps use.
			setWidth(Math.max(width, getWidth()));
			setHeight(Math.max(height, getHeight()));
			if (height > mesh_height) mesh_height = height;
			if (width > mesh_width) mesh_width = width;

		}

		// alle Bitmaps erstellen
		for (int i = 0; i < texte.length; i++) {
			Bitmap bitmap = Bitmap.createBitmap(mesh_width, mesh_height, Bitmap.Config.ARGB_8888);
			Canvas g = new Canvas(bitmap);

			paint.setStyle(Style.FILL);

			paint.setColor(Color.TRANSPARENT);

			g.drawRect(new Rect(0, 0, boundary.width() + 5, mesh_height), paint);

			// If textColor has fewer entries than texte, the out-of-range index falls back to the
			// first colour; 3 strings with 1 colour all use textColor[0]. An empty textColor array
			// still throws from the catch.
			try {
				paint.setColor(textColor[i]);
			} catch (java.lang.Exception e) {
				paint.setColor(textColor[0]);
			}
			g.drawText(texte[i], 0, -fontMetrics.ascent, paint);
			// Bitmaps are added in array order, so each texture's index matches its string's
			// index.
			mesh.addBitmap(bitmap, TextureFilter.Linear, TextureFilter.Linear, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);

			bitmap.recycle();
		}

		// OpenGL-Mesh erstellen
		switch (fontAlign) {
			// The quad is built once, after all the textures, using the largest width and height.
			default:
			case Left: {
				mesh.addTextureCoord(0, 0);
				mesh.addVertex(0, mesh_height, 0);
				mesh.addTextureCoord(0, 1);
				mesh.addVertex(0, 0, 0);
				mesh.addTextureCoord(1, 1);
				mesh.addVertex(mesh_width, 0, 0);
				mesh.addTextureCoord(1, 0);
				mesh.addVertex(mesh_width, mesh_height, 0);
			}
				break;
			case Center: {
				mesh_width = (int) (mesh_width >> 1);
				mesh.addTextureCoord(0, 0);
				mesh.addVertex(-mesh_width, mesh_height, 0);
				mesh.addTextureCoord(0, 1);
				mesh.addVertex(-mesh_width, 0, 0);
				mesh.addTextureCoord(1, 1);
				mesh.addVertex(mesh_width, 0, 0);
				mesh.addTextureCoord(1, 0);
				mesh.addVertex(mesh_width, mesh_height, 0);
			}
				break;
			case Right: {
				mesh.addTextureCoord(0, 0);
				mesh.addVertex(-mesh_width, mesh_height, 0);
				mesh.addTextureCoord(0, 1);
				mesh.addVertex(-mesh_width, 0, 0);
				mesh.addTextureCoord(1, 1);
				mesh.addVertex(0, 0, 0);
				mesh.addTextureCoord(1, 0);
				mesh.addVertex(0, mesh_height, 0);
			}
				break;

		}
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Smears the highest set bit of i - 1 into every lower bit, then adds 1. 100 gives 99 =
	 * 1100011b, which becomes 1111111b = 127 and returns 128. An exact power such as 64 stays 64.
	 */
	private int getNextPowerOf2(int i) {
		i--;
		i |= i >> 1;
		i |= i >> 2;
		i |= i >> 4;
		i |= i >> 8;
		i |= i >> 16;
		return ++i;
	}

	/**
	 * Draws the four vertices as a fan, which gives the two triangles of the quad.
	 */
	public void render() {
		mesh.render(PrimitiveType.TriangleFan);
	}

	/**
	 * wird bei Einsatz eines String-Arrays verwendet, um den aktuellen String anzuzeigen
	 * 
	 * @param position
	 */
	public void render(int position) {
		mesh.render(PrimitiveType.TriangleFan, position);
	}

	/**
	 * Each set call has an unset counterpart on the mesh.
	 */
	public void setTranslatef(float x, float y, float z) {
		mesh.setTranslatef(x, y, z);
	}

	public void unsetTranslatef() {
		mesh.unsetTranslatef();
	}

	public void setScalef(float x, float y, float z) {
		mesh.setScalef(x, y, z);
	}

	public void unsetScalef() {
		mesh.unsetScalef();
	}

	public void setRotatef(float angle, float x, float y, float z) {
		mesh.setRotatef(angle, x, y, z);
	}

	public void unsetRotatef() {
		mesh.unsetRotatef();
	}

	/**
	 * Public, so a caller can overwrite the size the constructors derived.
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

}
