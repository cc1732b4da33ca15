/*
 * Holds the fifteen-entry scale tables that DialLabels turns into textures, and turns distances
 * into short symbols or captions. distanceSymbol is shared by both label paths: a known value
 * becomes a symbol string, and callers fall back to the plain digits when it returns null.
 */
package app.measure;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;

public abstract class ScaleLabels {
   /**
    * Only the first slot is drawn when this is passed to renderLabelBitmap, since every -1 slot is
    * skipped.
    */
   public static final int[] noLabels = new int[]{0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
   public static final int[] rpmTicks = new int[]{40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 160, 180, 200, 250};
   public static final int[] speedTicks = new int[]{10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150};
   public static final int[] distanceMarks = new int[]{100, 201, 300, 402, 500, 600, 700, 800, 900, 1000, 1200, 1400, 1600, 1800, 2000};
   public static final int[] distanceMarksAlt = new int[]{660, 1320, 2640, 5280, 200, 400, 600, 800, 1000, 1200, 1500, 2000, 2500, 3000, 4000};

   /**
    * Reads exactly fifteen entries, so a shorter array throws. Each text is centred at x 64 with
    * its baseline at 5 + 30i + 38(i + 1): 43 for slot 0, 111 for slot 1, then steps of 68 down to
    * 995 for slot 14.
    */
   public static Bitmap renderLabelBitmap(int[] labels) {
      // Create a 128x1024 bitmap buffer.
      Bitmap bmp = Bitmap.createBitmap(128, 1024, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bmp);

      Paint paint = new Paint();
      paint.setColor(Color.WHITE);
      paint.setTypeface(Typeface.SANS_SERIF);
      paint.setTextSize(45.0F);
      paint.setFakeBoldText(true);
      paint.setTextAlign(Align.CENTER);
      paint.setAntiAlias(true);

      // Dark grey background
      canvas.drawColor(-11447983);

      for(int i = 0; i < 15; ++i) {

         // -1 marks an empty slot
         if (labels[i] != -1) {

            String unit = distanceSymbol(labels[i]);
            if (unit == null) {
               unit = Integer.toString(labels[i]);
            }

            canvas.drawText(unit, 64, 5 + i * 30 + (i + 1) * 38, paint);
         }
      }

      return bmp;
   }

   /**
    * Rounds to whole metres first, so 402.3 counts as 402; only 201, 402, 804 or 805, and 1609 get
    * a caption, and anything else gives null.
    */
   public static String distanceText(float meters) {
      int rounded = Math.round(meters);
      String text;
      if(rounded == 201) {
         text = "\u215b mile";
      } else if(rounded == 402) {
         text = "\u00bc mile";
      } else if(rounded != 804 && rounded != 805) {
         if(rounded == 1609) {
            text = "1 mile";
         } else {
            text = null;
         }
      } else {
         text = "\u00bd mile";
      }

      return text;
   }

   public static String distanceSymbol(int distance) {
      String unit;

      // Values from distanceMarks and distanceMarksAlt meet here in pairs: 201 and 660 give the
      // same symbol, as do 402 and 1320.
      switch (distance) {
         case 201:
         case 660: {
            unit = "\u215b";
            break;
         }

         case 402:
         case 1320: {
            unit = "\u00bc";
            break;
         }

         case 1609:
         case 5280: {
            unit = "1";
            break;
         }

         case 805:
         case 2640:
         case 804: {
            unit = "\u00bd";
            break;
         }

         default:
            unit = null;
      }

      return unit;
   }
}
