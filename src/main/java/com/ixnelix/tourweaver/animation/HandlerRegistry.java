/*
 * Keeps one image renderer per element-owner name and uses it to draw each element of a scene
 * node. renderAll walks a node's elements, dispatch reuses the cached renderer when it accepts the
 * node, and getOrCreateHandler otherwise picks one by node type. disposeAll and hasActiveHandlers
 * scan the same cache, calling update on each renderer or checking whether any holds an image.
 */
package com.ixnelix.tourweaver.animation;

import java.util.Enumeration;
import java.util.Hashtable;
import com.ixnelix.tourweaver.parse.Log;
import com.ixnelix.tourweaver.scene.BaseRenderer;
import com.ixnelix.tourweaver.scene.Element;
import com.ixnelix.tourweaver.scene.FollowBehavior;
import com.ixnelix.tourweaver.scene.GroupNode;
import com.ixnelix.tourweaver.scene.ImageRenderer;
import com.ixnelix.tourweaver.scene.ImageSource;
import com.ixnelix.tourweaver.scene.Node;
import com.ixnelix.tourweaver.scene.SimpleRenderer;

public class HandlerRegistry 
{
	/**
	 * Maps an owner name to the renderer last chosen for it; when that renderer does not accept a
	 * later node, a new one replaces the entry.
	 */
	Hashtable handlers		= new Hashtable();
	private static String logPrefix;

	public void renderAll(Node node)
	{
			Enumeration elements = node.getElements();
			while(elements.hasMoreElements())
			{
				Element element = (Element)elements.nextElement();
				// Each element is drawn through its handler before its owner's own render runs, in
				// enumeration order.
				dispatch(node, element);								
				element.getOwner().render();
			}							
			}

	public void dispatch(Node node, Element element)
	{
		String ownerName			=   element.getOwner().getName();
		ImageRenderer handler	= (ImageRenderer)handlers.get(ownerName);
		if((handler==null)||(!handler.accepts(node)))
		{
			handler		= getOrCreateHandler(node, ownerName);
		}
		handler.render(node, element);
	}

	public ImageRenderer getOrCreateHandler(Node node, String ownerName)
	{
		ImageRenderer handler = null;
		// Node types are tested in this order, so a node matching several takes the first branch;
		// for any other type handler stays null and null is returned.
		if((node instanceof GroupNode))
		{
			handler = (ImageRenderer)handlers.get(ownerName);
			if((handler==null)||(!handler.accepts(node)))
			{
				handler = new SimpleRenderer();
				handlers.put(ownerName, handler);
			}
		}
		else if((node instanceof BaseRenderer))
		{
			BaseRenderer renderer = (BaseRenderer)node;
			// A BaseRenderer node is its own handler and is not cached; its delegate comes from
			// recursing on its child, so a chain of wrappers ends at the first child that is not a
			// BaseRenderer.
			handler = (ImageRenderer)node;
			handler.setDelegate(getOrCreateHandler(renderer.getChild(), ownerName));
			}
		else if(((node instanceof ImageSource)))
		{
			handler = (ImageRenderer)handlers.get(ownerName);
			if((handler==null)||(!handler.accepts(node)))
			{
				handler = new FollowBehavior();
				handlers.put(ownerName, handler);
			}
		}
		return handler;
	}

	public void disposeAll()
	{
		Enumeration elements = handlers.elements();
		while(elements.hasMoreElements())
		{
			Object handler = elements.nextElement();
			if ((handler instanceof ImageRenderer)) {
				((ImageRenderer)handler).update();
			} else
				Log.warn(this, logPrefix + handler.getClass().getName());
		}
	}

	public boolean hasActiveHandlers()
	{
		// The loop does not stop at the first image, so every non-renderer entry is still logged.
		boolean hasImage = false;
		Enumeration elements = handlers.elements();
		while(elements.hasMoreElements())
		{
			Object handler = elements.nextElement();
			if ((handler instanceof ImageRenderer)) {
				if (((ImageRenderer)handler).getImage() != null)
					hasImage = true;
			}
			else
				Log.warn(this, logPrefix + handler.getClass().getName());
		}
		return hasImage;
	}

	static {
		// Reverses the XOR masking of the embedded string literal.
		char[] arrayOfChar1 = "".toCharArray();
		for (int i = 0; i < arrayOfChar1.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 31;
					break;
				case 1:
					mask = 123;
					break;
				case 2:
					mask = 12;
					break;
				case 3:
					mask = 51;
					break;
				default:
					mask = 19;
					break;
			}
			arrayOfChar1[i] = (char) (arrayOfChar1[i] ^ mask);
		}
		logPrefix = new String(arrayOfChar1).intern();
	}
}
