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
  Vector renderables = new Vector();

  Vector objects = new Vector();

  PlaybackListener listener;

  HandlerRegistry pool = new HandlerRegistry();
  private static String strings;

  public void setListener(PlaybackListener paramListener)
  {
    this.listener = paramListener;
  }

  public GroupNode findPanel()
  {
    int mode = (SceneNode.abortFlag ? 1 : 0);

    Enumeration localEnumeration = this.renderables.elements();
    while (localEnumeration.hasMoreElements())
    {
      Object localObject = localEnumeration.nextElement();
      if ((mode == 0) && (!(localObject instanceof GroupNode))) {
        continue;
      }
      return (GroupNode)localObject;
    }
    return null;
  }

  public boolean containsObject(Animation paramTarget)
  {
    return this.objects.contains(paramTarget);
  }

  public Animation findByName(String paramString)
  {
    int mode = (SceneNode.abortFlag ? 1 : 0);
    if (paramString == null) return null;
    int i = 0;
    while (i < this.objects.size()) {
      Animation localTarget = (Animation)this.objects.elementAt(i);
      String str = localTarget.getName();
      if (mode != 0) {
        break;
      }
      if ((str != null) && (str.equals(paramString))) {
        return localTarget;
      }
      i++;
    }
    return null;
  }

  public void updateObjects()
  {
    int mode = (SceneNode.abortFlag ? 1 : 0);

    Enumeration localEnumeration = this.objects.elements();
    while (localEnumeration.hasMoreElements()) {
      Animation localTarget = (Animation)localEnumeration.nextElement();
      if ((mode != 0) || (!(localTarget instanceof TimedTransition)))
      {
        localTarget.pause();
      }
      if (mode != 0) {
        break;
      }
    }
  }

  public void addObject(Animation paramTarget) {
    int mode = (SceneNode.abortFlag ? 1 : 0);
    Log.debug(this, strings + (paramTarget == null ? null : paramTarget.getName()));

    if (mode == 0)
    {
      if (paramTarget == null)
        return;
      paramTarget.start();
    }
    paramTarget.stop();
    if (mode == 0)
    {
      if (this.objects.contains(paramTarget))
        return;
    }
    Enumeration localEnumeration = ((Vector)this.objects.clone()).elements();
    while (localEnumeration.hasMoreElements()) {
      Animation localTarget = (Animation)localEnumeration.nextElement();
      if (mode != 0) {
        return;
      }
      boolean bool2 = paramTarget.accepts(localTarget);
      if (bool2)
      {
        localTarget.pause();
        this.objects.removeElement(localTarget);
      }
    }
    this.objects.addElement(paramTarget);
  }

  public void updateRenderables()
  {
    int mode = (SceneNode.abortFlag ? 1 : 0);

    Enumeration localEnumeration = ((Vector)this.objects.clone()).elements();
    while (localEnumeration.hasMoreElements()) {
      Animation localTarget = (Animation)localEnumeration.nextElement();
      if (mode != 0)
      {
        localTarget.finish();
        break;
      }
      if (localTarget.isLooping())
      {
        localTarget.finish();
        continue;
      }
      this.objects.removeElement(localTarget);
      Animation localObject = localTarget.getNext();
      if (localObject != null)
      {
        // Hand the final state over to the chained target and start it.
        localTarget.getNext().setRegion(localTarget.getRegion());
        addObject(localTarget.getNext());
        localTarget.getNext().stop();
        continue;
      }
      if (localTarget.getNode() == null) {
        continue;
      }
      Node localScenegraph = localTarget.getNode();
      localScenegraph.attach(localTarget.getRegion());
      if (this.listener != null)
      {
        int i = 3;
        if ((localScenegraph instanceof GroupNode)) {
          i = 1;
        }
        else if ((localScenegraph instanceof ImageSource)) {
          i = 2;
        }
        this.listener.updateRenderable(null, localScenegraph, i);
      }
    }
  }
  public boolean containsRenderable(Node paramScenegraph) {
    return this.renderables.contains(paramScenegraph);
  }

  public void addRenderable(Node paramScenegraph) {
    if ((SceneNode.abortFlag ? 1 : 0) == 0)
    {
      if (containsRenderable(paramScenegraph))
        return;
    }
    this.renderables.addElement(paramScenegraph);
  }

  public void removeRenderable(Node paramScenegraph)
  {
    this.renderables.removeElement(paramScenegraph);
  }

  public Node findRenderable(String paramString) {
    int mode = (SceneNode.abortFlag ? 1 : 0);
    Enumeration localEnumeration = this.renderables.elements();
    while (localEnumeration.hasMoreElements()) {
      Node localScenegraph = (Node)localEnumeration.nextElement();
      String str = localScenegraph.getName();
      if ((mode != 0) || (str != null))
      {
        if (str.equals(paramString))
        {
          return localScenegraph;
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

  private void cleanup(Vector paramVector)
  {
    int mode = (SceneNode.abortFlag ? 1 : 0);
    int i = 0;
    while (i < paramVector.size())
    {
      Node localScenegraph = (Node)paramVector.elementAt(i);
      boolean bool = localScenegraph.isActive();
      if (mode == 0)
      {
        if (!bool) {
          recycle(localScenegraph);
          i++;
          continue;
        }
        bool = localScenegraph instanceof BaseRenderer;
      }
      if (bool) {
        localScenegraph.update();
      }
      this.renderables.removeElementAt(i);
      i--;
      if (mode != 0) {
        recycle(localScenegraph);
      }
      i++;
      if (mode != 0) {
        break;
      }
    }
  }

  public void recycle(Node paramScenegraph){
    this.pool.renderAll(paramScenegraph);
  }

  public void clearPool()
  {
    this.pool.disposeAll();
  }

  public boolean isPoolEmpty()
  {
    return this.pool.hasActiveHandlers();
  }
  // Decodes the obfuscated log message.
  static {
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
