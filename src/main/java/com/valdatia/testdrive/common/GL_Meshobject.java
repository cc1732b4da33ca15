/*
 * Builds a mesh for fixed-function OpenGL ES 1.x and draws it, keeping vertex, color, normal and
 * texture-coordinate data in Java arrays that are copied into GPU buffer objects. The constructors
 * allocate the arrays and generate buffer and texture names, so they need a current GL context.
 * The add methods fill one vertex slot at a time and mark the mesh dirty; render re-uploads dirty
 * data, then binds the arrays and draws them under optional translate, rotate and scale settings.
 * A static reference to the last drawn mesh lets a repeat draw skip rebinding.
 */
package com.valdatia.testdrive.common;

import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLUtils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class GL_Meshobject implements Cloneable
{
	private float[] vertices;
	private FloatBuffer vertexBuffer;
	private int vertexHandle = -1;
	/**
	 * Write cursor shared by every add method: attributes go into slot numOfVertices, and only
	 * addVertex advances it.
	 */
	private int numOfVertices = 0;
	private int sumOfVertices;
	private int rawSumOfVertices;

	private float[] colors;
	private FloatBuffer colorBuffer;
	private int colorHandle;

	private float[] textureCoords;
	private FloatBuffer textureCoordBuffer;

	private float[] normals;
	private FloatBuffer normalBuffer;
	private int normalHandle = -1;

	private short[] order;
	private ShortBuffer orderBuffer;
	private int orderHandle = -1;

	private int textureHandle = -1;
	private int[] bitmapHandle;
	private int bitmapsSaved;

	/**
	 * Starts true so that the first render uploads the arrays.
	 */
	private boolean dirty = true;

	/**
	 * Shared by all instances; a match lets render reuse the client-array bindings still set from
	 * this mesh's previous draw.
	 */
	private static GL_Meshobject lastMObject; // the last rendered Mobject

	// flags for transformations
	private boolean isTranslated = false;
	private boolean isScalled = false;
	private boolean isRotated = false;

	// transformation parameters
	private float trans_x, trans_y, trans_z;
	private float scale_x, scale_y, scale_z;
	private float rotate_angle, rotate_x, rotate_y, rotate_z;

	public GL_Meshobject(int rawSumOfVertices, boolean useColor)
	{
		// Only vertex and optional color arrays, with the draw count equal to the number of array
		// slots.
		construct(rawSumOfVertices, useColor, false, false, false, false, rawSumOfVertices, 0, false);
	}

	public GL_Meshobject(int rawSumOfVertices, boolean useColor, boolean useTextures, boolean useNormals,
			boolean useBitmap, boolean useOrder, int sumOfVertices, int amountBitmaps)
	{
		construct(rawSumOfVertices, useColor, useTextures, useNormals, useBitmap, useOrder, sumOfVertices,
				amountBitmaps, false);
	}

	public GL_Meshobject(int rawSumOfVertices, boolean useColor, boolean useTextures, boolean useNormals,
			boolean useBitmaps, boolean useOrder, int sumOfVertices, int amountBitmaps, boolean dummy)
	{
		construct(rawSumOfVertices, useColor, useTextures, useNormals, useBitmaps, useOrder, sumOfVertices,
				amountBitmaps, dummy);
	}

	/**
	 * The first constructor argument sizes the attribute arrays, and the seventh is the draw count
	 * and index-list length.
	 */
	private void construct(int rawSumOfVertices, boolean useColors, boolean useTextures, boolean useNormals,
			boolean useBitmap, boolean useOrder, int sumOfVertices, int amountBitmaps, boolean dummy)
	{
		this.rawSumOfVertices = rawSumOfVertices;
		this.sumOfVertices = sumOfVertices;
		vertices = new float[rawSumOfVertices * 3];
		// One scratch array is reused for every generated name, so each handle is copied out
		// before the next generate call overwrites it.
		int[] buffer = new int[1];
		bitmapsSaved = 0;

		GLES11.glGenBuffers(1, buffer, 0);
		vertexHandle = buffer[0];
		vertexBuffer = FloatBuffer.wrap(vertices);

		if (useColors)
		{
			colors = new float[rawSumOfVertices * 4];
			GLES11.glGenBuffers(1, buffer, 0);
			colorHandle = buffer[0];
			colorBuffer = FloatBuffer.wrap(colors);
		}

		if (useTextures)
		{
			textureCoords = new float[rawSumOfVertices * 2];
			GLES11.glGenBuffers(1, buffer, 0);
			textureHandle = buffer[0];
			textureCoordBuffer = FloatBuffer.wrap(textureCoords);
		}

		if (useNormals)
		{
			normals = new float[rawSumOfVertices * 3];
			GLES11.glGenBuffers(1, buffer, 0);
			normalHandle = buffer[0];
			normalBuffer = FloatBuffer.wrap(normals);
		}

		if (useOrder)
		{
			order = new short[sumOfVertices];
			GLES11.glGenBuffers(1, buffer, 0);
			orderHandle = buffer[0];
			orderBuffer = ShortBuffer.wrap(order);
		}

		if (useBitmap)
		{
			// One texture name per bitmap slot; addBitmap and addBitmapZ fill these in order.
			bitmapHandle = new int[amountBitmaps];

			for (int i = 0; i < bitmapHandle.length; i++)
			{
				GLES10.glGenTextures(1, buffer, 0);
				bitmapHandle[i] = buffer[0];
			}
		}
	}

	public void addVertex(float x, float y, float z)
	{
		dirty = true;
		// Attribute methods index by the same cursor, so a vertex's color, normal, texture
		// coordinate and order entry must be added before its addVertex call; otherwise they land
		// in the next vertex's slot.
		vertices[numOfVertices * 3] = x;
		vertices[numOfVertices * 3 + 1] = y;
		vertices[numOfVertices * 3 + 2] = z;
		numOfVertices++;
	}

	public void addColor(float red, float green, float blue, float alpha)
	{
		if (colors != null)
		{
			colors[numOfVertices * 4] = red;
			colors[numOfVertices * 4 + 1] = green;
			colors[numOfVertices * 4 + 2] = blue;
			colors[numOfVertices * 4 + 3] = alpha;
			dirty = true;
		}
	}

	public void changeColor(float[] color)
	{
		if (colors != null)
		{
			// Copies from slot 0 for the length of the given array, so eight floats recolor only
			// the first two vertices.
			for (int i = 0; i < color.length; i++)
			{
				colors[i] = color[i];
			}
			dirty = true;
		}
	}

	public void addNormal(float x, float y, float z)
	{
		if (normals != null)
		{
			normals[numOfVertices * 3] = x;
			normals[numOfVertices * 3 + 1] = y;
			normals[numOfVertices * 3 + 2] = z;
			dirty = true;
		}
	}

	public void addTextureCoord(float u, float v)
	{
		if (textureCoords != null)
		{
			textureCoords[numOfVertices * 2] = u;
			textureCoords[numOfVertices * 2 + 1] = v;
			dirty = true;
		}
	}

	public void addOrder(short pos)
	{
		if (order != null)
		{
			// Stored in the order array, which draws read straight from Java memory; wash never
			// uploads it.
			order[numOfVertices] = pos;
			dirty = true;
		}
	}

	public void addBitmap(Bitmap bm, TextureFilter minFilter, TextureFilter magFilter, TextureWrap wrapS, TextureWrap wrapT)
	{
		// Each call fills the next slot, so at most the number of bitmaps given to the constructor
		// may be added.
		if (bitmapHandle != null)
		{
			GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, bitmapHandle[bitmapsSaved]);
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, getTextureFilter(minFilter));
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, getTextureFilter(magFilter));
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, getTextureWrap(wrapS));
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, getTextureWrap(wrapT));
			// Leaves the matrix mode set to the texture matrix, reset to identity.
			GLES10.glMatrixMode(GLES10.GL_TEXTURE);
			GLES10.glLoadIdentity();

			int level = 0;
			int width = bm.getWidth();
			int height = bm.getHeight();

			// Uploads level 0, then halves each side above 1 until both sides reach 1. For
			// example, 8x2 gives level 0 at 8x2, level 1 at 4x1, level 2 at 2x1 and level 3 at 1x1.
			while (height >= 1 || (width >= 1 && level < 4))
			{
				// tex image
				GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, level, bm, 0);

				if (width == 1 && height == 1)
				{
					break;
				}
				level++;

				if (width > 1)
				{
					width /= 2;
				}
				if (height > 1)
				{
					height /= 2;
				}

				Bitmap bitmap2 = Bitmap.createScaledBitmap(bm, width, height, true);
				// The passed bitmap is recycled after its first upload unless it is 1x1, so the
				// caller must not use it afterward.
				bm.recycle();
				bm = bitmap2;
			}
			bitmapsSaved++;
		}
	}

	public void addBitmapZ(Bitmap bm, TextureFilter minFilter, TextureFilter magFilter, TextureWrap wrapS, TextureWrap wrapT)
	{
		// Same upload as addBitmap, but without recycling, so the caller's bitmap stays usable; it
		// also ignores a null bitmap.
		if (bitmapHandle != null && bm != null)
		{
			GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, bitmapHandle[bitmapsSaved]);
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, getTextureFilter(minFilter));
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, getTextureFilter(magFilter));
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, getTextureWrap(wrapS));
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, getTextureWrap(wrapT));
			GLES10.glMatrixMode(GLES10.GL_TEXTURE);
			GLES10.glLoadIdentity();

			int level = 0;
			int width = bm.getWidth();
			int height = bm.getHeight();

			while (height >= 1 || (width >= 1 && level < 4))
			{
				// tex image
				GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, level, bm, 0);

				if (width == 1 && height == 1)
				{
					break;
				}
				level++;

				if (width > 1)
				{
					width /= 2;
				}
				if (height > 1)
				{
					height /= 2;
				}

				Bitmap bitmap2 = Bitmap.createScaledBitmap(bm, width, height, true);
				bm = bitmap2;
			}
			bitmapsSaved++;
		}
	}

	private int getTextureFilter(TextureFilter textureFilter)
	{
		// MipMap, or any value other than Linear and Nearest, maps to linear-mipmap-nearest
		// filtering.
		return textureFilter == TextureFilter.Linear ? GLES10.GL_LINEAR
				: (textureFilter == TextureFilter.Nearest ? GLES10.GL_NEAREST : GLES10.GL_LINEAR_MIPMAP_NEAREST);
	}

	private int getTextureWrap(TextureWrap textureWrap)
	{
		// Every value other than ClampToEdge repeats the texture.
		return textureWrap == TextureWrap.ClampToEdge ? GLES10.GL_CLAMP_TO_EDGE : GLES10.GL_REPEAT;
	}

	private int getPrimitiveType(PrimitiveType primitiveType)
	{
		// LineStrip has no case and gets this default.
		int type = GLES10.GL_LINE_STRIP;
		switch (primitiveType)
		{
			case Points:
				type = GLES10.GL_POINTS;
				break;
			case Lines:
				type = GLES10.GL_LINES;
				break;
			case LineLoop:
				type = GLES10.GL_LINE_LOOP;
				break;
			case Triangles:
				type = GLES10.GL_TRIANGLES;
				break;
			case TriangleStrip:
				type = GLES10.GL_TRIANGLE_STRIP;
				break;
			case TriangleFan:
				type = GLES10.GL_TRIANGLE_FAN;
				break;
		}
		return type;
	}

	private void wash()
	{
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexHandle);
		// Sizes are in bytes, four per float; the whole array is uploaded, including slots never
		// filled by add calls.
		GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, vertices.length * 4, vertexBuffer, GLES11.GL_DYNAMIC_DRAW);
		if (colors != null)
		{
			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, colorHandle);
			GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, colors.length * 4, colorBuffer, GLES11.GL_DYNAMIC_DRAW);
		}
		if (normals != null)
		{
			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, normalHandle);
			GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, normals.length * 4, normalBuffer, GLES11.GL_DYNAMIC_DRAW);
		}
		if (textureCoords != null)
		{
			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, textureHandle);
			GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, textureCoords.length * 4, textureCoordBuffer,
					GLES11.GL_DYNAMIC_DRAW);
		}
		// Unbinds so later client-side calls are not read as offsets into the last buffer.
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
		dirty = false;
	}

	public void render(PrimitiveType mode)
	{
		// Uses bitmap slot 0.
		render(mode, 0);
	}

	public void render(PrimitiveType mode, int texture)
	{
		// Captured before wash clears the flag, so a draw right after any change always takes the
		// full rebinding path.
		boolean dirt = dirty;
		if (dirty)
		{
			wash();
		}

		// Fast path: the bindings from this mesh's previous draw are still active, so only the
		// draw call is issued; indexed, textured or transformed meshes always rebind because their
		// texture, index pointer or matrix must be set again each time.
		if (this == lastMObject && !dirt && order == null && bitmapHandle == null && !isTranslated && !isRotated
				&& !isScalled)
		{
			GLES10.glDrawArrays(getPrimitiveType(mode), 0, this.sumOfVertices);
		} else
		{
			// Clears state left by the previous mesh so arrays this mesh lacks are not read from
			// stale pointers.
			GLES10.glDisableClientState(GLES10.GL_VERTEX_ARRAY);
			GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
			GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glDisableClientState(GLES10.GL_NORMAL_ARRAY);
			GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, 0);
			GLES10.glDisable(GLES10.GL_TEXTURE_2D);

			GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexHandle);
			// Offset 0 into the bound buffer object, not a client pointer.
			GLES11.glVertexPointer(3, GLES10.GL_FLOAT, 0, 0);
			if (colors != null)
			{
				GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
				GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, colorHandle);
				GLES11.glColorPointer(4, GLES10.GL_FLOAT, 0, 0);
			}

			if (textureCoords != null)
			{
				GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
				GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, textureHandle);
				GLES11.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, 0);
				if (bitmapHandle != null)
				{
					GLES10.glEnable(GLES10.GL_TEXTURE_2D);
					// The texture argument picks the bitmap slot and must be below the
					// constructor's bitmap count.
					GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, bitmapHandle[texture]);
				}
			}

			if (normals != null)
			{
				GLES10.glEnableClientState(GLES10.GL_NORMAL_ARRAY);
				GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, normalHandle);
				GLES11.glNormalPointer(GLES10.GL_FLOAT, 0, 0);
			}

			//transformation
			if (isTranslated || isRotated || isScalled)
			{
				// Saves the caller's model-view matrix so these transforms affect only this draw.
				GLES10.glPushMatrix();
			}
			if (isTranslated)
			{
				// Applied in the order translate, rotate, scale, so vertices are scaled first,
				// then rotated, then moved.
				GLES10.glTranslatef(trans_x, trans_y, trans_z);
			}
			if (isRotated)
			{
				GLES10.glRotatef(rotate_angle, rotate_x, rotate_y, rotate_z);
			}
			if (isScalled)
			{
				GLES10.glScalef(scale_x, scale_y, scale_z);
			}
			if (order != null)
			{
				// The index list is read from Java memory rather than a buffer object, with
				// sumOfVertices entries.
				GLES10.glDrawElements(getPrimitiveType(mode), this.sumOfVertices,
						GLES10.GL_UNSIGNED_SHORT, orderBuffer);
			} else
			{
				GLES10.glDrawArrays(getPrimitiveType(mode), 0, this.sumOfVertices);
			}
			if (isTranslated || isRotated || isScalled)
			{
				GLES10.glPopMatrix();
			}

			// Set only on the full path, after the bindings it depends on are in place.
			lastMObject = this;
		}
	}

	public void setTranslatef(float x, float y, float z)
	{
		// Values persist across renders until unsetTranslatef clears the flag.
		isTranslated = true;
		trans_x = x;
		trans_y = y;
		trans_z = z;
	}

	public void unsetTranslatef()
	{
		// Keeps the stored offsets; a later draw simply skips them.
		isTranslated = false;
	}

	public void setScalef(float sx, float sy, float sz)
	{
		isScalled = true;
		scale_x = sx;
		scale_y = sy;
		scale_z = sz;
	}

	public void unsetScalef()
	{
		// Keeps the stored factors; a later draw simply skips them.
		isScalled = false;
	}

	public void setRotatef(float angle, float x, float y, float z)
	{
		isRotated = true;
		rotate_angle = angle;
		rotate_x = x;
		rotate_y = y;
		rotate_z = z;
	}

	public void unsetRotatef()
	{
		// Keeps the stored angle and axis; a later draw simply skips them.
		isRotated = false;
	}

	public enum TextureFilter
	{
		Nearest, Linear, MipMap
	}

	public enum TextureWrap
	{
		ClampToEdge, Wrap
	}

	public enum PrimitiveType
	{
		Points, Lines, LineLoop, Triangles, LineStrip, TriangleStrip, TriangleFan
	}

}
