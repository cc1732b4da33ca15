/*
 * Turns per-sample RPM, speed, power and acceleration readings into peak events and running
 * extremes for one trip. Each reading goes to its own hysteresis detector, and the running max/min
 * fields are updated from the raw values. When a detector reports a completed peak, addMaximum
 * stores it in maxima, queues it in pendingMaxima and notifies the listener. placePending later
 * gives queued peaks their location and time from the TripRecorder arrays at the peak's sample
 * index and hands them to the map view, so it must be called again as recorded points fill in.
 */
package app.maxima;

import com.google.android.gms.maps.model.LatLng;
import com.valdatia.trackdrive.TDMapView;

import java.util.ArrayList;
import java.util.Iterator;

import app.analysis.TripRecorder;

public class MaximaTracker {

    public interface MaximaListener {
        void onMaximum(Maximum maximum);
    }

    // ── Accumulated state ─────────────────────────────────────────────────────

    public double          minValue;
    public double          maxValue;
    public float           maxSpeed;
    public float           maxLateralAccel;
    public float           maxLongAccel;
    public float           minLongAccel;
    public float           maxAbsLongAccel;
    public float           maxRpm;
    public float           maxPower;
    /**
     * Every detected maximum in detection order. After setMaxima swaps the list, new maxima are
     * appended to the supplied list.
     */
    public ArrayList       maxima;

    // ── Peak detectors (hysteresis algorithm) ─────────────────────────────────

    private SpeedPeakDetector speedDetector;
    private RpmPeakDetector   rpmDetector;
    private AccelPeakDetector accelDetector;
    private PowerPeakDetector powerDetector;

    // ── Maxima still waiting for a map location ──────────────────────────────

    private ArrayList pendingMaxima;

    private MaximaListener listener;

    // ── Dependencies ──────────────────────────────────────────────────────────

    private TripRecorder track;
    private TDMapView    mapView;

    // ── Constructor ───────────────────────────────────────────────────────────

    public MaximaTracker(final TripRecorder track, final TDMapView mapView) {
        // These start values are floors a sample must beat: a speed of 0.5 never replaces maxSpeed
        // 1, and an RPM must exceed 100. minValue starts at 10000 so ordinary readings lower it.
        minValue        = 10000;
        maxValue        = 0;
        maxSpeed        = 1;
        maxLateralAccel = 0.01f;
        maxLongAccel    = 0.01f;
        minLongAccel    = 0.01f;
        maxAbsLongAccel = 0.01f;
        maxRpm          = 100;
        maxPower        = 0;
        maxima          = new ArrayList();
        pendingMaxima   = new ArrayList();

        this.track   = track;
        this.mapView = mapView;
        // Each detector receives the track's start time and passes it into every Maximum it
        // creates.
        final long startTime = track.getStartTime();
        speedDetector = new SpeedPeakDetector(startTime);
        rpmDetector   = new RpmPeakDetector(startTime);
        accelDetector = new AccelPeakDetector(startTime);
        powerDetector = new PowerPeakDetector(startTime);
    }

    // ── Peak tracking helpers ─────────────────────────────────────────────────

    private void updateSpeed(final float speed, final int sampleIdx) {
        final Maximum smaxi = speedDetector.detect(speed, sampleIdx);
        if (smaxi != null) addMaximum(smaxi);
        if (speed > maxSpeed) maxSpeed = speed;
    }

    private void updatePower(final float power, final int sampleIdx) {
        final Maximum pmaxi = powerDetector.detect(power, sampleIdx);
        if (pmaxi != null) addMaximum(pmaxi);
        if (power > maxPower) maxPower = power;
    }

    private void updateRpm(final float rpm, final int sampleIdx) {
        final Maximum rmaxi = rpmDetector.detect(rpm, sampleIdx);
        if (rmaxi != null) addMaximum(rmaxi);
        if (rpm > maxRpm) maxRpm = rpm;
    }

