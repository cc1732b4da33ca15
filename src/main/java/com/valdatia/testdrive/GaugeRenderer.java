/*
 * Draws a test-drive measurement display with OpenGL ES 1.x: two spinning textured drums with
 * frames, an arc of seven segments, a connection status image, and text drawn through DialLabels.
 * onSurfaceCreated fetches the MeasurementState singleton and sets global GL state.
 * onSurfaceChanged then builds every mesh in pixel units from the surface size and sets an
 * orthographic projection. onDrawFrame combines these meshes each frame according to the
 * controller's state and test mode. Values such as drum angles, lamp flags, the highlight index
 * and the shown numbers arrive through the setters, and setContext must run before the surface is
 * sized, because mesh setup loads bitmaps through that context.
 */
package com.valdatia.testdrive;

import app.application.BaseApplication;
import app.measure.DialLabels;
import measure.GaugeResources;
import app.measure.ScaleLabels;
import gl.text.MeshBuffer;
import controller.TrackController;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static android.opengl.GLES10.*;

public class GaugeRenderer implements GLSurfaceView.Renderer{

	/**
	 * Built in onSurfaceChanged. needleMesh is a textured drum around the x axis, and lampOneMesh
	 * is a rounded frame outline drawn around each drum.
	 */
	private MeshBuffer lampOneMesh, needleMesh, dialBackgroundMesh, dialRimMesh, shadowMesh, outerRingMesh, tickLinesMesh, tickRingMesh;
	private MeshBuffer centerHubMesh;
	private MeshBuffer connectedLabelMesh, disconnectedLabelMesh;

	private TrackController controller;
	private Context context;

	/**
	 * Surface size in pixels, set in onSurfaceChanged; draw positions are fractions of these, e.g.
	 * the left drum sits at 0.10 of the width, 128 px on a 1280 px surface.
	 */
	private int viewWidth, viewHeight;
	/**
	 * Equals 0.38 of the surface height; onSurfaceChanged also sets the orthographic depth range
	 * to twice this value each way.
	 */
	private float gaugeRadius;
	private float lastSpeedAngle;
	/**
	 * lampOneOn tints the left drum's frame orange and lampTwoOn the right one's; setAllLamps
	 * switches all three flags together.
	 */
	private boolean lampOneOn = false, lampTwoOn = false, lampThreeOn = false;
	/**
	 * primaryValue goes to drawValueLabel each frame; secondaryValue goes to drawTickLabel or
	 * drawTickLabelAlt depending on the controller's count.
	 */
	private int primaryValue, secondaryValue;
	/**
	 * Segments whose index is below this are filled and the one equal to it is outlined in white;
	 * -1 fills none and 14 fills all seven (indices 0 to 12).
	 */
	private int highlightIndex;
	/**
	 * Drum rotation angles in degrees about the x axis. The setters normalise to [0, 360), but
	 * these start at -9, so the drums show a -9 degree turn until a setter runs.
	 */
	private float rpmAngle = -9, speedAngle = -9;
	private int reservedX = 0;
	private int reservedY = 0;
	/**
	 * Recomputed every frame: true in the measuring-related states and in FINISHED; it chooses
	 * which labels are drawn and is handed to the value labels.
	 */
	boolean finishedFlag = false;
	private DialLabels gaugeDrawer;

	// Helper for circular calculations
	private float[] getArcSection(float radius, float step){
		return new float[]{
				(float)(radius * Math.sin(Math.toRadians(step))),
				(float)(radius * Math.cos(Math.toRadians(step)))
		};
	}

	/**
	 * Bin k holds angles within 12 degrees of 15 + 24k, e.g. 279 gives 264/24 = 11 and 327 gives
	 * 13. With angles kept in [0, 360) the result is -1 to 14; the initial -9 gives -1. Only the
	 * quarter-mile label choice uses it.
	 */
	private int dialValue(){
		// Section index from rpmAngle in 24 degree steps, offset by 15 degrees
		int stage = Math.round((rpmAngle - 15f) / 24f);
		return stage;
	}

	/**
	 * Draws one arc segment according to highlightIndex: below it, the filled strip plus a white
	 * outline; equal, only the white outline; above, the plain outline. With highlightIndex 7,
	 * segments 0, 2, 4 and 6 are filled and 8, 10 and 12 are plain.
	 */
	private void renderTickVisual(int index){
		if(highlightIndex > index){
			tickLinesMesh.draw(MeshBuffer.PrimitiveType.TriangleStrip);
			tickRingMesh.draw(MeshBuffer.PrimitiveType.LineLoop);
		}else if(highlightIndex == index){
			tickRingMesh.draw(MeshBuffer.PrimitiveType.LineLoop);
		}else{
			outerRingMesh.draw(MeshBuffer.PrimitiveType.LineLoop);
		}
	}

	/**
	 * Adds offset and wraps to [0, 360) as long as speedAngle + 360 + offset is not negative;
	 * Java's % keeps the sign, so a larger negative sum stays negative. Example: 350 + 20 gives
	 * 730 % 360 = 10.
	 */
	public void offsetSpeedAngle(float offset){
		speedAngle = (speedAngle + 360 + offset) % 360;
	}

