package com.ixnelix.tourweaver.util;

/** Wraps angles in degrees into the range -180 (exclusive) to 180. */
public class AngleUtil {

	public static double convert(double angle) {
		angle = angle % 360.0;
		if (angle > 180.0)
			angle -= 360.0;
		if (angle <= -180.0)
			angle += 360.0;
		return angle;
	}
}
