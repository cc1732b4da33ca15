/*
 * Shows a dashboard of several gauges on one canvas, fed from a TripRecorder at a point between
 * two samples. The constructor sizes every gauge to the panel and builds a running sum over the
 * recorder's altitudes, which update later passes to the time display as a distance. update blends
 * neighbouring samples into the gauges, and mode decides which recorder array feeds the active
 * segment bar. draw then paints the gauges in a fixed order. Touches go down, move, then up: a tap
 * on the active bar cycles mode, a tap on the climb bar swaps the ticker for the bar gauge, and
 * dragging out of either area cancels the press.
 */
package app.gauge;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.SensorManager;
import app.analysis.TripRecorder;
import app.car.CarObject;
import app.maxima.Maximum;
import app.prefs.PrefRegistry;

public final class DashboardPanel extends PanelBase {
    private final ThrustBar throttleBar;
    private final TickerView attitudeBar;
    private final BarGauge climbBar;
    private final MessageOverlay messageOverlay;
    private final TimeDisplay timeDisplay;
    private final SliderGauge gravityBar;
    /**
     * Picks the active segment bar and its source array in update: 0 is rpms into altitudeBar, 1
     * is modes into engineBar, 2 is gears into speedBar, 3 is torques into rateBar.
     */
    int mode = 0;
    /**
     * Set by onTouchDown and cleared by onTouchMove once the pointer leaves the pressed area;
     * onTouchUp clears both.
     */
    boolean activePressed = false;
    boolean sidePressed = false;
    /**
     * When true draw shows attitudeBar; when false it shows climbBar, and only then does update
     * feed climbBar.
     */
    boolean showPrimary = true;
    TripRecorder flightData;
    private SegmentBar activeBar;
    private final SegmentBar altitudeBar;
    private final SegmentBar speedBar;
    private final SegmentBar engineBar;
    private final SegmentBar.UnitSegmentBar rateBar;
    private float[] cumulative;

    public DashboardPanel(Context ctx, int width, int height, TripRecorder flight) {
        super();
        flightData = flight;
        gravityBar = new SliderGauge(width, height, ctx);
        // A false third argument makes ThrustBar draw nothing, so the GPS variant has no thrust
        // bar.
        throttleBar = new ThrustBar(width, height, flight.car.getVariant() != CarObject.Variant.GPS);

        attitudeBar = new TickerView(width, height);
        climbBar = new BarGauge(width, height);
        messageOverlay = new MessageOverlay(width, height);
        timeDisplay = new TimeDisplay(width, height, flight.car.getDisplayName());

        altitudeBar = new SegmentBar.IntegerSegmentBar(width, height, 8000);
        speedBar = new SegmentBar.GradedSegmentBar(width, height, flight.car.getKw());
        engineBar = new SegmentBar.FormattedSegmentBar(width, height, flight.car.getTorque());
        // rateBar's full scale is the tracked maxSpeed truncated to int; its fill is value divided
        // by this.
        rateBar = new SegmentBar.UnitSegmentBar(width, height, (int)flight.maximaTracker.maxSpeed);
        activeBar = altitudeBar;

        // Holds prefix sums: entry 0 stays 0 and entry i adds altitudes[i], so altitudes {7, 5, 3}
        // give {0, 5, 8}; altitudes[0] is never added.
        cumulative = new float[flight.getStatus()];
        for(int i=1; i<cumulative.length; i++)
            cumulative[i] = cumulative[i-1] + flight.altitudes[i];
        // The GPS variant starts in mode 3 on the bar gauge, and because onTouchDown rejects its
        // touches it never leaves that state.
        if(flight.car.getVariant() == CarObject.Variant.GPS) {
            mode = 3;
            activeBar = rateBar;
            showPrimary = false;
        }
    }

