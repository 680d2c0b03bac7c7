package com.ixnelix.tourweaver.animation;

import java.util.Enumeration;
import java.util.Hashtable;
import com.ixnelix.tourweaver.parser.Logger;

public class HandlerRegistry 
{
	Hashtable handlers		= new Hashtable();
	private static String logPrefix;

	public void renderAll(SceneGraph paramSceneGraph)
	{
			Enumeration localEnumeration = paramSceneGraph.getContexts();
			while(localEnumeration.hasMoreElements())
			{
				RenderContext localRenderContext = (RenderContext)localEnumeration.nextElement();
				dispatch(paramSceneGraph, localRenderContext);								
				localRenderContext.getViewer().render();
			}							
			}

	public void dispatch(SceneGraph paramSceneGraph, RenderContext paramRenderContext)
	{
		String str				=   paramRenderContext.getViewer().getName();
		Handler localHandler	= (Handler)handlers.get(str);
		if((localHandler==null)||(!localHandler.accepts(paramSceneGraph)))
		{
			localHandler		= getOrCreateHandler(paramSceneGraph, str);
		}
		localHandler.handle(paramSceneGraph, paramRenderContext);
	}

	public Handler getOrCreateHandler(SceneGraph paramSceneGraph, String paramString)
	{
		Handler localHandler = null;
		if((paramSceneGraph instanceof Marker))
		{
			localHandler = (Handler)handlers.get(paramString);
			if(localHandler==null)
			{
				localHandler = new CacheHandler();
				handlers.put(paramString, localHandler);
			}
		}
		else if((paramSceneGraph instanceof RenderNode))
		{
			RenderNode localRenderNode = (RenderNode)paramSceneGraph;
			localHandler = (Handler)paramSceneGraph;
			localHandler.setDelegate(getOrCreateHandler(localRenderNode.getParent(), paramString));
			}
		else if(((paramSceneGraph instanceof DefaultMarker)))
		{
			localHandler = (Handler)handlers.get(paramString);
			if(localHandler==null)
			{
				localHandler = new DefaultHandler();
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
			if ((localObj instanceof Handler)) {
				((Handler)localObj).dispose();
			} else
				Logger.warn(this, logPrefix + localObject.getClass().getName());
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
			if ((localObj instanceof Handler)) {
				if (((Handler)localObj).getCurrent() != null)
					bool = true;
			}
			else
				Logger.warn(this, logPrefix + localObject.getClass().getName());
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
