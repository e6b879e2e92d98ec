package com.ralvidor.darkmatter;

import android.app.Activity;

import com.ralvidor.darkmatter.hive.DependencyNode;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * DarkMatterNode is an abstraction of the DarkMatter singleton. 
 * It is used to abstract the initialization of DarkMatter into a Hive Manager Dependency Node. 
 */
public class DarkMatterNode extends DependencyNode {

	private Activity m_MainActivity;
	private String m_GameID;
	private String m_DevToken;
	private String m_ProdToken;
	private boolean m_IsDebugBuild;

	
	/**
	 * Values are only stored here; preInitialize and processNode apply them.
	 */
	public DarkMatterNode(
		Activity mainActivity,
		String gameID,
		String devToken, 
		String prodToken, 
		boolean isDebugBuild) {
		
		m_MainActivity = mainActivity;
		m_GameID = gameID;
		m_DevToken = devToken;
		m_ProdToken = prodToken;
		m_IsDebugBuild = isDebugBuild;
	}
	
	/**
	 * Resets the node and the DarkMatter instance.
	 */
	@Override
	public void reset() {
		super.reset();
		// DarkMatter.reset keeps the activity of the current instance, not m_MainActivity.
		DarkMatter.reset();
	}
	
	
	/**
	 * Preinitialize the core of dark matter. 
	 */
	@Override
	public void preInitialize() {
		// Stores the activity, registers the DarkMatter errors and initializes PlayerPrefs.
		DarkMatter.getInstance().preInitialize(m_MainActivity);
	}

	
	
	/*+-------------------------------------------------------------------+
	  |                                                                   |
	  | ProcessNode                                                       |
	  |                                                                   |
	  | Initialize the DarkMatter singleton instance.                     |
	  |                                                                   |
	  +-------------------------------------------------------------------+*/
	
	/**
	 * Initialization of the DarkMatter core library
	 * @return Promise object for the async operations of this method.
	 */
	@Override
	public Promise<Void, Exception, Void> processNode(boolean isRetrying) {

		
		/*+-------------------------------------------------------------------+
		  |                                                                   |
		  | Initialization                                                    |
		  |                                                                   |
		  | Init DarkMatter and any value setup.                              |
		  |                                                                   |
		  +-------------------------------------------------------------------+*/
		m_Progress = 0f;

		// Runs synchronously and ignores isRetrying. Every run appends SDK_VERSION again, and the
		// game version comes from NativeUtilities.
		DarkMatter.getInstance ().initialize (
			m_GameID,
			m_DevToken,
			m_ProdToken,
			m_IsDebugBuild);

		
		m_Progress = 1f;
		
		// The promise is already resolved. An exception from initialize is thrown to the caller
		// rather than rejecting.
		return new DeferredObject<Void, Exception, Void>()
			.resolve(null);
	}
}
