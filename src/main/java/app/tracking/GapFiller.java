/*
 * Fills time gaps in a stream of location fixes with evenly spaced synthetic fixes, then hands
 * every fix, real or synthetic, to a LocationRingBuffer in time order. onLocation is called once
 * per fix, and stop disables further input and flushes the buffer's last points.
 */
package app.tracking;

import android.location.Location;

final class GapFiller {

    private final LocationRingBuffer buffer;
    private Location lastLocation = null;
    private boolean enabled = true;

    GapFiller(final SplineInterpolator.SplineListener listener) {
        buffer = new LocationRingBuffer(listener);
    }

    /**
     * Returns the point at fraction x/(divisor+1) of the way from v0 to v1, so x = 1..divisor
     * gives divisor evenly spaced inner points; any x beyond divisor yields 0.
     */
    private double interpolate(double v0, double v1, double divisor, double x) {
        if (x > divisor) return 0;
        return v0 + (v1 - v0) / (divisor + 1) * x;
    }

    void onLocation(final Location location) {

        if (!enabled)
            return;

        // Gaps of up to 1500 ms count as the normal one-second spacing and are not filled.
        if (lastLocation != null && location.getTime() - lastLocation.getTime()
                > 1500L) {
            if (lastLocation.getTime() == 0)
                return;

            // One synthetic fix per missing whole second: a 3000 ms gap gives round(3.0) - 1 = 2
            // fakes, placed at 1/3 and 2/3 of the way.
            final int count = Math.round((location.getTime() - lastLocation.getTime())
                    / 1000.0F) - 1;

            for (int i = 0; i < count; i++) {
                final Location fake = new Location("close_gap_fake_loc");
                fake.setLatitude(interpolate(lastLocation.getLatitude(), location.getLatitude(), count, i + 1));
                fake.setLongitude(interpolate(lastLocation.getLongitude(), location.getLongitude(), count, i + 1));
                fake.setAltitude(interpolate(lastLocation.getAltitude(), location.getAltitude(), count, i + 1));
                fake.setSpeed((float) interpolate(lastLocation.getSpeed(), location.getSpeed(), count, i + 1));
                buffer.add(fake);
            }


        }

        buffer.add(location);
        lastLocation = location;
    }

    void stop() {
        enabled = false;
        buffer.flushLast();
    }
}
