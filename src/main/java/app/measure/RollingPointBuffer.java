package app.measure;

import app.obd.VehicleReading;

public class RollingPointBuffer {

	private VehicleReading[] points = new VehicleReading[3];

	public RollingPointBuffer() {
	}

	public VehicleReading push(VehicleReading point) {
		/* Advances one step in the array of buffered points */
		/* discard oldest point and shift other points back */
		VehicleReading oldest = points[1];

		points[0] = points[1];
		points[1] = points[2];
		points[2] = point;

		// Until three points are buffered, the result carries only the timestamp, with -1000
		// values and status 3.
		if (oldest == null) {
			/* nothing to process yet */
			return SampleFactory.createSample(point.getTimestamp(),
					-1000.0F, -1000.0F, -1000.0F,
					-1000.0F, -1000.0F, 3);
		} else {
			/* got something, let's calculate moving average over 3 points */
			float speed = (float) ((oldest.getSpeedKmh() + points[1]
					.getSpeedKmh() + points[2].getSpeedKmh()) / 3.0);

			// The average is stamped with the middle point's time and rpm. Speeds 10, 20 and 30
			// give 20 at the middle timestamp.
			return SampleFactory.createSample(points[1].getTimestamp(),
					points[1].getRpm(), speed, -1000.0F,
					-1000.0F, -1000.0F, 1);
		}
	}
}
