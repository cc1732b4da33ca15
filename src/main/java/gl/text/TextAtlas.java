/*
 * Packs text labels and drawables into one bitmap, uploads it as an OpenGL ES texture, and draws
 * each label as a cropped rectangle of that texture. The intended order is: createTexture, then
 * allocate, then addLabel or addText for each label (each returns an index), then uploadTexture,
 * then beginDraw, drawGlyph calls and endDraw. The state field records the stage, but setState
 * stores the new stage without checking the expected one. Labels can only be painted between
 * allocate and uploadTexture, while canvas exists.
 */
package gl.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.opengl.GLUtils;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class TextAtlas {
    private final ArrayList glyphs = new ArrayList();
    private int state = 0;
    private boolean firstDraw = true;
    /**
     * cursorX and cursorY mark where the next label goes; rowHeight is the tallest label in the
     * current row.
     */
    private int textureId, width, height, cursorX, cursorY, rowHeight;
    private float invWidth, invHeight;
    private boolean argb;
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    private Glyph currentGlyph;

    public TextAtlas(boolean argb, int width, int height) {
        this.argb = argb;
        // Height is rounded to the nearest power of two and width up to the next one. A height of
        // 90 becomes 64 (log2 is 6.49, which rounds to 6), while a width of 90 becomes 128.
        this.height = roundToPowerOfTwo(height);
        this.width = nextPowerOfTwo(width);
        // Reciprocals that turn pixel positions into 0 to 1 texture coordinates.
        this.invWidth = (float) (1.0 / this.width);
        this.invHeight = (float) (1.0 / this.height);
        Paint paint = new Paint();
        this.paint = paint;
        paint.setARGB(0, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
    }

    private void setState(int expected, int next) {
        this.state = next;
    }

    /**
     * Copies the highest set bit into every lower bit, then adds one. For 90, v is 89, which fills
     * to 127, giving 128; an exact power such as 64 stays 64. Any value of 0 or less gives 0.
     */
    private int nextPowerOfTwo(int value) {
        int v = value - 1;
        v |= v >> 1;
        v |= v >> 2;
        v |= v >> 4;
        v |= v >> 8;
        v |= v >> 16;
        return v + 1;
    }

    private int roundToPowerOfTwo(int value) {
        // Rounds in log space, so the result can be smaller than value.
        return (int) Math.pow(2.0D, Math.round(Math.log((double) value) / Math.log(2.0D)));
    }


    public int addLabel(GL10 gl, Drawable drawable, String text, Paint p) {
        return this.addLabelAt(gl, drawable, text, p, 0, 0);
    }

    /**
     * Returns the new glyph index. The box is the text extent from paint metrics (ascent and
     * descent rounded up), widened to the drawable's minimum size and the given minimums, and
     * capped at the atlas width.
     */
    public int addLabelAt(GL10 gl, Drawable drawable, String text, Paint paint, int minWidth, int minHeight) {
        this.setState(2, 2);
        boolean hasDrawableFlag = drawable != null;
        boolean hasTextFlag = text != null && paint != null;
        Rect padding = new Rect();

        int descent = 0;
        int ascent = 0;
        int textWidth = 0;

        if (hasDrawableFlag) {
            drawable.getPadding(padding);
            minWidth = Math.max(minWidth, drawable.getMinimumWidth());
            minHeight = Math.max(minHeight, drawable.getMinimumHeight());
        }

        if (hasTextFlag) {
            ascent = (int) Math.ceil(-paint.ascent());
            descent = (int) Math.ceil(paint.descent());
            textWidth = (int) Math.ceil(paint.measureText(text));
        }
        int textHeight = descent + ascent;

        // Text width is capped before minWidth applies; the check below caps the final width
        // again.
        int rectWidth = Math.min(this.width, textWidth);
        int rectHeight = Math.max(minHeight, textHeight);        // if (min height > text height) -> min height

        rectWidth = Math.max(minWidth, rectWidth);

        int x = this.cursorX;
        int y = this.cursorY;
        int maxRowHeight = this.rowHeight;
        int canvasWidth = this.width;

        if (rectWidth > canvasWidth) {
            rectWidth = canvasWidth;
        }

        // wrap to the next row when the label does not fit
        if (x + rectWidth > canvasWidth) {
            // Example: with atlas width 256, cursorX 200 and a label 80 wide, 280 exceeds 256, so
            // the label starts at x 0, one row height lower.
            x = 0;
            y = y + maxRowHeight;
            maxRowHeight = 0;
        }

        // On a new row the height starts from this label alone.
        maxRowHeight = Math.max(maxRowHeight, rectHeight);

        int rightX = x + rectWidth;
        // The baseline sits ascent pixels below the box top, so the text spans from y to y plus
        // its height.
        int baseline = y + ascent;
        int bottomY = y + rectHeight;  //  Y + height

        if (hasDrawableFlag) {
            drawable.setBounds(x, y, rightX, bottomY);
            drawable.draw(canvas);
        }

        if (hasTextFlag) {
            canvas.drawText(text, x, baseline, paint);
        }

        GridMesh gridMesh = new GridMesh(2, 2);
        float currentXOrigin = (float) x * this.invWidth;                  // x orgin in texture coord system
        float currentXTerminal = (float) rightX * this.invWidth;                // x terminal in texture coord system
        // The bottom edge gets t = 1 - bottomY/height. Example: height 128, y 0 and rectHeight 32
        // give 0.75 for the bottom edge and 1.0 for the top.
        float currentYOrigin = 1.0F - (float) bottomY * this.invHeight;           // Y orgin in texture coord system
        float scaledResX = (float)rectWidth;
        float scaledResY = (float)rectHeight;
        // Vertex positions are in pixels relative to the label's lower left corner; the last two
        // values are texture coordinates.
        gridMesh.setVertex(0, 0, 0.0F, 0.0F, 0.0F,                          currentXOrigin, currentYOrigin);
        gridMesh.setVertex(1, 0, scaledResX, 0.0F, 0.0F,               currentXTerminal, currentYOrigin);
        currentYOrigin = 1.0F - (float) y * this.invHeight;
        gridMesh.setVertex(0, 1, 0.0F, scaledResY, 0.0F,                    currentXOrigin, currentYOrigin);
        gridMesh.setVertex(1, 1, scaledResX, scaledResY, 0.0F,         currentXTerminal, currentYOrigin);

        // The next label starts right after this one in the same row.
        this.cursorX = rightX;
        this.cursorY = y;
        this.rowHeight = maxRowHeight;
        // The crop rect starts at the label's bottom pixel row and has a negative height, so it
        // covers the label's bitmap rows up to y.
        this.glyphs.add(new Glyph(gridMesh, scaledResX, scaledResY, (float) ascent, x, bottomY, rectWidth, -rectHeight));
        return this.glyphs.size() - 1;
    }


    /**
     * Text only, with no background drawable.
     */
    public int addText(GL10 gl, String text, Paint paint) {
        return this.addLabel(gl, (Drawable) null, text, paint);
    }

    /**
     * Resets packing and the glyph list, so indexes returned earlier no longer apply. ARGB_4444
     * keeps colour, while ALPHA_8 keeps only coverage.
     */
    public void allocate(GL10 gl) {
        this.setState(1, 2);
        this.glyphs.clear();
        this.cursorX = 0;
        this.cursorY = 0;
        this.rowHeight = 0;
        Bitmap.Config config;
        if (argb) {
            config = Bitmap.Config.ARGB_4444;
        } else {
            config = Bitmap.Config.ALPHA_8;
        }

        Bitmap bitmap = Bitmap.createBitmap(this.width, this.height, config);
        this.bitmap = bitmap;
        this.canvas = new Canvas(bitmap);
        // The bitmap starts fully transparent.
        bitmap.eraseColor(0);
    }

    /**
     * Binds the atlas and sets white colour in 16.16 fixed point (65536 is 1.0). It saves and
     * resets both matrices, which endDraw pops, so the two calls must pair. The x and y arguments
     * are not read.
     */
    public void beginDraw(GL10 gl, float x, float y) {
        this.setState(1, 3);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glColor4x(65536, 65536, 65536, 65536);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();
    }

    /**
     * Draws the glyph centred on x, y in window pixels with the draw_texture extension, cropped to
     * the glyph's rectangle. gl must implement GL11 and GL11Ext or the casts throw.
     */
    public void drawGlyph(GL10 gl, float x, float y, int glyphIndex) {
        Glyph glyph;
        if (this.firstDraw) {
            this.firstDraw = false;
        }
        this.currentGlyph = (Glyph) this.glyphs.get(glyphIndex);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, currentGlyph.cropRect, 0);
        glyph = (Glyph) this.glyphs.get(glyphIndex);
        this.setState(3, 3);
        ((GL11Ext) gl).glDrawTexiOES((int) (x - glyph.width / 2.0F), (int) (y - glyph.height / 2.0F), 0, (int) glyph.width, (int) glyph.height);
    }

    /**
     * Uploads the bitmap to the texture, then recycles it and drops the canvas; adding labels
     * needs another allocate.
     */
    public void uploadTexture(GL10 gl) {
        this.setState(2, 1);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, this.bitmap, 0);
        this.bitmap.recycle();
        this.bitmap = null;
        this.canvas = null;
    }

    public void endDraw(GL10 gl) {
        this.setState(3, 1);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPopMatrix();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPopMatrix();
    }

    /**
     * Sets the stage directly. Nearest filtering samples single texels without blending, clamping
     * stops edge wrap, and REPLACE shows texture colour instead of vertex colour.
     */
    public void createTexture(GL10 gl) {
        this.state = 1;
        int[] id = new int[1];
        gl.glGenTextures(1, id, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId = id[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
    }

    /**
     * Per-label data: mesh, size and ascent in pixels, and the crop rectangle in bitmap pixels.
     */
    private static class Glyph {
        public float ascent;
        public GridMesh mesh;
        public float height;
        public float width;
        public int[] cropRect;

        public Glyph(GridMesh mesh, float width, float height, float ascent, int x, int y, int cropWidth, int cropHeight) {
            this.mesh = mesh;
            this.width = width;
            this.height = height;
            this.ascent = ascent;
            this.cropRect = new int[]{x, y, cropWidth, cropHeight};
        }
    }
}
