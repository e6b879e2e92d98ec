package com.ralvidor.darkmatter.hive;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.Promise;

/**
 * A unit of work run by a DependencyQueue. The queue starts a node only when it is not complete,
 * not started, and every linked dependency is complete.
 */
public abstract class DependencyNode
{
    private boolean m_ProcessComplete = false;
    private boolean m_ProcessStarted = false;
    private List<DependencyNode> m_DependenciesNodes = new ArrayList<>();
    protected float m_Progress = 0;

    /**
     * Returns the process complete flag
     * @return Flag indicating whether process is complete.
     */
    public boolean isComplete()
    {
        return m_ProcessComplete;
    }

    /**
     * Sets the value of the process complete flag
     * @param value New value for the flag
     */
    public void setComplete(boolean value)
    {
        // The queue sets this only when the promise from processNode resolves.
        m_ProcessComplete = value;
    }

    /**
     * Gets the flag indicating whether the process has been started.
     * @return Flag indicating whether the process has been started.
     */
    public boolean hasStarted(){return m_ProcessStarted;}

    /**
     * Sets the value of the process started flag
     * @param value New value for the flag
     */
    public void setStarted(boolean value) { m_ProcessStarted = value; }

    /**
     * Gets the current progress of the node's process.
     * This should be implemented when progress can be reported.
     * @return The current progress of the node's process.
     */
    public float getProcessProgress() {
        return m_Progress;
    }

    /**
     * Gets the weight of the process, which is a quantitative measure
     * of the computational intensity of the process, relative to other
     * processes.
     * @return The relative weight of the process.
     */
    public float getProcessWeight() {
        // HiveManager uses this as the node's share of overall progress. Example: weights 1 and 3
        // with progress 1 and 0 give 0.25.
        return 1;
    }

    /**
     * Returns whether this control unit's dependencies have been
     * satisfied, i.e. those control units which this control requires to
     * be initialized, are initialized.
     * @return Flag indicating whether the dependencies have been satisfied.
     */
    public boolean dependenciesComplete()
    {
        // A node with no dependencies counts as ready straight away.
        for (DependencyNode unit : m_DependenciesNodes)
        {
            if (!unit.isComplete())
            {
                return false;
            }
        }

        return true;
    }

    /**
     * The list of Dependency Nodes which must complete before this node
     * can be processed.
     * For internal use only.
     * @return The list of dependency nodes.
     */
    public List<DependencyNode> getDependenciesNodes() {
        // This list is live. DependencyQueue clears and refills it each time it links nodes.
        return m_DependenciesNodes;
    }

    /**
     * Overrides the list of dependency nodes which must complete
     * before this node can be processed.
     * For internal use only.
     * @param value The new list of dependency nodes.
     */
    public void setDependenciesNodes(List<DependencyNode> value) {
        m_DependenciesNodes = value;
    }

    /**
     * Processes the node's functional execution.
     * This method must be overridden.
     * @param isRetry Flag indicating whether this processing is a retry.
     * @return The promise object which indicates the promise of the result of this
     * node's functional execution. That is, the node's allotted work should be marked
     * as complete and resolved by this promise.
     */
    public abstract Promise<Void, Exception, Void> processNode(boolean isRetry);

    /**
     * The writer of a dependency node overrides this
     * method to resolve dependencies of the node.
     * These need not be complete but only constructed.
     * For example, classes that derive from DependencyQueue are
     * constructed but not necessarily processing.
     * @return An array of the classes that this node depends on.
     */
    public Class[] getTypeDependencies() {
        // Each class links every other node in the queue that is assignable to it, so a supertype
        // matches all of its subtypes. A class that no node matches adds no dependency.
        return new Class[] { };
    }

    /**
     * Resets the flags of the node to allow reprocessing of the node.
     */
    public void reset(){
        // Clearing the started flag is what lets the queue run this node again. A node whose
        // promise failed stays started and is skipped by a retry without reset. Dependency links
        // are kept.
        m_Progress = 0;
        m_ProcessComplete = false;
        m_ProcessStarted = false;
    }

    /**
     * Pre-initializes the node for processing. A node MUST be preinitialized before processing its functionality.
     */
    public void preInitialize(){

    }
}
