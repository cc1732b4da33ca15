/*
 * Base class for the dial items. Each subclass declares which PIDs it needs, takes its value from
 * a VehicleReading, and supplies title, range, labels and texts to the AnimatedGauge it extends.
 * The base adds a type number fixed at construction, a smoothing step over the gauge's progress,
 * and a reset that clears both the animation and the smoothing. EmptyItem fills a slot that has no
 * data.
 */
package app.gauge3;

import app.clock.AnimatedGauge;
import app.clock.ClockFace;
import app.obd.VehicleReading;
import app.prefs.PrefRegistry;
import app.stats.MovingAverage;

import java.util.Set;

/**
 * Individual item that can be viewed.
 */
public abstract class GaugeItem extends AnimatedGauge {
    /**
     * PID IDs that are needed for this item
     */
    public abstract void collectIds(Set<Integer> livePids, Set<Integer> fastPids);

    /**
     * Read value to display from the reading
     */
    public abstract float readValue(VehicleReading reading);

    /**
     * Title of this pane
     */
    public abstract String getTitle();

    /**
     * Is this PID available?
     */
    public abstract boolean isEnabled();

    @Override
    public final String toString() {
        return getTitle();
    }

    public boolean isSpecial() {
        return false;
    }

    /**
     * Set once by each subclass constructor, for example 0 for EmptyItem and 7 for the boost item.
     */
    final int type;

    public GaugeItem(int type) {
        super(PrefRegistry.CdPrefs.displayDurationMax);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void reset() {
        // init() restarts the gauge, and the smoother is reset too so that samples from before the
        // reset do not pull on the averaged progress.
        init();
        smoother.reset();
    }

    MovingAverage smoother = new MovingAverage(1);

    /**
     * Replaces the moving average used for smoothing
     */
    public void setWindow(int movingAverageWindow) {
        // The new average starts from a fresh object, so samples gathered with the old window are
        // dropped.
        this.smoother = new MovingAverage(movingAverageWindow);
    }

    @Override
    public double getProgress() {
        // Every call adds a sample, so the number of calls, not elapsed time, sets how quickly the
        // average follows the raw progress.
        this.smoother.add((float)super.getProgress());
        return this.smoother.average();
    }





    /**
     * Placeholder item without data
     */
    public static final class EmptyItem extends GaugeItem {
        public EmptyItem() {
            super(0);
        }

        @Override
        public void collectIds(Set<Integer> livePids, Set<Integer> fastPids) {
        }

        @Override
        public float readValue(VehicleReading reading) {
            return 0;
        }

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public String getCenterText() {
            return "";
        }

        @Override
        public String getUpperText() {
            return "";
        }

        @Override
        public double getMaxValue() {
            // A range of 0 to 1 keeps the empty gauge's span non-zero.
            return 1;
        }

        @Override
        public double getMinValue() {
            return 0;
        }

        @Override
        public ClockFace.FaceType getFaceType() {
            return ClockFace.FaceType.vier_acht;
        }

        @Override
        public String[] getLabels() {
            return null;
        }

        @Override
        public double getCurrentValue() {
            return 0;
        }

        @Override
        public String getLowerText() {
            return "";
        }
    }
}