	/**
	 * Same wrap as offsetSpeedAngle, applied to the right drum's angle.
	 */
	public void offsetRpmAngle(float offset){
		rpmAngle = (rpmAngle + 360 + offset) % 360;
	}

	/**
	 * Replaces the vertex colours of the dial background and rim: true gives a green scheme and
	 * false the blue one that onSurfaceChanged builds with. Each vertex takes four floats (RGBA):
	 * 362 × 4 = 1448 for the background, whose first (centre) vertex gets a brighter colour, and
	 * 361 × 4 = 1444 for the rim. A mesh not yet built is simply skipped.
	 */
	public void updateColors(boolean mode){
		int colorStart = 0, section = 4, verts = 361;
		float[] colors;

		if(mode){
			colors = new float[verts * section + 1 * section];
			colors[colorStart++] = 0.00f;
			colors[colorStart++] = 0.40f;
			colors[colorStart++] = 0.00f;
			colors[colorStart++] = 1.00f;
			// Each pass writes one whole RGBA group, and the loop stops once fewer than four slots
			// remain; since the lengths divide by four, this fills the array exactly.
			while(colorStart < colors.length - 3){
				colors[colorStart++] = 0.00f;
				colors[colorStart++] = 0.20f;
				colors[colorStart++] = 0.00f;
				colors[colorStart++] = 1.00f;
			}
			if(dialBackgroundMesh != null) dialBackgroundMesh.setColors(colors);

			colors = new float[verts * section - section + 1 * section];
			colorStart = 0;
			while(colorStart < colors.length - 3){
				colors[colorStart++] = 0.00f;
				colors[colorStart++] = 0.20f;
				colors[colorStart++] = 0.00f;
				colors[colorStart++] = 1.00f;
			}
			if(dialRimMesh != null) dialRimMesh.setColors(colors);
		}else{
			colors = new float[verts * section + 1 * section];
			colors[colorStart++] = 0.00f;
			colors[colorStart++] = 0.36f;
			colors[colorStart++] = 0.49f;
			colors[colorStart++] = 1.00f;
			while(colorStart < colors.length - 3){
				colors[colorStart++] = 0.00f;
				colors[colorStart++] = 0.25f;
				colors[colorStart++] = 0.35f;
				colors[colorStart++] = 1.00f;
			}
			if(dialBackgroundMesh != null) dialBackgroundMesh.setColors(colors);

			colors = new float[verts * section - section + 1 * section];
			colorStart = 0;
			while(colorStart < colors.length - 3){
				colors[colorStart++] = 0.00f;
				colors[colorStart++] = 0.25f;
				colors[colorStart++] = 0.35f;
				colors[colorStart++] = 1.00f;
			}
			if(dialRimMesh != null) dialRimMesh.setColors(colors);
		}
	}

	/**
	 * Builds a four-vertex textured square centred on the origin and loads the decoded bitmap into
	 * it. Only customHeight sizes it, halved with integer division: 489 gives corners at ±244, a
	 * 488 px square.
	 */
	public MeshBuffer instantiateLabelMesh(int customWidth, int customHeight, int resourceId){
		MeshBuffer mesh = new MeshBuffer(4, false, true, false, true, false, 4, 1);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;

		// context must already be set through setContext, since its resources supply the bitmap.
		Bitmap labelBitmap = decodeRaw(context.getResources(), resourceId, options);

		// Square label, edge length taken from customHeight
		mesh.setTexCoord(0f,1f);
		mesh.addVertex(-customHeight/2,-customHeight/2,0f);
		mesh.setTexCoord(1f,1f);
		mesh.addVertex(customHeight/2,-customHeight/2,0f);
		mesh.setTexCoord(1f,0f);
		mesh.addVertex(customHeight/2,customHeight/2,0f);
		mesh.setTexCoord(0f,0f);
		mesh.addVertex(-customHeight/2,customHeight/2,0f);
		MeshBuffer.TextureFilter minFilter = MeshBuffer.TextureFilter.Linear;
		MeshBuffer.TextureFilter magFilter = MeshBuffer.TextureFilter.Linear;
		MeshBuffer.TextureWrap wrapS = MeshBuffer.TextureWrap.ClampToEdge;
		MeshBuffer.TextureWrap wrapT = MeshBuffer.TextureWrap.ClampToEdge;
		mesh.loadTextureNoRecycle(labelBitmap, minFilter, magFilter, wrapS, wrapT);
		return mesh;
	}

	public float getViewHeight(){
		return viewHeight;
	}

	/**
	 * Returns the angle as last stored, -9 until a setter or offset method runs.
	 */
	public float getSpeedAngle(){
		return speedAngle;
	}

	public float getGaugeRadius(){
		return gaugeRadius;
	}

	public float getRpmAngle(){
		return rpmAngle;
	}

	public float getViewWidth(){
		return viewWidth;
	}

	public void setAllLamps(boolean allOn){
		lampOneOn = allOn;
		lampTwoOn = allOn;
		lampThreeOn = allOn;
	}

	public void setContext(Context renderContext){
		context = renderContext;
	}

	public void setPrimaryValue(int value){
		primaryValue = value;
	}

