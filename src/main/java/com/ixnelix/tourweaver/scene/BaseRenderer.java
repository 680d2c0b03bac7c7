/*
 * Abstract transition renderer that captures two snapshots and hands them to a subclass through
 * setImages. selfImage is the scene being left, drawn from parent at the origin position.
 * childImage is the scene being entered, drawn from child at the target position. render drives
 * each frame: drawSelf fills in missing snapshots via drawWithMovie or drawChild, blend recomputes
 * the composite for the element's index, and the composite is added to the element. Snapshots stay
 * cached in fields across frames until update clears them and switches off the current movie's
 * transition flag.
 */
package com.ixnelix.tourweaver.scene;

import com.ixnelix.tourweaver.TWViewerApplet;
import com.ixnelix.tourweaver.menu.ImageButton;

import java.awt.Image;
import java.util.Enumeration;

public abstract class BaseRenderer extends SceneNode implements ImageRenderer{
	/**
	 * The four category names are assigned only in the static initializer at the end of the class,
	 * each interned there.
	 */
	public static final String CATEGORY_A;
	public static final String CATEGORY_B;
	public static final String CATEGORY_C;
	public static final String CATEGORY_D;
	protected int layerIndex = -1;
	/**
	 * Composite produced by the subclass in setImages; render adds it to the element after every
	 * blend.
	 */
	protected Image image = null;
	/**
	 * Snapshot of the outgoing scene, kept until update clears it so later frames skip
	 * re-rendering.
	 */
	protected Image selfImage = null;
	/**
	 * Snapshot of the incoming scene; drawSelf only captures snapshots while this is null, so one
	 * capture serves every frame of the transition.
	 */
	protected Image childImage = null;
	Node parent = null;
	Node child = null;
	/**
	 * Renderer that draws parent and child in drawWithMovie; it must be non-null whenever child is
	 * a GroupNode, because the child is rendered through it.
	 */
	ImageRenderer delegate;
	/**
	 * Position set on the element before parent is rendered for the outgoing snapshot.
	 */
	double originX = 0.0D;
	double originY = 0.0D;
	double originZ = 0.0D;
	/**
	 * Position set on the element before child is rendered for the incoming snapshot.
	 */
	double targetX = 0.0D;
	double targetY = 0.0D;
	double targetZ = 0.0D;

	/**
	 * Drops every cached image so the next render captures fresh snapshots, and ends the
	 * transition flag on the viewer's current movie when there is one.
	 */
	public void update() {
		this.image = null;
		this.selfImage = null;
		this.childImage = null;
		Movie movie = TWViewerApplet.instance.getViewer().getCurMovie();

		if (abortFlag || movie != null) { movie.setTransition(false); }
	}

	/**
	 * A null name is rejected before any comparison; otherwise the result is true only for an
	 * exact match with one of the four category constants.
	 */
	public static boolean isCategory(String name) {
		boolean a = abortFlag;
		if (a || name != null)
		{
			if ((name.equals(CATEGORY_A)) || (!a && ((name.equals(CATEGORY_B)) || (name.equals(CATEGORY_C)) || (name.equals(CATEGORY_D))))) {
				return true;
			}
			return false;
		}
		return false;
	}

	public void setOrigin(double x, double y, double z) {
		originX = x;
		originY = y;
		originZ = z;
	}

	public void setTarget(double x, double y, double z) {
		targetX = x;
		targetY = y;
		targetZ = z;
	}

	public Node getParent() {
		return parent;
	}

	public Node getChild() {
		return child;
	}

	public void setParent(Node targetNode) {
		parent = targetNode;
	}

	public void setChild(Node targetNode) {
		child = targetNode;
	}

