/*
 * Declares the contract for a component that loads and unloads named resources, stores index-keyed
 * values, dispatches communication actions, reports to a player-event controller, and is started
 * and stopped.
 */
package com.ixnelix.tourweaver;

public interface ResourceManager{

	static final int STATE_IDLE = 1;
	static final int STATE_LOADING = 2;
	static final int STATE_READY = 3;
	static final int STATE_PLAYING = 4;
	static final int STATE_ERROR = 5;

	public void load(String res);

	public void unload(String filename);
	
	public void putValue(Object key, int index);
	
	public void removeValue(Object key, int index);
	
	public void dispatchAction(CommunicationAction ca);
	
	public void setController(PlayerEvent controller);
	
	public void start();
	
	public void stop();


}
