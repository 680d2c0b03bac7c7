/*
 * Maps each element owner's name to an ImageRenderer and reuses it while it still accepts the
 * scene. renderAll walks every element attached to a scene, renders it through renderTo and then
 * lets the owner render. rendererFor picks a renderer by node kind: a group gets a SimpleRenderer
 * and an image source gets a FollowBehavior. A BaseRenderer node serves as its own renderer, with
 * a delegate chosen for its child.
 */
package com.ixnelix.tourweaver.scene;

import java.util.Enumeration;
import java.util.Hashtable;

public class ImageCache {
	Hashtable cache = new Hashtable();

	/**
	 * 遍历场景中所有已附加的图元，并用对应的渲染器渲染
	 * @param scene
	 */
	public void renderAll(Node scene) {
		boolean a = SceneNode.abortFlag;
		for(Enumeration e = scene.getElements(); e.hasMoreElements();) {
			Element element = (Element)e.nextElement();
			renderTo(scene, element);
			element.getOwner().render();
			if (a) break;
		}
	}

	/**
	 * 根据缓存获取渲染器并渲染图元
	 * @param scene
	 * @param element
	 */
	public void renderTo(Node scene, Element element) {
		boolean a = SceneNode.abortFlag;
		String name = element.getOwner().getName();
		ImageRenderer r = (ImageRenderer)cache.get(name);
		// A missing cached renderer, or one that no longer accepts this scene, is looked up again
		// through rendererFor.
		if (!a && (r == null || !r.accepts(scene))) {
			r = rendererFor(scene, name);
		}
		r.render(scene, element);
	}

	/**
	 * 根据节点类型获取或创建渲染器
	 * @param node
	 * @param name
	 */
	public ImageRenderer rendererFor(Node node, String name) {
		boolean a = SceneNode.abortFlag;
		ImageRenderer r = null;
		
		if (!a && node instanceof GroupNode) {
			r = (ImageRenderer)cache.get(name);
			if (!a && (r == null || !r.accepts(node))) {
				r = new SimpleRenderer();
				cache.put(name, r);
			}
			return r;
		}
		
		// 当前节点本身是渲染器时，为其子节点设置代理渲染器
		if (!a && node instanceof BaseRenderer) {
			BaseRenderer br = (BaseRenderer)node;
			r = (ImageRenderer)node;
			Node child = br.getChild();		// 获取child
			// Recursing on the child yields the transition's delegate; the BaseRenderer itself is
			// never put in the cache.
			r.setDelegate(rendererFor(child, name));
			return r;
		}
		
		if (a ? node instanceof GroupNode : node instanceof ImageSource) {
			r = (ImageRenderer)cache.get(name);
			if (!a && (r == null || !r.accepts(node))) {
				r = new FollowBehavior();
				cache.put(name, r);
			}
		  return r;
		}
		
		return r;
	}
}
