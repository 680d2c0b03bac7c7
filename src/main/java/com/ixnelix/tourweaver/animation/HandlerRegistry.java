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
	Hashtable handlers		= new Hashtable();
	private static String logPrefix;

	public void renderAll(Node paramSceneGraph)
	{
			Enumeration localEnumeration = paramSceneGraph.getChildren2();
			while(localEnumeration.hasMoreElements())
			{
				Element localRenderContext = (Element)localEnumeration.nextElement();
				dispatch(paramSceneGraph, localRenderContext);								
				localRenderContext.getOwner().render();
			}							
			}

	public void dispatch(Node paramSceneGraph, Element paramRenderContext)
	{
		String str				=   paramRenderContext.getOwner().getName();
		ImageRenderer localHandler	= (ImageRenderer)handlers.get(str);
		if((localHandler==null)||(!localHandler.accepts(paramSceneGraph)))
		{
			localHandler		= getOrCreateHandler(paramSceneGraph, str);
		}
		localHandler.render(paramSceneGraph, paramRenderContext);
	}

	public ImageRenderer getOrCreateHandler(Node paramSceneGraph, String paramString)
	{
		ImageRenderer localHandler = null;
		if((paramSceneGraph instanceof GroupNode))
		{
			localHandler = (ImageRenderer)handlers.get(paramString);
			if((localHandler==null)||(!localHandler.accepts(paramSceneGraph)))
			{
				localHandler = new SimpleRenderer();
				handlers.put(paramString, localHandler);
			}
		}
		else if((paramSceneGraph instanceof BaseRenderer))
		{
			BaseRenderer localRenderNode = (BaseRenderer)paramSceneGraph;
			localHandler = (ImageRenderer)paramSceneGraph;
			localHandler.setDelegate(getOrCreateHandler(localRenderNode.getChild(), paramString));
			}
		else if(((paramSceneGraph instanceof ImageSource)))
		{
			localHandler = (ImageRenderer)handlers.get(paramString);
			if((localHandler==null)||(!localHandler.accepts(paramSceneGraph)))
			{
				localHandler = new FollowBehavior();
				handlers.put(paramString, localHandler);
			}
		}
		return localHandler;
	}

	public void disposeAll()
	{
		Enumeration localEnumeration = handlers.elements();
		while(localEnumeration.hasMoreElements())
		{
			Object localObject = localEnumeration.nextElement();
			Object localObj= localObject;
			if ((localObj instanceof ImageRenderer)) {
				((ImageRenderer)localObj).update();
			} else
				Log.warn(this, logPrefix + localObject.getClass().getName());
		}
	}

	public boolean hasActiveHandlers()
	{
		boolean bool = false;
		Enumeration localEnumeration = handlers.elements();
		while(localEnumeration.hasMoreElements())
		{
			Object localObject = localEnumeration.nextElement();
			Object localObj = localObject;
			if ((localObj instanceof ImageRenderer)) {
				if (((ImageRenderer)localObj).getImage() != null)
					bool = true;
			}
			else
				Log.warn(this, logPrefix + localObject.getClass().getName());
		}
		return bool;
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