	/**
	 * Draws only while the static DD_MessungNEW.sShowHints flag is true; otherwise the frame is
	 * left untouched, without even a clear. NOT_CONNECTED, UPDATING and CANCEL form the idle
	 * group: only then are the drums, frames and hubs drawn and the disconnected image shown. Any
	 * other state shows the connected image and shifts the arc left by 0.24 of the width.
	 */
	@Override
	public void onDrawFrame(GL10 gl){
        if (DD_MessungNEW.sShowHints) {
            glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

            gl.glMatrixMode(GL_MODELVIEW);
            // Cleared before the state checks below set it again for this frame.
            finishedFlag = false;
            // Reset every frame so that translations applied outside push/pop blocks below do not
            // carry into the next frame.
            glLoadIdentity();

            MeasurementState.MeasureState currentState = controller.getState();
            // In the idle group the arc and status image are centred at 0.74 of the width; other
            // states subtract 0.24, giving 0.50 (640 px on a 1280 px surface).
            float anchorX = viewWidth * 0.74f;

            if (connectedLabelMesh != null) {
                if (currentState == MeasurementState.MeasureState.NOT_CONNECTED ||
                        currentState == MeasurementState.MeasureState.UPDATING ||
                        currentState == MeasurementState.MeasureState.CANCEL) {
                    glPushMatrix();
                    glTranslatef(anchorX, viewHeight * 0.48f, 0);
                    disconnectedLabelMesh.draw(MeshBuffer.PrimitiveType.TriangleFan);
                    glPopMatrix();
                } else {
                    glPushMatrix();
                    // Together with the next translate, this places the connected image at 0.50 of
                    // the width instead of 0.74.
                    glTranslatef(-viewWidth * 0.24f, 0, 0);
                    glTranslatef(anchorX, viewHeight * 0.48f, 0);
                    connectedLabelMesh.draw(MeshBuffer.PrimitiveType.TriangleFan);
                    glPopMatrix();
                }
            }
            if (currentState == MeasurementState.MeasureState.NOT_CONNECTED ||
                    currentState == MeasurementState.MeasureState.UPDATING ||
                    currentState == MeasurementState.MeasureState.CANCEL) {

                // --- 1. DRAW LEFT NEEDLE ---
                glPushMatrix();
                glTranslatef(viewWidth * 0.10f, viewHeight * 0.5f, 0);
                // The drum's vertices lie on a cylinder around the x axis, so rotating about x
                // scrolls its texture past the viewer in the orthographic view.
                glRotatef(speedAngle, 1, 0, 0);
                lastSpeedAngle = speedAngle;
                // Texture indices follow the load order in onSurfaceChanged: 0 noLabels, 1
                // rpmTicks, 2 speedTicks, 3 distanceMarks, 4 distanceMarksAlt. In ELASTIZITAET and
                // VERZOEGERUNG the left drum uses 1 or 2 by speed unit; in other modes it uses 0.
                int leftIndex = (controller.getSettings() == MeasurementState.TestMode.ELASTIZITAET ||
                        controller.getSettings() == MeasurementState.TestMode.VERZOEGERUNG)
                        ? (BaseApplication.getVehicleProfile().speedUnit.isMetric() ? 1 : 2) : 0;
                needleMesh.drawWithTexture(MeshBuffer.PrimitiveType.TriangleStrip, leftIndex);
                glPopMatrix();

                // Shadow (Left)
                glPushMatrix();
                glTranslatef(viewWidth * 0.10f, viewHeight * 0.5f, 0);
                // Culling is lifted around the shadow quad so it draws regardless of its winding
                // against the GL_CW front face and GL_FRONT culling set in onSurfaceCreated, then
                // restored for the other meshes.
                glDisable(GL_CULL_FACE);
                shadowMesh.draw(MeshBuffer.PrimitiveType.TriangleStrip);
                glEnable(GL_CULL_FACE);
                glPopMatrix();

                // --- 2. DRAW RIGHT NEEDLE ---
                glPushMatrix();
                glTranslatef(viewWidth * 0.30f, viewHeight * 0.5f, 0);
                glRotatef(rpmAngle, 1, 0, 0);
                // Right drum: QUARTERMILE uses 3 or 4 by distance unit, VERZOEGERUNG uses 0, and
                // every other mode uses 1 or 2 by speed unit.
                int rightIndex = (controller.getSettings() == MeasurementState.TestMode.QUARTERMILE)
                        ? (BaseApplication.getVehicleProfile().distanceUnit.isMetricUnit() ? 3 : 4)
                        : (controller.getSettings() == MeasurementState.TestMode.VERZOEGERUNG) ? 0
                        : (BaseApplication.getVehicleProfile().speedUnit.isMetric() ? 1 : 2);
                needleMesh.drawWithTexture(MeshBuffer.PrimitiveType.TriangleStrip, rightIndex);
                glPopMatrix();

                // Shadow (Right)
                glPushMatrix();
                glTranslatef(viewWidth * 0.30f, viewHeight * 0.5f, 0);
                glDisable(GL_CULL_FACE);
                shadowMesh.draw(MeshBuffer.PrimitiveType.TriangleStrip);
                glEnable(GL_CULL_FACE);
                glPopMatrix();

                // --- 3. DRAW INDICATORS ---
                glPushMatrix();
                glTranslatef(viewWidth * 0.30f, viewHeight * 0.5f, 0);
                // Orange while lampTwoOn, white otherwise; the left frame below follows lampOneOn
                // the same way.
                if (lampTwoOn) {
                    glColor4f(1f, 0.59f, 0.09f, 1f);
                } else {
                    glColor4f(1f, 1f, 1f, 1f);
                }
                lampOneMesh.drawWithTexture(MeshBuffer.PrimitiveType.LineLoop, 0);
                // Reset to white so the draws that follow are not tinted.
                glColor4f(1f, 1f, 1f, 1f);
                glPopMatrix();

                glPushMatrix();
                glTranslatef(viewWidth * 0.10f, viewHeight * 0.5f, 0);
                if (lampOneOn) {
                    glColor4f(1f, 0.59f, 0.09f, 1f);
                } else {
                    glColor4f(1f, 1f, 1f, 1f);
                }
                lampOneMesh.drawWithTexture(MeshBuffer.PrimitiveType.LineLoop, 0);
                glColor4f(1f, 1f, 1f, 1f);
                glPopMatrix();

                glPushMatrix();
                glTranslatef(viewWidth * 0.30f, viewHeight * 0.5f, 0);
                // A low-alpha white rectangle laid over the drum centre, relying on the alpha
                // blending enabled in onSurfaceCreated.
                centerHubMesh.draw(MeshBuffer.PrimitiveType.TriangleFan);
                glPopMatrix();

                glPushMatrix();
                glTranslatef(viewWidth * 0.10f, viewHeight * 0.5f, 0);
                centerHubMesh.draw(MeshBuffer.PrimitiveType.TriangleFan);
                glPopMatrix();
            }

            float h = viewHeight * 0.48f;
            float centerPos = viewWidth * 0.74f;
            if (currentState == MeasurementState.MeasureState.NOT_CONNECTED ||
                    currentState == MeasurementState.MeasureState.UPDATING ||
                    currentState == MeasurementState.MeasureState.CANCEL) {

            }
            else {
                // Applied to the modelview outside any push/pop, so every segment below is drawn
                // 0.24 of the width further left; the translate after the segments reverses it.
                glTranslatef(-viewWidth*0.24f,0,0);
            }

            glPushMatrix();
            glTranslatef(centerPos, h, 0);
            glPopMatrix();

            // --- Gauge Dashboard Ticks ---
            glPushMatrix();
            // Each segment covers 2 to 34 degrees in its own frame, and the seven are rotated in
            // 36-degree steps from -36 to 180, leaving 4-degree gaps. Index rises as angle falls:
            // index 0 spans 182 to 214 degrees (lower left) and index 12 spans -34 to -2 (lower
            // right), so filling sweeps clockwise over the top.
            glTranslatef(centerPos, h, 0);
            glRotatef(-36, 0, 0, 1);
            renderTickVisual(12);
            glPopMatrix();

            glPushMatrix();
            glTranslatef(centerPos, h, 0);
            renderTickVisual(10);
            glPopMatrix();

            glPushMatrix();
            glTranslatef(centerPos, h, 0);
            glRotatef(36, 0, 0, 1);
            renderTickVisual(8);
            glPopMatrix();

            glPushMatrix();
            glTranslatef(centerPos, h, 0);
            glRotatef(72, 0, 0, 1);
            renderTickVisual(6);
            glPopMatrix();

            glPushMatrix();
            glTranslatef(centerPos, h, 0);
            glRotatef(108, 0, 0, 1);
            renderTickVisual(4);
            glPopMatrix();

            glPushMatrix();
            glTranslatef(centerPos, h, 0);
            glRotatef(144, 0, 0, 1);
            renderTickVisual(2);
            glPopMatrix();

            glPushMatrix();
            glTranslatef(centerPos, h, 0);
            glRotatef(180, 0, 0, 1);
            renderTickVisual(0);
            glPopMatrix();

            // Reset position after ticks
            if (currentState == MeasurementState.MeasureState.NOT_CONNECTED ||
                    currentState == MeasurementState.MeasureState.UPDATING ||
                    currentState == MeasurementState.MeasureState.CANCEL) {
            }
            else {
                // Cancels the leftward shift so the label positions below use the same origin in
                // every state.
                glTranslatef(viewWidth*0.24f,0,0);
            }

            // --- 8. DRAW UI GRAPHICS & TEXT ---
            glPushMatrix();
            // Measuring-related states place the labels at (0.56w, 0.22h), with QUARTERMILE nudged
            // 0.01w left; FINISHED uses 0.55w for VERZOEGERUNG and 0.525w otherwise; any other
            // state uses (0.48w, 0.43h). The first two groups set finishedFlag.
            if (currentState == MeasurementState.MeasureState.START_REQUESTED ||
                    currentState == MeasurementState.MeasureState.START_PENDING ||
                    currentState == MeasurementState.MeasureState.START_ENABLED ||
                    currentState == MeasurementState.MeasureState.MEASURING_STARTED ||
                    currentState == MeasurementState.MeasureState.MEASURING ||
                    currentState == MeasurementState.MeasureState.MEASURING_END ||
                    currentState == MeasurementState.MeasureState.CALCULATING) {

                finishedFlag = true;
                glTranslatef(viewWidth * 0.56f, viewHeight * 0.22f, 0);
                if (controller.getSettings() == MeasurementState.TestMode.QUARTERMILE) {
                    glTranslatef(-viewWidth * 0.01f, 0, 0);
                }
            } else if (currentState == MeasurementState.MeasureState.FINISHED) {
                finishedFlag = true;
                if (controller.getSettings() == MeasurementState.TestMode.VERZOEGERUNG) {
                    glTranslatef(viewWidth * 0.55f, viewHeight * 0.22f, 0);
                } else {
                    glTranslatef(viewWidth * 0.525f, viewHeight * 0.22f, 0);
                }
            } else {
                glTranslatef(viewWidth * 0.48f, viewHeight * 0.43f, 0);
            }

            gaugeDrawer.draw();

            // Without finishedFlag, QUARTERMILE picks a label from the dialValue bin: with a
            // metric distance unit, bins 11 and 13 give the mile label; otherwise bins 11 to 14
            // do. For example, rpmAngle 279 gives bin 11 and the mile label in both cases. Other
            // modes draw the distance label.
            if (!finishedFlag) {
                if (controller.getSettings() == MeasurementState.TestMode.QUARTERMILE) {
                    int vIndex = dialValue();
                    if (BaseApplication.getVehicleProfile().distanceUnit.isMetricUnit()) {
                        if (vIndex == 13 || vIndex == 11) {
                            gaugeDrawer.drawMileLabel();
                        } else {
                            gaugeDrawer.drawLapLabel(BaseApplication.getVehicleProfile().distanceUnit.isMetricUnit());
                        }
                    } else {
                        if (vIndex == 11 || vIndex == 14 || vIndex == 13 || vIndex == 12) {
                            gaugeDrawer.drawMileLabel();
                        } else {
                            gaugeDrawer.drawLapLabel(BaseApplication.getVehicleProfile().distanceUnit.isMetricUnit());
                        }
                    }
                } else {
                    gaugeDrawer.drawDistanceLabel(BaseApplication.getVehicleProfile().speedUnit.isMetric());
                }
            } else {
                // With finishedFlag, FINISHED draws the speed label for VERZOEGERUNG and the
                // half-mile label otherwise; MEASURING draws the speed label for QUARTERMILE and
                // the top label otherwise; the remaining measuring states add nothing here.
                if (currentState == MeasurementState.MeasureState.FINISHED) {
                    if (controller.getSettings() == MeasurementState.TestMode.VERZOEGERUNG) {
                        gaugeDrawer.drawSpeedLabel(BaseApplication.getVehicleProfile().distanceUnit.isMetricUnit());
                    } else {
                        gaugeDrawer.drawHalfMileLabel();
                    }
                } else if (currentState == MeasurementState.MeasureState.MEASURING) {
                    if (controller.getSettings() == MeasurementState.TestMode.QUARTERMILE) {
                        gaugeDrawer.drawSpeedLabel(BaseApplication.getVehicleProfile().distanceUnit.isMetricUnit());
                    } else {
                        gaugeDrawer.drawTopLabel(BaseApplication.getVehicleProfile().speedUnit.isMetric());
                    }
                }
            }

            if (currentState == MeasurementState.MeasureState.NOT_CONNECTED ||
                    currentState == MeasurementState.MeasureState.UPDATING ||
                    currentState == MeasurementState.MeasureState.CANCEL) {
                gaugeDrawer.drawStartLabel();
                gaugeDrawer.drawMinusLabel();
            }

            gaugeDrawer.drawValueLabel(primaryValue, BaseApplication.getVehicleProfile().speedUnit.isMetric(), finishedFlag);

            // A count of 3 switches the secondary value to the alternative label, which uses the
            // distance unit; any other count uses the speed unit.
            if (controller.getCount() != 3) {
                gaugeDrawer.drawTickLabel(secondaryValue, BaseApplication.getVehicleProfile().speedUnit.isMetric(), finishedFlag);
            } else {
                gaugeDrawer.drawTickLabelAlt(secondaryValue, BaseApplication.getVehicleProfile().distanceUnit.isMetricUnit(), finishedFlag);
            }

            // Called once, after the last DialLabels draw of the frame.
            gaugeDrawer.release();
        }
	}