	/**
	 * 根据条件决定是否渲染自身组件
	 * @param element
	 */
	protected void drawSelf(Element element) {
		boolean a = abortFlag;
		
		// Runs only until childImage exists; after that, calls do nothing and the composite built
		// earlier is reused.
		if (a || childImage == null) {
			Node node = a ? this : child;
			// A group child needs a full scene render through the delegate, while any other child
			// supplies its picture directly as an ImageSource.
			if (node instanceof GroupNode) {
				drawWithMovie(element);
				if (a) {
					drawChild(element);
				}
			} else {
				drawChild(element);
			}
		
			// Once both snapshots exist, the owner takes an empty picture and the element's
			// resulting image becomes setImages' third argument; the element is then attached to
			// this node.
			element.getOwner().takeEmptyPicture();
			setImages(selfImage, childImage, 
					element.takeImage());
			attach(element);
		}
	}

	/**
	 * Takes the outgoing view from the element's owner, then feeds the child's source image into
	 * the element and takes it back as the incoming snapshot; child must be an ImageSource or the
	 * cast fails.
	 */
	protected void drawChild(Element element) {
		boolean a = abortFlag;
		
		if (!a && selfImage == null) {
			element.getOwner().takePictureOfSelf();  
			selfImage = element.takeImage();
		}

		if (a ? selfImage == null : childImage == null) {
			element.addImage(((ImageSource)child).getSourceImage());
			element.getOwner().takeEmptyPicture(element);
			childImage = element.takeImage();
		}
	}

	/**
	 * Marks the current movie as in transition and hides the parent's image buttons before the
	 * parent is rendered, then renders parent and child through the delegate.
	 */
	protected void drawWithMovie(Element element) {
		boolean a = abortFlag;

		Movie movie = TWViewerApplet.instance.getViewer().getCurMovie();
		if (a || movie != null) {
			movie.setTransition(true);
		}

		// 隐藏父节点中的图片按钮
		if (!a && this.parent != null) {
			// parent is cast to GroupNode, so this step requires a group parent; hotspots that are
			// not ImageButtons are skipped.
			Enumeration components = ((GroupNode)parent).getComponents();
			while (components.hasMoreElements()) {
				Hotspot component = (Hotspot)components.nextElement();
				if (!a && !(component instanceof ImageButton)) continue;
				((ImageButton)component).setVisible(false);
				if (a) {
					break;
				}
			}
		}

		if (!a && selfImage == null && delegate != null) {
			// A delegate that already handles the parent supplies its image directly; if that
			// yields nothing, the parent is rendered at the origin position.
			if (delegate.supports(parent)) {
				selfImage = delegate.getImage();
			}
			if (selfImage == null && parent != null) {
				element.setPosition(originX, originY, originZ);
				parent.attach(element);
				delegate.render(parent, element);
				selfImage = element.takeImage();
			} else if (parent == null) {
				element.getOwner().takePictureOfSelf();
				selfImage = element.takeImage();
			}
		}

		// The child is attached and rendered at the target position, and the element's image
		// becomes the incoming snapshot.
		if (a ? selfImage == null : childImage == null) {
			element.setPosition(targetX, targetY, targetZ);
			child.attach(element);
			delegate.render(child, element);
			childImage = element.takeImage();
		}
	}

	/**
	 * Subclasses turn the snapshots into pixel buffers and set image; targetImage is the element's
	 * image after drawSelf's empty picture.
	 */
	public abstract void setImages(Image selfImage, Image childImage, Image targetImage);

	/**
	 * Recomputes image for the given progress; render passes element.getIndex() as the percentage.
	 */
	public abstract void blend(int percent);

	public void setDelegate(ImageRenderer newDelegate) {
		delegate = newDelegate;
	}

	public Image getImage() {
		return image;
	}

	public ImageRenderer getDelegate() {
		return delegate;
	}

	/**
	 * Matches only when the scene is this renderer itself.
	 */
	public boolean supports(Node scene) {
		return scene == this;
	}

