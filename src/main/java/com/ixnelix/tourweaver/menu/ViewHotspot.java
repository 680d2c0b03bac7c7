package com.ixnelix.tourweaver.menu;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

import com.ixnelix.tourweaver.scene.Hotspot;
import com.ixnelix.tourweaver.scene.Node;

/**
 * The view hotspot of a map: its location is the view's centre on the map image, its image
 * bounds the part of the map the view wedge is drawn on, its priority the wedge's brightness;
 * FollowBehavior stores the wedge's end points on it.
 */
public class ViewHotspot extends Component implements Hotspot {
	Rectangle imageBounds = new Rectangle();
	Shape shape;
	int priority;
	double angle;
	double span;
	double depth;
	Point minPoint = new Point();
	Point maxPoint = new Point();
	String tooltip;

	public void setImageBounds(Rectangle imageBounds) {
		this.imageBounds = imageBounds;
	}

	public Rectangle getImageBounds() {
		return imageBounds;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return priority;
	}

	// the map direction (radians, counterclockwise from the right) the panorama's pan 0 looks at
	public void setAngle(double angle) {
		this.angle = angle;
	}

	public double getAngle() {
		return angle;
	}

	public double getSpan() {
		return span;
	}

	public double getDepth() {
		return depth;
	}

	public void setMinPoint(int x, int y) {
		minPoint.setLocation(x, y);
	}

	public void setMaxPoint(int x, int y) {
		maxPoint.setLocation(x, y);
	}

	public Point getMinPoint() {
		return minPoint;
	}

	public Point getMaxPoint() {
		return maxPoint;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void attachTo(Node node) {
	}

	public void detachFrom(Node node) {
	}

	public void setShape(Shape shape) {
		this.shape = shape;
	}

	public Shape getShape() {
		return shape;
	}

	public void setScale(double scaleX, double scaleY) {
	}

	public void destroy() {
	}
}
