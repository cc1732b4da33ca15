package app.dashboard;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.gl.MapMarker;
import app.gl.TextureRenderer;

import static android.opengl.GLES20.*;

/**
 * Draws one bitmap into a rectangle of the frame (0..1 on both axes, y down), turned clockwise by
 * a number of degrees about the rectangle's centre, e.g. a dial needle. The space is ratio wide
 * and 1 high, as in TextureRenderer, so turning keeps the bitmap's shape. Must be made and drawn
 * on the thread with the current GL context.
 */
public class GlTextureRenderer {

	private final int program;
	private final int textureId;
	private final int positionHandle;
	private final int textureHandle;
	private final int mvpMatrixHandle;
	private final FloatBuffer vertices;
	private final float[] projection = new float[16];
	private final float[] model = new float[16];
	private final float[] mvp = new float[16];
	private final float centerX;
	private final float centerY;

	public GlTextureRenderer(Bitmap bitmap, float ratio, RectF rect) {
		// Centre and half sizes in the -ratio..ratio by -1..1 space.
		centerX = (rect.left + rect.right) * ratio - ratio;
		centerY = 1 - (rect.top + rect.bottom);
		float halfW = (rect.right - rect.left) * ratio;
		float halfH = rect.bottom - rect.top;
		float[] quad = {
				-halfW, halfH, 0, 0, 0,
				halfW, halfH, 0, 1, 0,
				-halfW, -halfH, 0, 0, 1,
				halfW, -halfH, 0, 1, 1,
		};
		vertices = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		((Buffer) vertices.put(quad)).position(0);
		Matrix.orthoM(projection, 0, -ratio, ratio, -1, 1, -1, 1);

		String vertexShader = "uniform mat4 uMVPMatrix;\n"
				+ "attribute vec4 aPosition;\n"
				+ "attribute vec4 aTextureCoord;\n"
				+ "varying vec2 vTextureCoord;\n"
				+ "void main() {\n"
				+ "    gl_Position = uMVPMatrix * aPosition;\n"
				+ "    vTextureCoord = aTextureCoord.xy;\n"
				+ "}\n";
		String fragmentShader = "precision mediump float;\n"
				+ "varying vec2 vTextureCoord;\n"
				+ "uniform sampler2D sTexture;\n"
				+ "void main() {\n"
				+ "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
				+ "}\n";
		program = MapMarker.createProgram(vertexShader, fragmentShader);
		positionHandle = glGetAttribLocation(program, "aPosition");
		TextureRenderer.checkLocation(positionHandle, "aPosition");
		textureHandle = glGetAttribLocation(program, "aTextureCoord");
		TextureRenderer.checkLocation(textureHandle, "aTextureCoord");
		mvpMatrixHandle = glGetUniformLocation(program, "uMVPMatrix");
		TextureRenderer.checkLocation(mvpMatrixHandle, "uMVPMatrix");

		int[] textures = new int[1];
		glGenTextures(1, textures, 0);
		textureId = textures[0];
		glBindTexture(GL_TEXTURE_2D, textureId);
		glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
		glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
		TextureRenderer.checkGlError("texImage2D");
		glBindTexture(GL_TEXTURE_2D, 0);
	}

	/** Draws the bitmap turned clockwise by degrees, blended over what is there. */
	public void draw(float degrees) {
		Matrix.setIdentityM(model, 0);
		Matrix.translateM(model, 0, centerX, centerY, 0);
		Matrix.rotateM(model, 0, -degrees, 0, 0, 1);
		Matrix.multiplyMM(mvp, 0, projection, 0, model, 0);

		glUseProgram(program);
		glEnable(GL_BLEND);
		glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA);
		glActiveTexture(GL_TEXTURE0);
		glBindTexture(GL_TEXTURE_2D, textureId);

		((Buffer) vertices).position(0);
		glVertexAttribPointer(positionHandle, 3, GL_FLOAT, false, 5 * 4, vertices);
		glEnableVertexAttribArray(positionHandle);
		((Buffer) vertices).position(3);
		glVertexAttribPointer(textureHandle, 2, GL_FLOAT, false, 5 * 4, vertices);
		glEnableVertexAttribArray(textureHandle);
		glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvp, 0);

		glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
		TextureRenderer.checkGlError("glDrawArrays");
		glBindTexture(GL_TEXTURE_2D, 0);
	}
}
