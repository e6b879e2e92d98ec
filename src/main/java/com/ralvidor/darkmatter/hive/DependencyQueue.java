package com.ralvidor.darkmatter.hive;

import android.util.Log;

import com.ralvidor.darkmatter.DarkMatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jdeferred.DoneCallback;
import org.jdeferred.impl.DefaultDeferredManager;

/**
 * A dependency collection list is a queue which processes its nodes in
 * a multi-threaded way, but only processes nodes in order of how the dependencies
 * for that node are fulfilled.
 * @param <T> The type of dependency that the collection can manage.
 */
public abstract class DependencyQueue<T extends DependencyNode>
{
    private List<T> m_Nodes = new ArrayList<>();

    private int QueueID = 0;
    private boolean m_IsRetrying = false;
    private boolean m_QueueComplete = false;
    private long m_QueueStartTime;

    private DefaultDeferredManager m_dm;

    /**
     * Indicates whether the collection has completed.
     * @return Flag indicating whether the collection has completed.
     */
    public boolean isQueueComplete( )
    {
        return m_QueueComplete;
    }

    /**
     * Gets the list of nodes in the collection.
     * @return The list of nodes in the collection.
     */
    public List<T> getNodes( ) {
        return m_Nodes;
    }

    /**
     * Sets the nodes in the collection.
     * @param value The new list of nodes of the collection.
     */
    public void setNodes( List<T> value ) {
        m_Nodes = value;
    }

    /**
     * Sets this collection's list of nodes and an identifying number for
     * the queue.
     * The identifying number is used so that several of these collections
     * can call the onQueueComplete method and each collection can discern
     * which collection triggered the call.
     * @param value The new list of nodes.
     * @param qID An identifying number for the collection.
     */
    public void setNodes( List<T> value, int qID) {
        m_Nodes = value;
        QueueID = qID;
    }

    /**
     * Initializes the dependency tree of this queue and its nodes.
     */
    public void initialize( ) {
        // Links must exist before processing, because dependenciesComplete reads them.
        linkDependencyNodes();

        for(int i = 0; i < m_Nodes.size(); i++){
            m_Nodes.get(i).preInitialize();
        }

        m_IsRetrying = false;
        startProcessingQueue();
    }

    /**
     * Retries the current state of the queue. That is, if some
     * units are complete, they don't have to reload.
     * If the process failed on the previous attempt, the action
     * won't be retried.
     */
    public void retryQueue( )
    {
        retryQueue(false);
    }

    /**
     * Retries the current state of the queue, where each action
     * can reset to default values.
     * If the process failed on the previous attempt, the action
     * won't be retried.
     * @param forceReloadAll Flag indicating whether the data
     *                       should be reloaded.
     */
    public void retryQueue( boolean forceReloadAll )
    {
        // Without forceReloadAll, complete nodes are skipped and started but unfinished nodes are
        // not started again.
        m_IsRetrying = true;

        if(forceReloadAll)
        {
            for(T node : m_Nodes)
            {
                node.reset();
            }
        }

        startProcessingQueue();
    }

    private void startProcessingQueue( )
    {
        DarkMatter.Log(Log.VERBOSE, "Hive", "Queue processing started.", null);
        m_QueueStartTime = System.currentTimeMillis();
        m_QueueComplete = false;

        // Created on demand because completion shuts the manager down and nulls it.
        if( m_dm == null ) {
            m_dm = new DefaultDeferredManager();
        }

        checkDependencyRoutines();
    }

    private synchronized void checkDependencyRoutines( )
    {
        boolean allComplete = true;

        // Runs once at start and again from every done callback, so each node starts as soon as
        // its last dependency completes. An empty node list completes at once. Done callbacks may
        // come on different threads, so rescans run one at a time and only the first to find all
        // nodes complete finishes the queue.
        for ( int i = 0; i < m_Nodes.size(); i++ )
        {
            T current = m_Nodes.get(i);

            if (!current.isComplete()) {

                // The started check keeps rescans from different callbacks from launching the same
                // node twice.
                if( current.dependenciesComplete() && !current.hasStarted() ) {
                    createNodeProcessCallbackRoutine( current );
                }

                allComplete = false;
            }
        }

        if( allComplete && !m_QueueComplete )
        {
            m_QueueComplete = true;

            long elapsedTimeMillis = System.currentTimeMillis() - m_QueueStartTime ;
            // Example: 1234 ms is logged as "1.234".
            float elapsed = elapsedTimeMillis/1000F;

            DarkMatter.Log( Log.VERBOSE, "Hive", "Queue finished processing all nodes in " + String.format(Locale.US, "%.3f", elapsed) + " seconds.", null );

            m_dm.shutdown();
            m_dm = null;

            onQueueComplete(QueueID);
        }
    }

    private void createNodeProcessCallbackRoutine( final DependencyNode node )
    {
        // Marked started before processNode so that any rescan skips this node, including one from
        // a done callback that fires at once.
        node.setStarted(true);

        final long nodeStartTime = System.currentTimeMillis();

        DarkMatter.Log(Log.VERBOSE, "Hive", "Started Node: " + node.getClass().getName(), null);

        // Only success is handled. A rejected promise leaves the node started but incomplete, so
        // the queue never completes until it is retried with a reset.
        m_dm.when(node.processNode(m_IsRetrying))
            .done(new DoneCallback<Void>() {
                @Override
                public void onDone(Void result) {
                    node.setComplete(true);

                    long elapsedTimeMillis = System.currentTimeMillis() - nodeStartTime;
                    float elapsed = elapsedTimeMillis / 1000F;

                    DarkMatter.Log(Log.VERBOSE, "Hive", "Completed Node: " + node.getClass().getName() + " (Time to process: " + String.format(Locale.US, "%.3f", elapsed) + ")", null);
                    checkDependencyRoutines(); // Check if any new routines can be executed.
                }
            });
    }

    private void linkDependencyNodes( ) {

        for ( int x = 0; x < m_Nodes.size(); x++) {

            if (m_Nodes.get(x) != null) {

                // Cleared first so that repeated initialize calls don't duplicate links.
                m_Nodes.get(x).getDependenciesNodes().clear();

                Class<DependencyNode>[] deps = m_Nodes.get(x).getTypeDependencies();

                for (Class<DependencyNode> type : deps) {

                    for (int y = 0; y < m_Nodes.size(); y++) {

                        // x != y keeps a node from depending on itself when its own type matches.
                        if (m_Nodes.get(y) != null && x != y) {

                            if (type.isAssignableFrom(m_Nodes.get(y).getClass())) {

                                m_Nodes.get(x).getDependenciesNodes().add(m_Nodes.get(y));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Invoked when the queue completes its processing.
     * @param id An identifying number for this queue.
     *           The developer will have declared/registered
     *           this queue with a specific id, so that
     *           the queue can discern itself within the call.
     */
    protected abstract void onQueueComplete( int id );
}
