package com.ralvidor.darkmatter.chronos;

import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.gameservice.GameServiceNode;
import com.ralvidor.darkmatter.gameservice.manifest;
import com.ralvidor.darkmatter.hive.DependencyNode;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * The Chronos node of the hive
 *
 */
public class ChronosNode extends DependencyNode {

	/**
	 * The Chronos manager instance
	 */
	private ChronosManager m_Instance;
	
	/**
	 * Creates the Chronos manager and registers the time sequence deserializer
	 */
	@Override
	public void preInitialize() {
		super.preInitialize();
		
		m_Instance = new ChronosManager();
		m_Instance.preInitialize();
		
		// Registers the TimeSequence reader on the shared builder; it handles the "startTime",
		// "endTime" and "duration" keys.
		DarkMatter.gsonBuilder().registerTypeAdapter(TimeSequence.class, new TimeSequence.TimeSequenceDeserializer());
	}
	
	/**
	 * Processes the chronos node
	 */
	@Override
	public Promise<Void, Exception, Void> processNode( boolean isRetrying ) {
		// On retry, sequences loaded earlier from the manifest are dropped so they are not added
		// twice; code-created ones are kept.
		if( isRetrying ) {
			ChronosManager.clearSequences( false );
		}
		
		m_Progress = 0f;
		
		TimeSequence[] sequences = manifest.getInstance().getValue( TimeSequence[].class, null, new String[] { "Timers" } );
		
		m_Progress = 0.5f;
		
		// A missing or empty "Timers" entry adds nothing.
		if( sequences != null && sequences.length > 0 )
			ChronosManager.addSequences( sequences );
		
		m_Progress = 1f;
		
		// All work is done synchronously, so the promise is returned already resolved.
		return new DeferredObject<Void, Exception, Void>().resolve(null);
	}
	
	/**
	 * The type dependencies of this node
	 * These are the types that must be initialized before this one
	 * 
	 * @see com.ralvidor.darkmatter.hive.DependencyNode#getTypeDependencies()
	 */
	@Override
	public Class[] getTypeDependencies() {
		// The game service node must be initialized first, since processNode reads its manifest.
		return new Class[] { GameServiceNode.class };
	}
}
