package com.ixnelix.tourweaver.animation;

import com.ixnelix.tourweaver.parser.Logger;
import java.util.Enumeration;
import java.util.Vector;

public class ObjectContainer
{
  Vector renderables = new Vector();

  Vector objects = new Vector();

  RenderListener listener;

  HandlerRegistry pool = new HandlerRegistry();
  private static String strings;

  public void setListener(RenderListener paramListener)
  {
    this.listener = paramListener;
  }

  public Marker findPanel()
  {
    int mode = Settings.mode;

    Enumeration localEnumeration = this.renderables.elements();
    while (localEnumeration.hasMoreElements())
    {
      Object localObject = localEnumeration.nextElement();
      if ((mode == 0) && (!(localObject instanceof Marker))) {
        continue;
      }
      return (Marker)localObject;
    }
    return null;
  }

  public boolean containsObject(Target paramTarget)
  {
    return this.objects.contains(paramTarget);
  }

  public Target findByName(String paramString)
  {
    int mode = Settings.mode;
    if (paramString == null) return null;
    int i = 0;
    while (i < this.objects.size()) {
      Target localTarget = (Target)this.objects.elementAt(i);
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
    int mode = Settings.mode;

    Enumeration localEnumeration = this.objects.elements();
    while (localEnumeration.hasMoreElements()) {
      Target localTarget = (Target)localEnumeration.nextElement();
      if ((mode != 0) || (!(localTarget instanceof TimedTransition)))
      {
        localTarget.stop();
      }
      if (mode != 0) {
        break;
      }
    }
  }

  public void addObject(Target paramTarget) {
    int mode = Settings.mode;
    Logger.debug(this, strings + (paramTarget == null ? null : paramTarget.getName()));

    if (mode == 0)
    {
      if (paramTarget == null)
        return;
      paramTarget.prepare();
    }
    paramTarget.start();
    if (mode == 0)
    {
      if (this.objects.contains(paramTarget))
        return;
    }
    Enumeration localEnumeration = this.objects.elements();
    while (localEnumeration.hasMoreElements()) {
      Target localTarget = (Target)localEnumeration.nextElement();
      if (mode != 0) {
        return;
      }
      boolean bool2 = paramTarget.conflictsWith(localTarget);
      if (bool2)
      {
        localTarget.stop();
        this.objects.removeElement(localTarget);
      }
    }
    this.objects.addElement(paramTarget);
  }

  public void updateRenderables()
  {
    int mode = Settings.mode;

    Enumeration localEnumeration = this.objects.elements();
    while (localEnumeration.hasMoreElements()) {
      Target localTarget = (Target)localEnumeration.nextElement();
      if (mode != 0)
      {
        localTarget.update();
        break;
      }
      if (localTarget.isRunning())
      {
        localTarget.update();
        continue;
      }
      this.objects.removeElement(localTarget);
      Target localObject = localTarget.getNext();
      if (localObject != null)
      {
        // Hand the final state over to the chained target and start it.
        localTarget.getNext().applyState(localTarget.getFinalState());
        addObject(localTarget.getNext());
        localTarget.getNext().start();
        continue;
      }
      if (localTarget.getNode() == null) {
        continue;
      }
      SceneGraph localScenegraph = localTarget.getNode();
      localScenegraph.applyState(localTarget.getFinalState());
      if (this.listener != null)
      {
        int i = 3;
        if ((localScenegraph instanceof Marker)) {
          i = 1;
        }
        else if ((localScenegraph instanceof LayerNode)) {
          i = 2;
        }
        this.listener.updateRenderable(null, localScenegraph, i);
      }
    }
  }
  public boolean containsRenderable(SceneGraph paramScenegraph) {
    return this.renderables.contains(paramScenegraph);
  }

  public void addRenderable(SceneGraph paramScenegraph) {
    if (Settings.mode == 0)
    {
      if (containsRenderable(paramScenegraph))
        return;
    }
    this.renderables.addElement(paramScenegraph);
  }

  public void removeRenderable(SceneGraph paramScenegraph)
  {
    this.renderables.removeElement(paramScenegraph);
  }

  public SceneGraph findRenderable(String paramString) {
    int mode = Settings.mode;
    Enumeration localEnumeration = this.renderables.elements();
    while (localEnumeration.hasMoreElements()) {
      SceneGraph localScenegraph = (SceneGraph)localEnumeration.nextElement();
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
    int mode = Settings.mode;
    int i = 0;
    while (i < paramVector.size())
    {
      SceneGraph localScenegraph = (SceneGraph)paramVector.elementAt(i);
      boolean bool = localScenegraph.isExpired();
      if (mode == 0)
      {
        if (!bool) {
          recycle(localScenegraph);
          i++;
          continue;
        }
        bool = localScenegraph instanceof RenderNode;
      }
      if (bool) {
        localScenegraph.dispose();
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

  public void recycle(SceneGraph paramScenegraph){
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
    do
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
