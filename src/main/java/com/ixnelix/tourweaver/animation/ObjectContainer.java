/*
 * Tracks the active animations and the scene nodes they place, plus a handler pool for nodes that
 * stay attached. addObject registers an animation, first pausing and dropping any registered
 * animation it accepts. updateRenderables then settles each animation: looping ones are finished
 * and kept, chained ones pass their region to the next animation, and the rest attach their node
 * and report it to the listener. refresh later drops detached nodes and hands attached ones to the
 * pool. Most methods read SceneNode.abortFlag once on entry, and while it is set most loops stop
 * after the first element.
 */
package com.ixnelix.tourweaver.animation;

import com.ixnelix.tourweaver.parse.Log;
import com.ixnelix.tourweaver.scene.Animation;
import com.ixnelix.tourweaver.scene.BaseRenderer;
import com.ixnelix.tourweaver.scene.GroupNode;
import com.ixnelix.tourweaver.scene.ImageSource;
import com.ixnelix.tourweaver.scene.Node;
import com.ixnelix.tourweaver.scene.PlaybackListener;
import com.ixnelix.tourweaver.scene.SceneNode;
import java.util.Enumeration;
import java.util.Vector;

public class ObjectContainer
{
  /**
   * Scene nodes in insertion order; addRenderable rejects duplicates unless abortFlag is set, and
   * refresh prunes detached entries.
   */
  Vector renderables = new Vector();

  /**
   * Registered animations; without abortFlag, addObject keeps at most one copy of each.
   */
  Vector objects = new Vector();

  PlaybackListener listener;

  /**
   * Receives attached nodes through recycle and is emptied by clearPool.
   */
  HandlerRegistry pool = new HandlerRegistry();
  private static String strings;

  public void setListener(PlaybackListener listener)
  {
    this.listener = listener;
  }

  /**
   * Returns the first GroupNode in renderables, or null if there is none; with abortFlag set, the
   * first renderable is cast and returned whatever its type.
   */
  public GroupNode findPanel()
  {
    // The flag is sampled once, so a change during the scan does not affect this call.
    int mode = (SceneNode.abortFlag ? 1 : 0);

    Enumeration elements = this.renderables.elements();
    while (elements.hasMoreElements())
    {
      Object renderable = elements.nextElement();
      if ((mode == 0) && (!(renderable instanceof GroupNode))) {
        continue;
      }
      return (GroupNode)renderable;
    }
    return null;
  }

  public boolean containsObject(Animation animation)
  {
    return this.objects.contains(animation);
  }

  /**
   * Linear scan with equals, so nameless animations never match; with abortFlag set it gives up
   * after reading the first element and returns null.
   */
  public Animation findByName(String name)
  {
    int mode = (SceneNode.abortFlag ? 1 : 0);
    if (name == null) return null;
    int index = 0;
    while (index < this.objects.size()) {
      Animation animation = (Animation)this.objects.elementAt(index);
      String animationName = animation.getName();
      if (mode != 0) {
        break;
      }
      if ((animationName != null) && (animationName.equals(name))) {
        return animation;
      }
      index++;
    }
    return null;
  }

  /**
   * Pauses every animation except TimedTransition instances; with abortFlag set only the first one
   * is paused.
   */
  public void updateObjects()
  {
    int mode = (SceneNode.abortFlag ? 1 : 0);

    Enumeration elements = this.objects.elements();
    while (elements.hasMoreElements()) {
      Animation animation = (Animation)elements.nextElement();
      if ((mode != 0) || (!(animation instanceof TimedTransition)))
      {
        animation.pause();
      }
      if (mode != 0) {
        break;
      }
    }
  }

  public void addObject(Animation animation) {
    int mode = (SceneNode.abortFlag ? 1 : 0);
    // A null animation logs the text null after the prefix.
    Log.debug(this, strings + (animation == null ? null : animation.getName()));

    if (mode == 0)
    {
      if (animation == null)
        return;
      animation.start();
    }
    // Runs after start, so a newly added animation is registered in its stopped state.
    animation.stop();
    if (mode == 0)
    {
      if (this.objects.contains(animation))
        return;
    }
    // Iterates a copy because removeElement on the live Vector would shift elements under the
    // enumeration and skip some.
    Enumeration elements = ((Vector)this.objects.clone()).elements();
    while (elements.hasMoreElements()) {
      Animation other = (Animation)elements.nextElement();
      if (mode != 0) {
        return;
      }
      // For example, with objects [A, B] and a new C that accepts B, B is paused and the list
      // becomes [A, C].
      if (animation.accepts(other))
      {
        other.pause();
        this.objects.removeElement(other);
      }
    }
    this.objects.addElement(animation);
  }

