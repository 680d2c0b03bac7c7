package com.ixnelix.tourweaver.data;

/** Stand-in: the cube transition of a link, not rebuilt; it holds its ends and parameters. */
public class CubeTransition extends Transition {
	double[] parameters;

	public void setParameters(double p1, double p2, double p3, double p4, double p5, double p6,
			double p7, double p8, double p9) {
		parameters = new double[] { p1, p2, p3, p4, p5, p6, p7, p8, p9 };
	}
}
