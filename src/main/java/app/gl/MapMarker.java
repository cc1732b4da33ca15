/*
 * Draws the newest frame of a SurfaceTexture across the whole viewport with OpenGL ES 2. setup
 * compiles the shader pair, looks up the attribute and uniform handles and creates the external
 * texture whose id, from getTextureId, the SurfaceTexture is to be built on. drawTexture then
 * reads the SurfaceTexture's transform, flips it if asked, clears and draws a four-vertex strip.
 * createProgram is static and also serves other renderers. All GL calls need the current context
 * on the calling thread, and setup must run before the first draw.
 */
package app.gl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

/**
 * Draws the frame latched in a SurfaceTexture (an external OES texture, e.g. a decoded video frame)
 * over the whole viewport. setup must run on the thread with the current context.
 */
public class MapMarker
{
    /** Full-screen strip: x, y, z, u, v per vertex. */
    private static final float[] QUAD = {
            -1, -1, 0, 0, 0,
            1, -1, 0, 1, 0,
            -1, 1, 0, 0, 1,
            1, 1, 0, 1, 1,
    };

    /**
     * Direct, native-order buffer so GL can read QUAD from native memory; moving its position
     * picks the position or the texture part.
     */
    private final FloatBuffer vertices;
    private final float[] mvpMatrix = new float[16];
    /**
     * Texture transform, identity until the first drawTexture fills it from the SurfaceTexture.
     */
    private final float[] stMatrix = new float[16];

    private int program;
    /**
     * Stays -12345 until setup creates the texture.
     */
    private int textureId = -12345;
    private int mvpMatrixHandle;
    private int stMatrixHandle;
    private int positionHandle;
    private int textureHandle;

    public MapMarker()
    {
        vertices = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) vertices.put(QUAD)).position(0);
        Matrix.setIdentityM(stMatrix, 0);
    }

    public int getTextureId()
    {
        return textureId;
    }

    public void checkGlError(String op)
    {
        TextureRenderer.checkGlError(op);
    }

    /** Draws the latest frame; flip turns it upside down. */
    public void drawTexture(SurfaceTexture surfaceTexture, boolean flip)
    {
        checkGlError("onDrawFrame start");
        // The transform maps the quad's 0..1 texture coordinates onto the valid area of the
        // latched frame.
        surfaceTexture.getTransformMatrix(stMatrix);
        if (flip)
        {
            // Negating the y scale (element 5) and setting the y offset (element 13) to 1 minus
            // itself turns every sampled v into 1 minus v; from identity, v = 0 becomes 1 and v =
            // 1 becomes 0.
            stMatrix[5] = -stMatrix[5];
            stMatrix[13] = 1.0f - stMatrix[13];
        }

        // Clears to opaque black before the quad is drawn.
        glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        glClear(GL_COLOR_BUFFER_BIT);

        glUseProgram(program);
        checkGlError("glUseProgram");

        glActiveTexture(GL_TEXTURE0);
        // Frames of a SurfaceTexture can only be sampled through the external OES target, matching
        // the samplerExternalOES in the fragment shader.
        glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

        ((Buffer) vertices).position(0);
        // Stride is 5 floats (20 bytes): position starts at float 0 and the texture coordinates at
        // float 3 of the same buffer.
        glVertexAttribPointer(positionHandle, 3, GL_FLOAT, false, 5 * 4, vertices);
        glEnableVertexAttribArray(positionHandle);
        ((Buffer) vertices).position(3);
        glVertexAttribPointer(textureHandle, 2, GL_FLOAT, false, 5 * 4, vertices);
        glEnableVertexAttribArray(textureHandle);
        checkGlError("glVertexAttribPointer");

        // With an identity MVP the quad's -1..1 coordinates are clip space and fill the viewport.
        Matrix.setIdentityM(mvpMatrix, 0);
        glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        glUniformMatrix4fv(stMatrixHandle, 1, false, stMatrix, 0);

        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");

        glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    /** Builds the program and the external texture the SurfaceTexture is made on. */
    public void setup()
    {
        final String vertexShader = "uniform mat4 uMVPMatrix;\n"
                + "uniform mat4 uSTMatrix;\n"
                + "attribute vec4 aPosition;\n"
                + "attribute vec4 aTextureCoord;\n"
                + "varying vec2 vTextureCoord;\n"
                + "void main() {\n"
                + "    gl_Position = uMVPMatrix * aPosition;\n"
                + "    vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
                + "}\n";
        final String fragmentShader = "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "varying vec2 vTextureCoord;\n"
                + "uniform samplerExternalOES sTexture;\n"
                + "void main() {\n"
                + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                + "}\n";

        // The fragment shader needs the GL_OES_EGL_image_external extension to sample the external
        // texture.
        program = createProgram(vertexShader, fragmentShader);

        // glGetAttribLocation and glGetUniformLocation give -1 for a name the linked program
        // lacks; each result goes to TextureRenderer.checkLocation.
        positionHandle = glGetAttribLocation(program, "aPosition");
        TextureRenderer.checkLocation(positionHandle, "aPosition");
        textureHandle = glGetAttribLocation(program, "aTextureCoord");
        TextureRenderer.checkLocation(textureHandle, "aTextureCoord");
        mvpMatrixHandle = glGetUniformLocation(program, "uMVPMatrix");
        TextureRenderer.checkLocation(mvpMatrixHandle, "uMVPMatrix");
        stMatrixHandle = glGetUniformLocation(program, "uSTMatrix");
        TextureRenderer.checkLocation(stMatrixHandle, "uSTMatrix");

        int[] textures = new int[1];
        glGenTextures(1, textures, 0);
        textureId = textures[0];
        glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        checkGlError("glBindTexture textureId");
        // External textures take no mipmaps, so the min filter is nearest or linear and wrapping
        // is clamped to the edge.
        glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameter");
    }

    /** Compiles both shaders and links them into a program; throws if a step fails. */
    public static int createProgram(String vertexShader, String fragmentShader)
    {
        // A compile failure throws from loadShader before linking starts.
        int program = glCreateProgram();
        glAttachShader(program, loadShader(GL_VERTEX_SHADER, vertexShader));
        glAttachShader(program, loadShader(GL_FRAGMENT_SHADER, fragmentShader));
        glLinkProgram(program);
        int[] linkStatus = new int[1];
        glGetProgramiv(program, GL_LINK_STATUS, linkStatus, 0);
        // The exception message carries the program's link log.
        if (linkStatus[0] != GL_TRUE)
        {
            throw new RuntimeException("failed creating program: " + glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int loadShader(int type, String source)
    {
        int shader = glCreateShader(type);
        glShaderSource(shader, source);
        glCompileShader(shader);
        int[] compiled = new int[1];
        glGetShaderiv(shader, GL_COMPILE_STATUS, compiled, 0);
        // Status 0 means the compile failed; the message gives the shader type number and its info
        // log.
        if (compiled[0] == 0)
        {
            throw new RuntimeException("could not compile shader " + type + ": " + glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
