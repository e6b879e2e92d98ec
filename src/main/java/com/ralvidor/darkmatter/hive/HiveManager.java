package com.ralvidor.darkmatter.hive;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdeferred.DoneCallback;
import org.jdeferred.impl.DefaultDeferredManager;

/**
 * Represents the globally-accessible dependency manager.
 */
public class HiveManager extends DependencyQueue<DependencyNode>
{
    // Copied on write: the polling task and the completion walk it while others add or remove.
    private List<IHiveInitializationListener> m_Listeners = new CopyOnWriteArrayList<>();

    private static HiveManager m_Instance;

    /**
     * Starts a background task that reports progress every 100 ms until the queue completes. It
     * always reports at least once, and an interrupt ends it early.
     */
    private HiveManager(){
        final DefaultDeferredManager dm = new DefaultDeferredManager();

        dm.when( new Runnable() {
            @Override public void run() {
                do {
                    onProcessProgress();

                    try{
                        Thread.sleep(100);
                    }
                    catch (InterruptedException ignored){
                        return;
                    }
                } while ( !isQueueComplete() );
            }
        }).done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void result) {
                // Stop monitoring the nodes.
                dm.shutdown();
            }
        });
    }

    /**
     * Gets the instance of the Hive manager.
     *
     * @return the instance of the Hive manager.
     */
    public static HiveManager getInstance(){
        // Lazily created, so the first call also starts the progress-polling task.
        if( m_Instance == null ){
            m_Instance = new HiveManager();
        }

        return m_Instance;
    }

    /**
     * Adds a listener for events emitted by the Hive.
     *
     * @param listener The event listener object.
     */
    public void addHiveListener(IHiveInitializationListener listener){
        Log.i("devuser","add listener!!!");
        m_Listeners.add(listener);
    }

    /**
     * Removes a registered listener from the Hive.
     *
     * @param listener The event listener object.
     */
    public void removeHiveListener(IHiveInitializationListener listener){
        m_Listeners.remove(listener);
    }

    /**
     * DO NOT USE. This method is for internal use only.
     *
     * When the queue finishes routines, this is invoked.
     */
    @SuppressWarnings("UnusedParameters")
    private void onInitializationComplete( int id ) {
        // The id is ignored. Every listener is notified for any completion.
        for( IHiveInitializationListener listener : m_Listeners) {
            listener.hiveInitializationComplete();
        }
    }

    /**
     * DO NOT USE. This method is for internal use only.
     *
     * Called to deliver to all listeners the current process.
     */
    private void onProcessProgress(){

        float progress = calculateProgress();

        for( IHiveInitializationListener listener : m_Listeners) {
            listener.hiveProcessesProgress(progress);
        }
    }

    /**
     * DO NOT USE. This method is for internal use only.
     *
     * Calculates the progress by finding all of the
     * weights of all of the current nodes of the manager.
     *
     * @return the calculated progress.
     */
    private float calculateProgress(){
        float totalWeight = 0;
        float progress = 0;

        for(DependencyNode node : getNodes()){
            // Weighted average of node progress. Example: weights 1 and 1 with progress 0.5 and 1
            // give 0.75.
            totalWeight += node.getProcessWeight();
        }

        for(DependencyNode node : getNodes()){
            progress += node.getProcessProgress() * node.getProcessWeight();
        }

        // Without any weight (e.g. no nodes yet) the division would yield NaN.
        if (totalWeight > 0) {
            progress /= totalWeight;
        }

        return Math.max(0F, Math.min(1F, progress));
    }

    public void clearHiveListener(){
        m_Listeners.clear();
    }

    @Override
    protected void onQueueComplete(int id){
        onInitializationComplete(id);
    }
}