	/**
	 * Rebuilds all geometry for the new size and sets the projection; controller comes from
	 * onSurfaceCreated and context from setContext. For 1280×720: rInner -76.8, rOffset 74.8,
	 * outerRadius 273.6, hOffset 272.6, dial radius 244.8, ring radius 345.6 and image size 489.
	 */
	@Override
	public void onSurfaceChanged(GL10 glSurface, int width, int height){
		// DialLabels is recreated with the new size on every surface change.
		gaugeDrawer = new DialLabels(height, width, glSurface);
		Bitmap holder = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Paint holderPaint = new Paint();
		holderPaint.setColor(Color.RED);
		holderPaint.setTextSize(20);

		// A count of 4 starts with every segment filled, since 14 exceeds all indices 0 to 12; any
		// other count starts with none filled.
		if(controller.getCount() == 4){
			highlightIndex = 14;
		}else{
			highlightIndex = -1;
		}

		Canvas holderCanvas = new Canvas(holder);
		holderCanvas.drawCircle(50, 50, 30, holderPaint);

		viewWidth = width;
		viewHeight = height;

		// rOffset is the frame's inner half-width (0.06 of the width minus 2) and hOffset its
		// inner half-height (outerRadius minus 1); r is the zero used for the drum's end vertices.
		float r = 0, rInner = -(0.06f * width), rOffset = -(rInner + 2), outerRadius = 0.38f * height, hOffset = outerRadius - 1;

		// --- Lamp One Mesh ---
		lampOneMesh = new MeshBuffer(368, false);
		// Four quarter circles of radius 5, 91 points each, each followed by one straight-edge
		// point, give 368 vertices, matching the capacity. The loop goes from the top edge
		// leftward, down the left side, along the bottom and up the right, closing as a LineLoop.
		for(int i = 90; i <= 180; i++){
			float[] sec = getArcSection(5, i);
			lampOneMesh.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			lampOneMesh.addVertex(sec[1] - rOffset, sec[0] + hOffset, 0);
		}
		lampOneMesh.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		lampOneMesh.addVertex(-rOffset - 5, -hOffset, 0);
		for(int i = 180; i <= 270; i++){
			float[] sec = getArcSection(5, i);
			lampOneMesh.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			lampOneMesh.addVertex(sec[1] - rOffset, sec[0] - hOffset, 0);
		}
		lampOneMesh.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		lampOneMesh.addVertex(rOffset, -hOffset - 5, 0);
		for(int i = 270; i <= 360; i++){
			float[] sec = getArcSection(5, i);
			lampOneMesh.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			lampOneMesh.addVertex(sec[1] + rOffset, sec[0] - hOffset, 0);
		}
		lampOneMesh.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		lampOneMesh.addVertex(rOffset + 5, hOffset, 0);
		for(int i = 0; i <= 90; i++){
			float[] sec = getArcSection(5, i);
			lampOneMesh.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			lampOneMesh.addVertex(sec[1] + rOffset, sec[0] + hOffset, 0);
		}
		lampOneMesh.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		lampOneMesh.addVertex(-rOffset, hOffset + 5, 0);

		gaugeRadius = outerRadius;

		// --- Needle Mesh (363 vertices) ---
		needleMesh = new MeshBuffer(363, true, true, false, true, false, 363, 5);
		needleMesh.setColor(0.8f, 0.8f, 0.8f, 1.0f);
		needleMesh.setTexCoord(0f,1f);
		needleMesh.addVertex(rInner, r, outerRadius);
		float v = 1f;
		// Builds a TriangleStrip cylinder: each step flips rInner, so consecutive vertices
		// alternate between the drum's two ends (u 0 and 1) at y = outerRadius·sin t and z =
		// outerRadius·cos t, while v drops by 1/360 per degree so the texture wraps once around.
		// One lead vertex, 361 loop vertices and one closing vertex make 363. After 361 flips
		// rInner is positive, and the meshes below use that value.
		for(int t = 0; t <= 360; t++){
			rInner = -rInner;
			float[] arc = getArcSection(outerRadius, t);
			v -= 1f/360f;
			float u = 0;
			if(rInner<0) u = 0.0f;
			else u = 1.0f;

			needleMesh.setColor(0.8f, 0.8f, 0.8f, 1.0f);
			needleMesh.setTexCoord(u,v);
			needleMesh.addVertex(rInner, arc[0], arc[1]);
		}
		needleMesh.setColor(0.8f, 0.8f, 0.8f, 1.0f);
		needleMesh.setTexCoord(1f,0f);
		needleMesh.addVertex(-rInner, r, outerRadius);

		BitmapFactory.Options bmpOpt = new BitmapFactory.Options();
		bmpOpt.inPurgeable = true;
		bmpOpt.inInputShareable = true;

		Resources res = context.getResources();

		// Load Ring textures
		needleMesh.loadTexture(ScaleLabels.renderLabelBitmap(ScaleLabels.noLabels), MeshBuffer.TextureFilter.Linear, MeshBuffer.TextureFilter.Linear, MeshBuffer.TextureWrap.ClampToEdge, MeshBuffer.TextureWrap.ClampToEdge);
		needleMesh.loadTexture(ScaleLabels.renderLabelBitmap(ScaleLabels.rpmTicks), MeshBuffer.TextureFilter.Linear, MeshBuffer.TextureFilter.Linear, MeshBuffer.TextureWrap.ClampToEdge, MeshBuffer.TextureWrap.ClampToEdge);
		needleMesh.loadTexture(ScaleLabels.renderLabelBitmap(ScaleLabels.speedTicks), MeshBuffer.TextureFilter.Linear, MeshBuffer.TextureFilter.Linear, MeshBuffer.TextureWrap.ClampToEdge, MeshBuffer.TextureWrap.ClampToEdge);
		needleMesh.loadTexture(ScaleLabels.renderLabelBitmap(ScaleLabels.distanceMarks), MeshBuffer.TextureFilter.Linear, MeshBuffer.TextureFilter.Linear, MeshBuffer.TextureWrap.ClampToEdge, MeshBuffer.TextureWrap.ClampToEdge);
		needleMesh.loadTexture(ScaleLabels.renderLabelBitmap(ScaleLabels.distanceMarksAlt), MeshBuffer.TextureFilter.Linear, MeshBuffer.TextureFilter.Linear, MeshBuffer.TextureWrap.ClampToEdge, MeshBuffer.TextureWrap.ClampToEdge);

		// --- Dial Background Mesh (362 vertices) ---
		dialBackgroundMesh = new MeshBuffer(362, true);
		float dialRadius = 0.34f * height;
		dialBackgroundMesh.setColor(0.0f, 0.36f, 0.49f, 1.0f);
		// The fan's first vertex is its centre, coloured brighter than the 361 perimeter points;
		// 362 vertices in total, the layout updateColors expects.
		dialBackgroundMesh.addVertex(-rInner, r, 1);
		for(int t = 0; t <= 360; t++){
			float[] arc = getArcSection(dialRadius, t);
			dialBackgroundMesh.setColor(0.0f, 0.25f, 0.35f, 1.0f);
			dialBackgroundMesh.addVertex(arc[1], arc[0], 1);
		}

		// --- Dial Rim Mesh (361 vertices) ---
		dialRimMesh = new MeshBuffer(361, true);
		// 361 perimeter points at dial radius, 0.34 of the height, matching the rim colour array
		// size in updateColors.
		for(int t = 0; t <= 360; t++){
			float[] arc = getArcSection(dialRadius, t);
			dialRimMesh.setColor(0.0f, 0.25f, 0.35f, 1.0f);
			dialRimMesh.addVertex(arc[1], arc[0], 0);
		}

		// --- Gauge Outer Ring Path (LineLoop) ---
		outerRingMesh = new MeshBuffer(65, true);
		// 33 points on outerRadius from 2 to 34 degrees and 32 back on ringRadius from 34 to 3
		// give a 65-vertex outline of one segment between 0.38 and 0.48 of the height.
		for(int t = 2; t <= 34; t++){
			float[] arc = getArcSection(outerRadius, t);
			outerRingMesh.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			outerRingMesh.addVertex(arc[1], arc[0], 0);
		}
		float ringRadius = 0.48f * height;
		for(int t = 34; t > 2; t--){
			float[] arc = getArcSection(ringRadius, t);
			outerRingMesh.setColor(0.8f, 0.8f, 0.8f, 0.8f);
			outerRingMesh.addVertex(arc[1], arc[0], 0);
		}

		// --- Gauge Ticks Path (TriangleStrip) ---
		tickLinesMesh = new MeshBuffer(67, true);
		// Pairs each outer point with an inner point at the same angle, 33 pairs making 66
		// vertices that fill the segment as a strip; at 2 degrees the inner point is taken at 3,
		// where the outline's inner edge ends.
		for(int t = 2; t <= 34; t++){
			float[] arc = getArcSection(outerRadius, t);
			tickLinesMesh.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			tickLinesMesh.addVertex(arc[1], arc[0], 0);
			if(t != 2){
				float[] innerArc = getArcSection(ringRadius, t);
				tickLinesMesh.setColor(0.3f, 0.3f, 0.3f, 1.0f);
				tickLinesMesh.addVertex(innerArc[1], innerArc[0], 0);
			}else{
				float[] innerArc = getArcSection(ringRadius, 3);
				tickLinesMesh.setColor(0.3f, 0.3f, 0.3f, 1.0f);
				tickLinesMesh.addVertex(innerArc[1], innerArc[0], 0);
			}
		}

		// --- Dial Ring/Inner segment Tracing Path (LineLoop) ---
		tickRingMesh = new MeshBuffer(65, true);
		// Follows the same path as outerRingMesh but entirely in white; drawn for the segment at
		// the highlight index and around filled ones.
		for(int t = 2; t <= 34; t++){
			float[] arc = getArcSection(outerRadius, t);
			tickRingMesh.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			tickRingMesh.addVertex(arc[1], arc[0], 0);
		}
		for(int t = 34; t > 2; t--){
			float[] arc = getArcSection(ringRadius, t);
			tickRingMesh.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			tickRingMesh.addVertex(arc[1], arc[0], 0);
		}

		// --- Needle Shadow Mesh ---
		shadowMesh = new MeshBuffer(4, true, true, false, true, false, 4, 1);
		// A quad across the drum's width (±rInner) and full height (±outerRadius), textured with
		// the needleShadow bitmap and drawn over each drum.
		shadowMesh.setTexCoord(0f,1f);
		shadowMesh.setColor(0,0,0, 1);
		shadowMesh.addVertex(rInner, -outerRadius, 0);
		shadowMesh.setTexCoord(1f,1f);
		shadowMesh.setColor(0,0,0, 1);
		shadowMesh.addVertex(-rInner, -outerRadius, 0);
		shadowMesh.setTexCoord(0f,0f);
		shadowMesh.setColor(0,0,0, 1);
		shadowMesh.addVertex(rInner, outerRadius, 0);
		shadowMesh.setTexCoord(1f,0f);
		shadowMesh.setColor(0,0,0, 1);
		shadowMesh.addVertex(-rInner, outerRadius, 0);
		Bitmap shadowBitmap = decodeRaw(res, GaugeResources.needleShadow, bmpOpt);
		MeshBuffer.TextureFilter minFilter = MeshBuffer.TextureFilter.Linear;
		MeshBuffer.TextureFilter magFilter = MeshBuffer.TextureFilter.Linear;
		MeshBuffer.TextureWrap wrapS = MeshBuffer.TextureWrap.ClampToEdge;
		MeshBuffer.TextureWrap wrapT = MeshBuffer.TextureWrap.ClampToEdge;
		shadowMesh.loadTexture(shadowBitmap, minFilter, magFilter, wrapS, wrapT);

		// --- Center Hub Shadowing mesh ---
		centerHubMesh = new MeshBuffer(4, true);
		centerHubMesh.setColor(1f, 1f, 1f, 0.1f);
		// A rectangle 3 px wider than the frame's inner half-width on each side and ±0.07 of the
		// height tall, at alpha 0.1.
		centerHubMesh.addVertex(-rOffset-3, (float)(viewHeight*0.07), 0);
		centerHubMesh.setColor(1f, 1f, 1f, 0.1f);
		centerHubMesh.addVertex(-rOffset-3, (float)-(viewHeight*0.07), 0);
		centerHubMesh.setColor(1f, 1f, 1f, 0.1f);
		centerHubMesh.addVertex(rOffset+3, (float)-(viewHeight*0.07), 0);
		centerHubMesh.setColor(1f, 1f, 1f, 0.1f);
		centerHubMesh.addVertex(rOffset+3, (float)(viewHeight*0.07), 0);

		// Status images are squares twice the dial radius across, 0.68 of the height.
		int iconSize = (int)(dialRadius*2.0f);
		connectedLabelMesh = instantiateLabelMesh(width, iconSize, GaugeResources.connectedLabel);
		disconnectedLabelMesh = instantiateLabelMesh(width, iconSize, GaugeResources.disconnectedLabel);

		glViewport(0, 0, width, height);
		glMatrixMode(GL_PROJECTION);
		glLoadIdentity();

		// Maps x 0..width and y 0..height one-to-one onto pixels with y up; the ±2·gaugeRadius
		// depth range keeps the drum's z extent of ±outerRadius inside the clip volume.
		glOrthof(0, width, 0, height, -(2 * gaugeRadius), 2 * gaugeRadius);

		glMatrixMode(GL_MODELVIEW);

		// A surface rebuilt after a finished run gets the green scheme, and the track's highlight
		// is set to 14 (all segments), or to -1 for VERZOEGERUNG.
		if(controller.getState() == MeasurementState.MeasureState.FINISHED){
			updateColors(true);
			if(controller.getSettings() != MeasurementState.TestMode.VERZOEGERUNG) controller.getTrack().setHighlightIndex(14);
			else controller.getTrack().setHighlightIndex(-1);
		}
	}

