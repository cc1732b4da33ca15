/*
 * Draws one bitmap as a textured rectangle with OpenGL ES 2.0. setup compiles the shaders and
 * looks up their handles. loadTexture creates the texture on its first call and afterwards
 * overwrites its pixels. draw binds the program, the texture and the interleaved vertex buffer,
 * then renders the quad as a triangle strip under an orthographic projection. setup must run
 * before draw, and all of these need a current GL context.
 */
package app.gl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

import static android.opengl.GLES20.*;

public class TextureRenderer
{
    /** Program handle. */
    private int program;
    /** Handle to the vertex shader's position attribute. */
    private int positionHandle;
    /** Handle to the vertex shader's texture coordinate attribute. */
    private int textureHandle;
    /** Handle to the model view projection matrix in the vertex shader. */
    private int mvpMatrixHandle;

    /** Vertex buffer. */
    private FloatBuffer vertexBuffer;
    /** Model view projection matrix. */
    private float[] mvpMatrix = new float[16];

    /** Our target texture ID in OpenGL. */
    private int textureId = -12345;

    /** Template of the quad: x, y, z, u, v per vertex. */
    private final float[] vertexData = {0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 1};

    /**
     * Chooses between allocating the texture with texImage2D and refilling it with texSubImage2D;
     * the first loadTexture call clears it.
     */
    boolean firstUpload = true;

    final int width;
    final int height;
    final float aspect;

