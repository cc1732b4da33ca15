/*
 * Gear gauge. It draws a bar of eight solid color bands from red at the bottom to blue-green at
 * the top, labelled 1 to 8. Each sample gets the color of the band for the gear number held in the
 * low byte of its dataFlags. The constructor builds both the band gradient and the label baselines
 * from the same 31-unit division of the bar, so changing one means changing the other to match.
 */
package app.gauge2;

import app.analysis.TripRecorder;
import app.application.BaseApplication;
import app.overlay.DashPainter;
import app.overlay.ViewIds;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;

public class GearGauge extends Gauge {

    int level = -1;

    private int defaultColor = 0xff404040;

    private int colorLevel1 = 0xffff0000;
    private int colorLevel2 = 0xffff9000;
    private int colorLevel3 = 0xffffc000;
    private int colorLevel4 = 0xffffff00;
    private int colorLevel5 = 0xff90ff00;
    private int colorLevel6 = 0xff40b030;
    private int colorLevel7 = 0xff309020;
    private int colorLevel8 = 0xff307090;

    private LinearGradient gradient;

    private int label1Y;
    private int label2Y;
    private int label3Y;
    private int label4Y;
    private int label5Y;
    private int label6Y;
    private int label7Y;
    private int label8Y;

    String title = BaseApplication.getAppContext().getString(ViewIds.gearGaugeTitle);

    public GearGauge() {
        int[] colors = { colorLevel1, colorLevel1, //
                colorLevel2, colorLevel2, //
                colorLevel3, colorLevel3, //
                colorLevel4, colorLevel4, //
                colorLevel5, colorLevel5, //
                colorLevel6, colorLevel6, //
                colorLevel7, colorLevel7, //
                colorLevel8, colorLevel8, //
        };
        // Each band spans three units, with a one-unit blend between bands: band k runs from 4k-4
        // to 4k-1 of 31, and band 8 runs from 28 to 31. Every color appears twice so that each
        // pair of stops holds one solid color.
        float n = 31f;
        float[] positions = { 0f, 3f / n, 4f / n, 7f / n, 8f / n, 11f / n, 12f / n, 15f / n, 16f / n, 19f / n, 20f / n, 23f / n, 24f / n, 27f / n, 28f / n, 1f };
        gradient = new LinearGradient(super.barLeft, super.barBottom, super.barLeft, super.barTop, colors, positions, Shader.TileMode.CLAMP);
        // label positions
        float h = barBottom - barTop;
        float p = h / n;
        // Label k sits 4k-3 units above barBottom, one unit inside band k. With a 310 px bar p is
        // 10, so label 1 is at barBottom-10 and label 8 at barBottom-290.
        label1Y = (int) (barBottom - (p * 1));
        label2Y = (int) (barBottom - (p * 5));
        label3Y = (int) (barBottom - (p * 9));
        label4Y = (int) (barBottom - (p * 13));
        label5Y = (int) (barBottom - (p * 17));
        label6Y = (int) (barBottom - (p * 21));
        label7Y = (int) (barBottom - (p * 25));
        label8Y = (int) (barBottom - (p * 29));
    }

    @Override
    public void update() {
    }

    @Override
    public void draw(Canvas c) {
        update();
        super.drawBar(c, gradient, title);
        c.drawText("1", labelX, label1Y, DashPainter.labelPaint);
        c.drawText("2", labelX, label2Y, DashPainter.labelPaint);
        c.drawText("3", labelX, label3Y, DashPainter.labelPaint);
        c.drawText("4", labelX, label4Y, DashPainter.labelPaint);
        c.drawText("5", labelX, label5Y, DashPainter.labelPaint);
        c.drawText("6", labelX, label6Y, DashPainter.labelPaint);
        c.drawText("7", labelX, label7Y, DashPainter.labelPaint);
        c.drawText("8", labelX, label8Y, DashPainter.labelPaint);

    }

    @Override
    public int colorFor(TripRecorder sample, int sampleIdx) {
        // Only the low byte counts, so flags 0x0103 give gear 3. A value of 0, or any value above
        // 8, falls through to the dark default color.
        switch ((sample.dataFlags[sampleIdx] & 0x000000FF)) {
        case 1:
            return colorLevel1;
        case 2:
            return colorLevel2;
        case 3:
            return colorLevel3;
        case 4:
            return colorLevel4;
        case 5:
            return colorLevel5;
        case 6:
            return colorLevel6;
        case 7:
            return colorLevel7;
        case 8:
            return colorLevel8;
        case 0:
        default:
            return defaultColor;
        }
    }

}