    /**
     * The listener is read once into a local so the null check and the call use the same
     * reference. It runs synchronously, after both lists already hold the maximum.
     */
    private void addMaximum(Maximum max) {
        maxima.add(max);
        pendingMaxima.add(max);
        MaximaListener l = listener;
        if (l != null) l.onMaximum(max);
    }

    // ── Map display helpers ───────────────────────────────────────────────────

    public void showAll() {
        // Adds every stored maximum, located or not; without a map view nothing happens.
        if (mapView == null) return;
        for (Iterator<Maximum> iterator = maxima.iterator(); iterator.hasNext(); ) {
            mapView.addWhenReady(iterator.next());
        }
    }

    public void placePending() {
        int anzahl = pendingMaxima.size();
        if (anzahl <= 0) return;
        // Stops at the first maximum whose sample has no point yet, leaving it and all later ones
        // queued for the next call. For example, pending positions 10, 12 and 40 with points
        // recorded only up to 20 place the first two and keep 40.
        while (anzahl > 0) {
            final Maximum max = (Maximum)pendingMaxima.get(0);
            final int posiToGet = max.getPosition();
            final LatLng location = track.points[posiToGet];
            if (location == null) {
                return;
            }
            max.setLocation(location);
            // Detectors create maxima with time 0, so setTime takes the recorded timestamp here.
            // setPosition writes back the same index that was read.
            max.setTime(track.timestamps[posiToGet]);
            max.setPosition(posiToGet);
            if (mapView != null) mapView.addWhenReady(max);
            pendingMaxima.remove(0);
            --anzahl;
        }
    }

    /**
     * Maxima at position 0 keep their position; the rest are recomputed from their time.
     */
    public void updateTimes(final long start) {
        final int anzahl = maxima.size();
        if (anzahl <= 0) return;
        // Each Maximum recomputes its own index from its time relative to the new start.
        for (int i = 0; i < anzahl; ++i) {
            ((Maximum)maxima.get(i)).updatePosition(start);
        }
    }

    /**
     * The lateral detector runs before the longitudinal one, so if both complete on the same
     * sample the lateral maximum is added first.
     */
    public void updateAccel(final float lateralAccel, final float longAccel, final int sampleIndex) {
        final Maximum latMaxi = accelDetector.detectLatAccel(lateralAccel, sampleIndex);
        if (latMaxi != null) addMaximum(latMaxi);
        final Maximum longMaxi = accelDetector.detectLongAccel(longAccel, sampleIndex);
        if (longMaxi != null) addMaximum(longMaxi);
        // Only positive lateral values raise maxLateralAccel. A longitudinal sample of -4.2 lowers
        // minLongAccel to -4.2 and raises maxAbsLongAccel to 4.2.
        if (lateralAccel > maxLateralAccel) maxLateralAccel = lateralAccel;
        if (longAccel > maxLongAccel) maxLongAccel = longAccel;
        if (longAccel < minLongAccel) minLongAccel = longAccel;
        if (Math.abs(longAccel) > maxAbsLongAccel) maxAbsLongAccel = Math.abs(longAccel);
    }

    public void updateRange(final float value) {
        if (value > maxValue) maxValue = value;
        if (value < minValue) minValue = value;
    }

    // ── Combined entry point ──────────────────────────────────────────────────

    /**
     * Feeds one sample to the RPM, speed and power peak detectors.
     */
    public void addSample(final float rpm, final float speed, final float power, final int sampleIndex) {
        // Peaks completing on the same sample are added in RPM, speed, power order.
        updateRpm(rpm, sampleIndex);
        updateSpeed(speed, sampleIndex);
        updatePower(power, sampleIndex);
    }

    // ── Listener registration ─────────────────────────────────────────────────

    public void setListener(MaximaListener l) {
        listener = l;
    }

    // ── Setter ────────────────────────────────────────────────────────────────

    public void setMaxima(ArrayList l) {
        maxima = l;
    }
}