	/**
	 * Runs before onSurfaceChanged: binds the MeasurementState singleton and registers this
	 * renderer with it, then sets GL state that lasts for the context's lifetime.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config){
		controller = MeasurementState.getInstance();
		controller.setRenderer(this);

		highlightIndex = -1;

		// Global GL configuration
		glEnable(GL_BLEND);
		// Standard alpha blending, which the 0.1-alpha hub rectangles and the textured images
		// depend on.
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		glHint(GL_LINE_SMOOTH_HINT, GL_NICEST);
		glEnable(GL_LINE_SMOOTH);
		glShadeModel(GL_SMOOTH);
		glClearColor(0, 0, 0, 1);
		// Clockwise faces count as front and front faces are culled, so only counter-clockwise
		// triangles show; onDrawFrame lifts culling around the shadow quads.
		glFrontFace(GL_CW);
		glCullFace(GL_FRONT);
		glEnable(GL_CULL_FACE);
	}

	public void setLampOneOn(boolean on){
		lampOneOn = on;
	}

	/**
	 * Normalises to [0, 360) for inputs of -360 and above, e.g. -9 becomes 351 and 370 becomes 10.
	 */
	public void setSpeedAngle(float speedAngle){
		this.speedAngle = (speedAngle+360f)%360;
	}

	/**
	 * Same normalisation as setSpeedAngle, for the right drum.
	 */
	public void setRpmAngle(float rpmAngle){
		this.rpmAngle = (rpmAngle+360f)%360;
	}

	public void setLampTwoOn(boolean on){
		lampTwoOn = on;
	}

	public void setSecondaryValue(int secondaryValue){
		this.secondaryValue = secondaryValue;
	}

	public void setHighlightIndex(int index){
		this.highlightIndex = index;
	}

	/**
	 * Has the same effect as setHighlightIndex.
	 */
	public void setGaugeValue(int index){
		setHighlightIndex(index);
	}

	public void setLampThreeOn(boolean on){
		lampThreeOn = on;
	}

	/** Decodes a raw resource and closes its stream. */
	static Bitmap decodeRaw(Resources res, int resourceId, BitmapFactory.Options options) {
		InputStream stream = res.openRawResource(resourceId);
		try {
			// BitmapFactory.decodeStream returns null when the data cannot be decoded.
			return BitmapFactory.decodeStream(stream, null, options);
		} finally {
			// A failed close is ignored, so it cannot replace the decoded result or an exception
			// thrown while decoding.
			try { stream.close(); } catch (IOException e) { }
		}
	}
}