    public TextureRenderer(int width, int height)
    {
        this.width  = width;
        this.height = height;
        // Sets the horizontal extent of both quad and projection: 640 by 480 gives 1.333, so x
        // runs from -1.333 to 1.333 while y stays in -1 to 1.
        this.aspect = (float)width / (float)height;

        // Put the quad into a vertex buffer.
        vertexBuffer = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) vertexBuffer.put(makeQuad(0, 0, 1, 1))).position(0);
    }

    public static void checkGlError(String op)
    {
        // glGetError returns and clears one pending error flag, so the reported error can come
        // from a call before the one op names.
        int error = glGetError();
        if (error != GL_NO_ERROR)
        {
            String msg = op + ": glError " + error;
            Log.e("test", msg);
            throw new RuntimeException(msg);
        }
    }

    public static void checkLocation(int location, String label)
    {

        // GL returns -1 for a name the linked program lacks, including one the compiler dropped as
        // unused.
        if (location < 0)
        {
            throw new RuntimeException("Unable to locate '" + label + "' in program");
        }

    }

    private static int createProgram(String vertexSource, String fragmentSource)
    {
        int vertexShader = loadShader(GL_VERTEX_SHADER, vertexSource);
        // Zero means compilation failed and was already logged; setup turns the returned zero into
        // an exception.
        if (vertexShader == 0)
        {
            return 0;
        }

        int pixelShader = loadShader(GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0)
        {
            return 0;
        }

        int program = glCreateProgram();
        if (program == 0)
        {
            Log.e("test", "Could not create program");
        }
        glAttachShader(program, vertexShader);
        checkGlError("glAttachShader");
        glAttachShader(program, pixelShader);
        checkGlError("glAttachShader");
        glLinkProgram(program);

        int[] linkStatus = new int[1];
        glGetProgramiv(program, GL_LINK_STATUS, linkStatus, 0);
        // On link failure the info log is written, the program is deleted and zero is returned, as
        // for shader failures.
        if (linkStatus[0] != GL_TRUE)
        {
            Log.e("test", "Could not link program: ");
            Log.e("test", glGetProgramInfoLog(program));
            glDeleteProgram(program);
            program = 0;
        }
        return program;
    }

    private static int loadShader(int shaderType, String source)
    {
        int shader = glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        glShaderSource(shader, source);
        glCompileShader(shader);
        int[] compiled = new int[1];
        glGetShaderiv(shader, GL_COMPILE_STATUS, compiled, 0);
        // A shader that fails to compile is deleted before zero is returned.
        if (compiled[0] == 0)
        {
            Log.e("test", "Could not compile shader " + shaderType + ":");
            Log.e("test", " " + glGetShaderInfoLog(shader));
            glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    private float[] makeQuad(float left, float top, float right, float bottom)
    {
        float[] quad = Arrays.copyOf(vertexData, vertexData.length);
        // Maps view fractions, 0 to 1 from the left and from the top, into the -aspect..aspect by
        // 1..-1 space of the projection; with aspect 2, makeQuad(0, 0, 1, 1) sets x to -2 and 2
        // and y to 1 and -1. Indices 0, 5, 10 and 15 hold the top-left, top-right, bottom-left and
        // bottom-right vertices, the order a triangle strip needs.
        quad[0] = quad[10] = left  * 2 * aspect - aspect;
        quad[5] = quad[15] = right * 2 * aspect - aspect;
        quad[1] = quad[6]  = 1 - top    * 2;
        quad[11] = quad[16] = 1 - bottom * 2;
        return quad;
    }

    /**
     * Draws the texture as a quad.
     */
    public void draw()
    {
        checkGlError("onDrawFrame start");

        // Select the program.
        glUseProgram(program);
        checkGlError("glUseProgram");

        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, textureId);

        // Load the vertex data.
        ((Buffer) vertexBuffer).position(0);
        // Each vertex is five floats, so the stride is 20 bytes; positions take the first three
        // floats.
        glVertexAttribPointer(positionHandle, 3, GL_FLOAT, false, 5 * 4, vertexBuffer);
        checkGlError("glVertexAttribPointer maPosition");

        glEnableVertexAttribArray(positionHandle);
        checkGlError("glEnableVertexAttribArray maPositionHandle");

        ((Buffer) vertexBuffer).position(3);
        // Moving the buffer to position 3 makes texture coordinates start at the fourth float of
        // each vertex.
        glVertexAttribPointer(textureHandle, 2, GL_FLOAT, false, 5 * 4, vertexBuffer);
        checkGlError("glVertexAttribPointer maTextureHandle");

        glEnableVertexAttribArray(textureHandle);
        checkGlError("glEnableVertexAttribArray maTextureHandle");

        // Set the ModelViewProjection matrix.
        Matrix.setIdentityM(mvpMatrix, 0);

        // Maps x from -aspect..aspect and y from -1..1 onto the full clip range, the same space
        // makeQuad fills.
        Matrix.orthoM(mvpMatrix, 0, -aspect, aspect, -1, 1, -1, 1);
        glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);

        // Draw!
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");

        glBindTexture(GL_TEXTURE_2D, 0);
    }

    public void loadTexture(Bitmap bitmap)
    {
        // Only the first call generates a texture name; later calls reuse textureId.
        if (firstUpload)
        {
            // Create our texture.
            int[] textures = new int[1];
            glGenTextures(1, textures, 0);
            textureId = textures[0];
        }
        glBindTexture(GL_TEXTURE_2D, textureId);
        checkGlError("glBindTexture mTextureID");

        // Set filtering
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameter");

        glEnable(GL_BLEND);
        // GL_ONE on the source treats bitmap colors as already multiplied by alpha.
        glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA);

        // Upload the texture.
        if (firstUpload)
        {
            firstUpload = false;
            GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
        }
        else
        {
            // Replaces pixels in place from offset 0,0, so the bitmap must fit the size given at
            // the first upload; otherwise GL records an error and checkGlError throws.
            GLUtils.texSubImage2D(GL_TEXTURE_2D, 0, 0, 0, bitmap);
        }
        checkGlError("texImage2D");
    }

    public void setup()
    {
        // Load and compile shaders.
        final String vertexShader = "uniform mat4 uMVPMatrix;\n"
                + "attribute vec4 aPosition;\n"
                + "attribute vec4 aTextureCoord;\n"
                + "varying vec2 vTextureCoord;\n"
                + "void main() {\n"
                + "    gl_Position = uMVPMatrix * aPosition;\n"
                + "    vTextureCoord = aTextureCoord.xy;\n"
                + "}\n";

        final String pixelShader = "precision mediump float;\n"
                + "varying vec2 vTextureCoord;\n"
                + "uniform highp sampler2D sTexture;\n"
                + "void main() {\n"
                + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                + "}\n";

        // Zero here covers any compile or link failure, whose details are already in the log.
        program = createProgram(vertexShader, pixelShader);
        if (program == 0)
        {
            throw new RuntimeException("failed creating program");
        }

        // Handles are looked up once and reused by every draw; any missing name aborts setup.
        positionHandle = glGetAttribLocation(program, "aPosition");
        checkLocation(positionHandle, "aPosition");

        textureHandle = glGetAttribLocation(program, "aTextureCoord");
        checkLocation(textureHandle, "aTextureCoord");

        mvpMatrixHandle = glGetUniformLocation(program, "uMVPMatrix");
        checkLocation(mvpMatrixHandle, "uMVPMatrix");
    }
}
