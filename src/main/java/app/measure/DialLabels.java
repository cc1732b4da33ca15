/*
 * Builds one text-texture atlas that holds every dial caption and scale number, then draws single
 * entries from it at fixed spots given as fractions of the view size. The constructor sizes two
 * paints from the height and fills the atlas through loadTextures. The label and scale arrays keep
 * the ids that addText returns, and each draw method only picks an id and a position. Drawing must
 * sit between draw(), which starts an atlas pass with the view size, and release(), which ends it,
 * all on the GL10 passed in at construction.
 */
package app.measure;

import android.graphics.Paint;

import app.application.BaseApplication;
import app.ui.Typography;
import gl.text.TextAtlas;

import javax.microedition.khronos.opengles.GL10;

public class DialLabels {
   /**
    * Large captions use 15% of the view height and small ones 7%, so a 600-pixel-high view gets
    * 90- and 42-pixel text.
    */
   private float textSizeLarge;
   private float textSizeSmall;
   private int width;
   private int height;
   private GL10 gl;
   private TextAtlas textures;
   /**
    * Ids of the nine fixed captions, in the order loadTextures adds them; slot 9 is never filled.
    */
   private int[] labelIds = new int[10];
   /**
    * Sixteen ids each: slot 0 holds "0" and slots 1 to 15 hold the matching entries of a
    * ScaleLabels table.
    */
   private int[] valueLabelsOn = new int[16];
   private int[] valueLabelsOff = new int[16];
   private int[] tickLabelsOn = new int[16];
   private int[] tickLabelsOff = new int[16];
   private Paint paintLarge;
   private Paint paintSmall;
   private int[] rgbColor = new int[3];

   public DialLabels(int height, int width, GL10 gl) {
      rgbColor[0] = 255;
      rgbColor[1] = 255;
      rgbColor[2] = 255;
      this.width = width;
      this.height = height;
      this.gl = gl;
      textSizeLarge = 0.15F * (float)height;
      textSizeSmall = 0.07F * (float)height;
      // Runs after height is stored, because loadTextures reads the two text sizes derived from
      // it.
      loadTextures(gl);
   }

   public void draw() {
      textures.beginDraw(gl, width, height);
   }

   public void drawSpeedLabel(boolean on) {
      if(on) {
         textures.drawGlyph(gl, 0.5F * (float)width, 0.3F * (float)height, labelIds[4]);
      } else {
         textures.drawGlyph(gl, 0.5F * (float)width, 0.3F * (float)height, labelIds[5]);
      }
   }

   public void drawValueLabel(int index, boolean on, boolean leftSide) {
      float x;
      if(leftSide) {
         x = 0.38F;
      } else {
         x = 0.615F;
      }

      if(on) {
         // The array is read back to front: index 0 picks slot 15, the last scale entry, and index
         // 15 picks slot 0, the "0" text, so index must be 0 to 15.
         textures.drawGlyph(gl, x * (float)width, 0.165F * (float)height, tickLabelsOn[15 - index]);
      } else {
         textures.drawGlyph(gl, x * (float)width, 0.165F * (float)height, tickLabelsOff[15 - index]);
      }
   }

   public void drawTickLabel(int index, boolean on, boolean leftSide) {
      float x;
      if(leftSide) {
         x = 0.62F;
      } else {
         x = 0.865F;
      }

      if(on) {
         textures.drawGlyph(gl, x * (float)width, 0.165F * (float)height, tickLabelsOn[15 - index]);
      } else {
         textures.drawGlyph(gl, x * (float)width, 0.165F * (float)height, tickLabelsOff[15 - index]);
      }
   }

   /**
    * Same positions as drawTickLabel, but the ids come from the two distance-mark arrays instead
    * of the tick arrays.
    */
   public void drawTickLabelAlt(int index, boolean on, boolean leftSide) {
      float x;
      if(leftSide) {
         x = 0.62F;
      } else {
         x = 0.865F;
      }

      if(on) {
         textures.drawGlyph(gl, x * (float)width, 0.165F * (float)height, valueLabelsOn[15 - index]);
      } else {
         textures.drawGlyph(gl, x * (float)width, 0.165F * (float)height, valueLabelsOff[15 - index]);
      }
   }

   public void drawDistanceLabel(boolean on) {
      if(on) {
         textures.drawGlyph(gl, 0.42F * (float)width, 0.49F * (float)height, labelIds[2]);
      } else {
         textures.drawGlyph(gl, 0.42F * (float)width, 0.49F * (float)height, labelIds[3]);
      }
   }

   public void drawLapLabel(boolean on) {
      if(on) {
         textures.drawGlyph(gl, 0.42F * (float)width, 0.49F * (float)height, labelIds[4]);
      } else {
         textures.drawGlyph(gl, 0.42F * (float)width, 0.49F * (float)height, labelIds[5]);
      }
   }