	/**
	 * Acts only when there is a child to move to or a snapshot already cached: it captures
	 * snapshots if needed, blends for the element's index, then adds the composite to the element.
	 */
	public void render(Node scene, Element element) {

		boolean a = abortFlag;

		if (a || childImage != null || child != null) {
			drawSelf(element);
			blend(element.getIndex());
			element.addImage(image);
		}
	}

	public abstract boolean accepts(Node node);
	static {
		{
			// Each block transforms its character buffer in place and stores the interned result
			// in one category constant; the third block sets CATEGORY_D and the fourth sets
			// CATEGORY_C.
			char[] chars = "".toCharArray();
			int length = chars.length;
			int pos = 0;
			int end = length;
			char[] buffer = chars;
			int state;
			if (length == 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true)
			{
				if (state == 0) {
					char[] target = buffer;
					int index = pos;
					while (true)
					{
						char c = target[index];
						int key;
						switch (pos % 5) {
						case 0:
							key = 1;
							break;
						case 1:
							key = 94;
							break;
						case 2:
							key = 106;
							break;
						case 3:
							key = 73;
							break;
						default:
							key = 74;
						}
						target[index] = (char)(c ^ key); pos++;
						if ((end = end) != 0)
							break;
						target = buffer;
						index = end;
					}
					state = 1; continue;
				}
				if ((end = end) <= pos) {
					break;
				}
				state = 0;
			}
			CATEGORY_A = new String(buffer).intern();
		}
		{
			char[] chars = "".toCharArray();
			int length = chars.length;
			int pos = 0;
			int end = length;
			char[] buffer = chars;
			int state;
			if (length == 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true)
			{
				if (state == 0) {
					char[] target = buffer;
					int index = pos;
					while (true)
					{
						char c = target[index];
						int key;
						switch (pos % 5) {
						case 0:
							key = 1;
							break;
						case 1:
							key = 94;
							break;
						case 2:
							key = 106;
							break;
						case 3:
							key = 73;
							break;
						default:
							key = 74;
						}
						target[index] = (char)(c ^ key); pos++;
						if ((end = end) != 0)
							break;
						target = buffer;
						index = end;
					}
					state = 1; continue;
				}
				if ((end = end) <= pos) {
					break;
				}
				state = 0;
			}
			CATEGORY_B = new String(buffer).intern();
		}
		{
			char[] chars = "".toCharArray();
			int length = chars.length;
			int pos = 0;
			int end = length;
			char[] buffer = chars;
			int state;
			if (length == 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true)
			{
				if (state == 0) {
					char[] target = buffer;
					int index = pos;
					while (true)
					{
						char c = target[index];
						int key;
						switch (pos % 5) {
						case 0:
							key = 1;
							break;
						case 1:
							key = 94;
							break;
						case 2:
							key = 106;
							break;
						case 3:
							key = 73;
							break;
						default:
							key = 74;
						}
						target[index] = (char)(c ^ key); pos++;
						if ((end = end) != 0)
							break;
						target = buffer;
						index = end;
					}
					state = 1; continue;
				}
				if ((end = end) <= pos) {
					break;
				}
				state = 0;
			}
			CATEGORY_D = new String(buffer).intern();
		}
		{
			char[] chars = "".toCharArray();
			int length = chars.length;
			int pos = 0;
			int end = length;
			char[] buffer = chars;
			int state;
			if (length == 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true)
			{
				if (state == 0) {
					char[] target = buffer;
					int index = pos;
					while (true)
					{
						char c = target[index];
						int key;
						switch (pos % 5) {
						case 0:
							key = 1;
							break;
						case 1:
							key = 94;
							break;
						case 2:
							key = 106;
							break;
						case 3:
							key = 73;
							break;
						default:
							key = 74;
						}
						target[index] = (char)(c ^ key); pos++;
						if ((end = end) != 0)
							break;
						target = buffer;
						index = end;
					}
					state = 1; continue;
				}
				if ((end = end) <= pos) {
					break;
				}
				state = 0;
			}
			CATEGORY_C = new String(buffer).intern();
		}
	}
}
