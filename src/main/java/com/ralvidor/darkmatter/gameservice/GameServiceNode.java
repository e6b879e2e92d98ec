/*
 * Startup dependency node that runs GameService initialization after DarkMatterNode. preInitialize
 * prepares the GameService and manifest singletons, processNode starts GameService.initialize with
 * the stored configuration, and reset clears Usertypes, manifest and GameService state after the
 * base reset. The promise returned by processNode resolves whether initialization succeeds or
 * fails; a failure is only logged.
 */
package com.ralvidor.darkmatter.gameservice;

import android.util.Log;

import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.DarkMatterNode;
import com.ralvidor.darkmatter.hive.DependencyNode;
import com.ralvidor.darkmatter.networking.Response;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * GameServiceNode is used to initialize the game service.
 * It depends on DarkMatterNode.
 */
public class GameServiceNode extends DependencyNode {

    protected GameServiceConfiguration m_Config;

    public GameServiceNode() {
        this(null);
    }

    /**
     * A null config, as set by the no-argument constructor, is passed unchanged to
     * GameService.initialize.
     */
    public GameServiceNode(GameServiceConfiguration config) {
        this.m_Config = config;
    }

    public void reset() {
        super.reset();

        com.ralvidor.darkmatter.gameservice.Usertypes.reset();
        com.ralvidor.darkmatter.gameservice.manifest.reset();
        com.ralvidor.darkmatter.gameservice.GameService.reset();
    }

    public void preInitialize() {
        GameService.getInstance().preInitialize();
        manifest.getInstance().preInitialize();
    }

    public Promise<Void, Exception, Void> processNode(boolean isRetrying) {
        final DeferredObject<Void, Exception, Void> def = new DeferredObject<>();
        final GameServiceNode self = this;
        // Progress restarts at 0 on every run, including retries, and becomes 1 on both outcomes.
        this.m_Progress = 0f;
        GameService.getInstance().initialize(this.m_Config).fail(new FailCallback<Exception>() {
            @Override
            public void onFail(Exception initError) {
                DarkMatter.Log(Log.ERROR, "GameServiceNode", initError.getMessage(), initError);
                self.m_Progress = 1f;
                // Resolves instead of rejecting, so an initialization error does not surface as a
                // node failure.
                def.resolve(null);
            }
        }).done(new DoneCallback<Response>() {
            @Override
            public void onDone(Response rsp) {
                self.m_Progress = 1f;
                def.resolve(null);
            }
        });

        return def.promise();
    }

    public Class[] getTypeDependencies() {
        // Declares DarkMatterNode as the only prerequisite.
        return new Class[]{ DarkMatterNode.class };
    }
}
