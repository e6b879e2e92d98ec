package com.ralvidor.darkmatter.hive;

/**
 * Interface used by the Hive object in order to tell
 * listeners when the Hive has finished executing its
 * callback accordingly.
 */
public interface IHiveInitializationListener
{
    /**
     * This method is called for all classes implementing this
     * interface when the hive has completed processing its queue.
     */
    void hiveInitializationComplete();

    /**
     * Called about every 100 ms from HiveManager's polling task with a value from 0 to 1.
     */
    void hiveProcessesProgress(float progress);
}