  public void updateRenderables()
  {
    int mode = (SceneNode.abortFlag ? 1 : 0);

    // The loop removes entries and may add chained ones through addObject, so it walks a snapshot
    // instead.
    Enumeration elements = ((Vector)this.objects.clone()).elements();
    while (elements.hasMoreElements()) {
      Animation animation = (Animation)elements.nextElement();
      if (mode != 0)
      {
        animation.finish();
        break;
      }
      // Looping animations stay registered and are only finished.
      if (animation.isLooping())
      {
        animation.finish();
        continue;
      }
      this.objects.removeElement(animation);
      Animation next = animation.getNext();
      if (next != null)
      {
        // Hand the final state over to the chained target and start it.
        animation.getNext().setRegion(animation.getRegion());
        addObject(animation.getNext());
        // addObject already stopped it, so the chained animation is stopped a second time here.
        animation.getNext().stop();
        continue;
      }
      // An animation without a chained successor or a node is dropped without any notification.
      if (animation.getNode() == null) {
        continue;
      }
      Node node = animation.getNode();
      node.attach(animation.getRegion());
      if (this.listener != null)
      {
        // The listener gets 1 for a GroupNode, 2 for an ImageSource and 3 for any other node, with
        // null as the first argument.
        int state = 3;
        if ((node instanceof GroupNode)) {
          state = 1;
        }
        else if ((node instanceof ImageSource)) {
          state = 2;
        }
        this.listener.updateRenderable(null, node, state);
      }
    }
  }
  public boolean containsRenderable(Node node) {
    return this.renderables.contains(node);
  }

  public void addRenderable(Node node) {
    if ((SceneNode.abortFlag ? 1 : 0) == 0)
    {
      if (containsRenderable(node))
        return;
    }
    this.renderables.addElement(node);
  }

  public void removeRenderable(Node node)
  {
    this.renderables.removeElement(node);
  }

  /**
   * Returns the first node whose name equals the argument; nameless nodes are skipped, so a null
   * argument finds nothing.
   */
  public Node findRenderable(String name) {
    int mode = (SceneNode.abortFlag ? 1 : 0);
    Enumeration elements = this.renderables.elements();
    while (elements.hasMoreElements()) {
      Node node = (Node)elements.nextElement();
      String nodeName = node.getName();
      if ((mode != 0) || (nodeName != null))
      {
        if (nodeName.equals(name))
        {
          return node;
        }
      }
      if (mode != 0) {
        break;
      }
    }
    return null;
  }

  public void refresh() {
    cleanup(this.renderables);
  }

  /**
   * Removes elements from the renderables field, which is the list refresh passes in.
   */
  private void cleanup(Vector nodes)
  {
    int mode = (SceneNode.abortFlag ? 1 : 0);
    int index = 0;
    while (index < nodes.size())
    {
      Node node = (Node)nodes.elementAt(index);
      // Without abortFlag, attached nodes are recycled and kept, while detached ones are removed
      // and also updated only if they are BaseRenderer instances.
      boolean needsUpdate = node.isDetached();
      if (mode == 0)
      {
        if (!needsUpdate) {
          recycle(node);
          index++;
          continue;
        }
        needsUpdate = node instanceof BaseRenderer;
      }
      if (needsUpdate) {
        node.update();
      }
      this.renderables.removeElementAt(index);
      // The decrement followed by the increment keeps the index in place, so the element that
      // shifted into the freed slot is checked next. For example, with [a(detached), b], a is
      // removed, and index 0 then points at b.
      index--;
      if (mode != 0) {
        recycle(node);
      }
      index++;
      if (mode != 0) {
        break;
      }
    }
  }

  public void recycle(Node node){
    this.pool.renderAll(node);
  }

  public void clearPool()
  {
    this.pool.disposeAll();
  }

  public boolean poolHasImages()
  {
    return this.pool.hasActiveHandlers();
  }
  // Decodes the obfuscated log message.
  static {
    // Builds the prefix that addObject puts before its debug message.
    char[] arrayOfChar = "".toCharArray();
    int i = 0;
    if (arrayOfChar.length > 0) do
    {
      int j;
      switch (i % 5)
      {
      case 0:
        j = 115;
        break;
      case 1:
        j = 61;
        break;
      case 2:
        j = 101;
        break;
      case 3:
        j = 14;
        break;
      default:
        j = 103;
      }
      arrayOfChar[i] = (char) (arrayOfChar[i] ^ j);
      i++;
    }
    while (i < arrayOfChar.length);
    strings = new String(arrayOfChar).intern();
  }
}
