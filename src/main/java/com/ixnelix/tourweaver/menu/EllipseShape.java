package com.ixnelix.tourweaver.menu;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Ellipse inscribed in bounds. Only point containment and the edge search are computed.
 */
public class EllipseShape implements Shape
{
	// Defining data
	protected Rectangle bounds = new Rectangle();
	protected double halfWidth = 0; // width of bounding box / 2
	protected double halfHeight = 0; // height of bounding box / 2
	protected double centerX = 0; // x coordinate of center of bounding box
	protected double centerY = 0; // y coordinate of of center of bounding box

	/**
	 * Empty constructor.
	 */
	public EllipseShape()
	{
	}

	/**
	 * Constructs an ellipsoid.
	 */
	public EllipseShape(int x, int y, int width, int height)
	{
		// The halves are doubles so odd sizes keep an exact center. For example, x 10 and width 5
		// give halfWidth 2.5 and centerX 12.5.
		bounds.setBounds(x, y, width, height);
		halfWidth = bounds.width / 2.0d;
		halfHeight = bounds.height / 2.0d;
		centerX = bounds.x + halfWidth;
		centerY = bounds.y + halfHeight;
	}

	/**
	 * Constructs an ellipsoid.
	 */
	public EllipseShape(Rectangle r)
	{
		this(r.x, r.y, r.width, r.height);
	}

	// Shape Interface

	// contains
	// Returns true if the interior of the Ellipsoid entirely contains the
	// specified rectangular area.
	public boolean contains(double x, double y, double w, double h)
	{
		return false; // incorrect but reasonable answer for an Ellipsoid
	}

	public boolean contains(double px, double py)
	{
		final double nd = normalizedDistance(px, py);
		// Strictly inside: points exactly on the boundary (distance 1) are excluded. A zero width
		// or height gives an infinite or NaN distance, so no point counts.
		return (nd < 1 ? -1 : ((nd == 1) ? 0 : 1)) < 0;
	}

	private boolean containsPoint(int px, int py)
	{
		final double nd = normalizedDistance(px, py);
		// Unlike contains, this includes boundary points.
		return (nd < 1 ? -1 : ((nd == 1) ? 0 : 1)) <= 0;
	}

	/**
	 * Walks pixel by pixel from "from" toward "to" and returns the first point inside or on the
	 * ellipse. If none is found, it returns "to". Stepping is along x unless the line is vertical.
	 */
	public Point findEdgePoint(int from_x, int from_y, int to_x, int to_y)
	{
		double m, b; // line equation y = mx + b
		int x, y; // trial values
		boolean found = false; // done if we found it
		int x0, y0; // return the trial point here
		x0 = to_x;
		y0 = to_y;

		// Calculate line m, b
		m = (from_x == to_x) ? 0 : (double) (from_y - to_y)
				/ (double) (from_x - to_x);
		b = to_y - m * to_x;

		// Try edge intersections left, right, top, bottom

		// Left
		if (from_x > to_x)
		{
			for (x = from_x; (x >= to_x && found == false); x--)
			{
				// Adding 0.5 before the cast rounds nonnegative y to the nearest pixel.
				y = (int) (m * x + b + 0.5d);
				if (containsPoint(x, y) == true)
				{
					found = true;
					x0 = x;
					y0 = y;
				}
			}
		}

		// Right
		if (from_x < to_x)
		{
			for (x = from_x; (x <= to_x && found == false); x++)
			{
				y = (int) (m * x + b + 0.5d);
				if (containsPoint(x, y) == true)
				{
					found = true;
					x0 = x;
					y0 = y;
				}
			}
		}

		// Top
		if (from_x == to_x && from_y > to_y)
		{
			for (y = from_y; (y >= to_y && found == false); y--)
			{
				if (containsPoint(to_x, y) == true)
				{
					found = true;
					x0 = to_x;
					y0 = y;
				}
			}
		}

		// Bottom
		if (from_x == to_x && from_y <= to_y)
		{
			for (y = from_y; (y <= to_y && found == false); y++)
			{
				if (containsPoint(to_x, y) == true)
				{
					found = true;
					x0 = to_x;
					y0 = y;
				}
			}
		}

		return (new Point(x0, y0));
	}

	public boolean contains(Point2D p)
	{
		return false; // incorrect but reasonable answer for an Ellipsoid
	}

	public boolean contains(Rectangle2D r)
	{
		return false; // incorrect but reasonable answer for an Ellipsoid
	}

	// Does a points normalized ellipsoid distance place it within the ellipsoid?
	// ND < 1 -> within Ellipsoid
	// ND = 1 -> on Ellipsoid
	// ND > 1 -> outside Ellipsoid
	// ((x-centerX)/halfWidth)^2 + ([y-centerY)/halfHeight)^2 = ND

	/**
	 * Returns the normalized ellipsoid distance of a Point2D coordinate from the
	 * center of the object. Less than 1 places a point within the ellipsoid, one
	 * equals a point on the ellipsoid, and greater than one is a point outside
	 * the ellipsoid.
	 */
	public double normalizedDistance(double x, double y)
	{
		return square(x - centerX) / square(halfWidth)
				+ square(y - centerY) / square(halfHeight);
	}

	private double square(double value)
	{
		return value * value;
	}

	public boolean intersects(Rectangle2D r)
	{
		return false; // incorrect but reasonable answer for an Ellipsoid
	}

	public boolean intersects(double x, double y, double w, double h)
	{
		return false; // incorrect but reasonable answer for an Ellipsoid
	}

	// Potentially Rasturizing methods
	public PathIterator getPathIterator(AffineTransform at)
	{
		return null; // incorrect but reasonable answer for an Ellipsoid
	}

	public PathIterator getPathIterator(AffineTransform at, double flatness)
	{
		return null; // incorrect but reasonable answer for an Ellipsoid
	}

	// Getting bounds
	public Rectangle getBounds()
	{
		return bounds;
	}

	public Rectangle2D getBounds2D()
	{
		return null; // incorrect but reasonable answer for an Ellipsoid
	}
}
