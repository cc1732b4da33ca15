/*
 * Renames GL_Meshobject's members for callers. Every constructor and method forwards its arguments
 * unchanged to one inherited constructor or method and adds no state or logic of its own.
 * Behaviour, call order and limits are therefore those of GL_Meshobject.
 */
package gl.text;

import android.graphics.Bitmap;

import com.valdatia.testdrive.common.GL_Meshobject;

/**
 * The gauge renderer's name for GL_Meshobject, with the member names it calls.
 */
public class MeshBuffer extends GL_Meshobject {

    public MeshBuffer(int rawSumOfVertices, boolean useColor) {
        super(rawSumOfVertices, useColor);
    }

    public MeshBuffer(int rawSumOfVertices, boolean useColor, boolean useTextures, boolean useNormals,
                      boolean useBitmap, boolean useOrder, int sumOfVertices, int amountBitmaps) {
        super(rawSumOfVertices, useColor, useTextures, useNormals, useBitmap, useOrder, sumOfVertices, amountBitmaps);
    }

    public void setColor(float red, float green, float blue, float alpha) { addColor(red, green, blue, alpha); }

    public void setColors(float[] color) { changeColor(color); }

    public void setTexCoord(float u, float v) { addTextureCoord(u, v); }

    /**
     * Both draw methods call render; the overload that takes a texture id picks the second render
     * form.
     */
    public void draw(PrimitiveType mode) { render(mode); }

    public void drawWithTexture(PrimitiveType mode, int texture) { render(mode, texture); }

    public void loadTexture(Bitmap bm, TextureFilter minFilter, TextureFilter magFilter, TextureWrap wrapS, TextureWrap wrapT) {
        addBitmap(bm, minFilter, magFilter, wrapS, wrapT);
    }

    /**
     * Takes the same arguments as loadTexture, but forwards to addBitmapZ instead of addBitmap.
     */
    public void loadTextureNoRecycle(Bitmap bm, TextureFilter minFilter, TextureFilter magFilter, TextureWrap wrapS, TextureWrap wrapT) {
        addBitmapZ(bm, minFilter, magFilter, wrapS, wrapT);
    }
}
