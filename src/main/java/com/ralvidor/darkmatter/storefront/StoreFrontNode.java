/*
 * Creates and registers the StoreFront singleton during preInitialize, then loads its product data
 * from the manifest in processNode, which runs after the game service and chronos nodes listed as
 * dependencies.
 */
package com.ralvidor.darkmatter.storefront;

import com.ralvidor.darkmatter.chronos.ChronosNode;
import com.ralvidor.darkmatter.gameservice.GameServiceNode;
import com.ralvidor.darkmatter.hive.DependencyNode;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class StoreFrontNode extends DependencyNode {
    @Override
    public void preInitialize() {
        StoreFront sf = new StoreFront();
        // Throws if a StoreFront instance is already registered.
        sf.preInitialize();
    }

    @Override
    public Promise<Void, Exception, Void> processNode(boolean isRetrying) {
        m_Progress = 0;
        StoreFront.getInstance().initializeFromManifest();
        m_Progress = 1;

        // Initialization above is synchronous, so the promise is returned already resolved.
        DeferredObject<Void, Exception, Void> deferred = new DeferredObject<>();
        deferred.resolve(null);
        return deferred;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class[] getTypeDependencies() {
        return new Class[]{GameServiceNode.class, ChronosNode.class};
    }
}