    /**
     * Cycles 0 to 3, then to 0 if elmEnabled is set, else to 2, then 1, then 0; with the
     * preference on the cycle is just 0 and 3. Any other mode value leaves everything unchanged.
     */
    private void advanceMode() {
        switch(mode) {
            case 0:
                activeBar = rateBar;
                mode = 3;
                break;
            case 1:
                activeBar = altitudeBar;
                mode = 0;
                break;
            case 2:
                activeBar = engineBar;
                mode = 1;
                break;
            case 3:
                if(PrefRegistry.GeneralPrefs.elmEnabled.getValue()) {
                    activeBar = altitudeBar;
                    mode = 0;
                } else {
                    activeBar = speedBar;
                    mode = 2;
                }
                break;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Later draws cover earlier ones where they overlap, so the active segment bar ends up on
        // top.
        gravityBar.drawGauge(canvas);
        throttleBar.drawBar(canvas);
        if(showPrimary)
            attitudeBar.drawDigits(canvas);
        else
            climbBar.drawBars(canvas);
        messageOverlay.drawInfo(canvas);
        timeDisplay.drawLabels(canvas);
        activeBar.drawSegments(canvas);
    }

    /**
     * @return true if the touch requires further tracking, false if it is irrelevant for this panel
     */
    @Override
    public boolean onTouchDown(int eventX, int eventY) {
        // GPS panels take no touches, which keeps mode and showPrimary at their constructor
        // values.
        if(flightData.car.getVariant() == CarObject.Variant.GPS)
            return false;
        // The active bar is tested first, so where its area overlaps the climb bar the press goes
        // to the active bar.
        if(activeBar.getTouchBounds().contains(eventX, eventY)) {
            activePressed = true;
            return true;
        }
        if(climbBar.getBounds().contains(eventX, eventY)) {
            sidePressed = true;
            return true;
        }
        return false;
    }

    @Override
    public void onTouchMove(int eventX, int eventY) {
        // Leaving an area cancels that press for good; moving back in does not set it again.
        if(activePressed && !activeBar.getTouchBounds().contains(eventX, eventY))
            activePressed = false;
        if(sidePressed && !climbBar.getBounds().contains(eventX, eventY))
            sidePressed = false;
    }

    /**
     * @return true if panel accepted touch as valid trigger
     */
    @Override
    public boolean onTouchUp(int eventX, int eventY) {
        // An active-bar press wins over a climb-bar press. Both flags are cleared so the next
        // gesture starts fresh.
        if(activePressed) {
            advanceMode();
            activePressed = false;
            sidePressed = false;
            return true;
        }
        if(sidePressed) {
            showPrimary = !showPrimary;
            activePressed = false;
            sidePressed = false;
            return true;
        }
        return false;
    }

    @Override
    public void update(TripRecorder recorder, int index, float fraction) {
        // index and index + 1 must both be valid sample indices, and fraction blends between them.
        // Dividing acceleration by standard gravity gives g units.
        gravityBar.setValue(interpolate(fraction, recorder.accelX[index], recorder.accelX[index + 1]) / SensorManager.GRAVITY_EARTH);
        // The vertical value is blended once and used twice: as g force for the thrust bar and as
        // the climb bar value.
        float vert = interpolate(fraction, recorder.accelY[index], recorder.accelY[index+1]);
        // The blended stateFlags act as the power percentage, which ThrustBar divides by 100; the
        // thrust flag is always passed as false here.
        throttleBar.update(interpolate(fraction, recorder.stateFlags[index], recorder.stateFlags[index + 1]), vert / SensorManager.GRAVITY_EARTH, false);
        // The ticker gets the raw samples at index, not blended ones, so it steps only when index
        // changes.
        attitudeBar.setValue(recorder.rpms[index], recorder.torques[index]);
        if(!showPrimary)
            climbBar.setValue(vert);
        messageOverlay.setValue(interpolate(fraction, recorder.torques[index], recorder.torques[index + 1]));
        // Elapsed time counts from the first timestamp, and the running sum is cut to int for the
        // distance text.
        timeDisplay.update(recorder.timestamps[index] - recorder.timestamps[0], (int)cumulative[index]);
        switch(mode) {
            case 0:
                activeBar.setValue(interpolate(fraction, recorder.rpms[index], recorder.rpms[index + 1]));
                break;
            case 1:
                activeBar.setValue(interpolate(fraction, recorder.modes[index], recorder.modes[index + 1]));
                break;
            case 2:
                activeBar.setValue(interpolate(fraction, recorder.gears[index], recorder.gears[index + 1]));
                break;
            case 3:
                activeBar.setValue(interpolate(fraction, recorder.torques[index], recorder.torques[index + 1]));
                break;
        }
    }

    @Override
    public void showMaximum(Maximum m) {
        // The overlay holds the maximum for four seconds and then fades back to the live value.
        messageOverlay.show(m);
    }
}