   public void drawMileLabel() {
      textures.drawGlyph(gl, 0.42F * (float)width, 0.49F * (float)height, labelIds[7]);
   }

   public void drawHalfMileLabel() {
      textures.drawGlyph(gl, 0.5F * (float)width, 0.3F * (float)height, labelIds[8]);
   }

   public void drawTopLabel(boolean on) {
      if(on) {
         textures.drawGlyph(gl, 0.5F * (float)width, 0.3F * (float)height, labelIds[2]);
      } else {
         textures.drawGlyph(gl, 0.5F * (float)width, 0.3F * (float)height, labelIds[3]);
      }
   }

   public void drawStartLabel() {
      textures.drawGlyph(gl, 0.74F * (float)width, 0.48F * (float)height, labelIds[6]);
   }

   public void drawMinusLabel() {
      textures.drawGlyph(gl, 0.2F * (float)width, 0.5F * (float)height, labelIds[1]);
   }

   public void release() {
      textures.endDraw(gl);
   }

   /**
    * The atlas object and its GL texture are made only on the first call; later calls keep them
    * and call allocate again before re-adding every text. All addText calls must come before
    * uploadTexture at the end, and the ids stored here are the only ones the draw methods use.
    */
   public void loadTextures(GL10 gl) {
      paintLarge = new Paint();
      paintLarge.setTextSize(textSizeLarge);
      paintLarge.setAntiAlias(true);
      paintLarge.setARGB(255, 255, 255, 255);
      paintLarge.setTypeface(Typography.getDefaultTypeface());
      paintSmall = new Paint();
      paintSmall.setTextSize(textSizeSmall);
      paintSmall.setAntiAlias(true);
      paintSmall.setARGB(255, 255, 255, 255);
      paintSmall.setTypeface(Typography.getDefaultTypeface());
      if(textures == null) {
         textures = new TextAtlas(true, 1024, 1024);
         textures.createTexture(gl);
      }

      textures.allocate(gl);
      labelIds[0] = textures.addText(gl, ".", paintLarge);
      labelIds[1] = textures.addText(gl, "-", paintLarge);
      // These captions come from app string resources, so their text follows the device language;
      // the dot, minus, START and mile texts are fixed.
      labelIds[2] = textures.addText(gl, BaseApplication.getAppContext().getString(DialStrings.distanceLabelOn), paintSmall);
      labelIds[3] = textures.addText(gl, BaseApplication.getAppContext().getString(DialStrings.distanceLabelOff), paintSmall);
      labelIds[4] = textures.addText(gl, BaseApplication.getAppContext().getString(DialStrings.speedLabelOn), paintSmall);
      labelIds[5] = textures.addText(gl, BaseApplication.getAppContext().getString(DialStrings.speedLabelOff), paintSmall);
      labelIds[6] = textures.addText(gl, "START", paintLarge);
      labelIds[7] = textures.addText(gl, "mile", paintSmall);
      labelIds[8] = textures.addText(gl, BaseApplication.getAppContext().getString(DialStrings.halfMileLabel), paintSmall);
      valueLabelsOn[0] = textures.addText(gl, "0", paintSmall);
      valueLabelsOff[0] = textures.addText(gl, "0", paintSmall);
      tickLabelsOn[0] = textures.addText(gl, "0", paintSmall);
      tickLabelsOff[0] = textures.addText(gl, "0", paintSmall);

      // Fifteen rounds fill slots 1 to 15 of all four arrays from the fifteen-entry ScaleLabels
      // tables, leaving slot 0 as "0".
      for(int i = 0; i < 15; ++i) {
         // Distances that distanceSymbol knows become a short symbol, e.g. 201 in distanceMarks or
         // 660 in distanceMarksAlt; any other value, such as 100, is written as its digits.
         String mark = ScaleLabels.distanceSymbol(ScaleLabels.distanceMarks[i]);
         if(mark == null) {
            mark = Integer.toString(ScaleLabels.distanceMarks[i]);
         }

         valueLabelsOn[1 + i] = textures.addText(gl, mark, paintSmall);
         String markAlt = ScaleLabels.distanceSymbol(ScaleLabels.distanceMarksAlt[i]);
         if(markAlt == null) {
            markAlt = Integer.toString(ScaleLabels.distanceMarksAlt[i]);
         }

         valueLabelsOff[1 + i] = textures.addText(gl, markAlt, paintSmall);
         tickLabelsOn[1 + i] = textures.addText(gl, Integer.toString(ScaleLabels.rpmTicks[i]), paintSmall);
         tickLabelsOff[1 + i] = textures.addText(gl, Integer.toString(ScaleLabels.speedTicks[i]), paintSmall);
      }

      textures.uploadTexture(gl);
   }
}
