/*
 * Dependency-graph node that sets up the user service after the DarkMatter and GameService nodes
 * it lists as dependencies. preInitialize registers the user service error table. processNode runs
 * UserService.initialize and reports progress. reset clears the profile manager and game service
 * singletons.
 */
package com.ralvidor.darkmatter.userservice;

import android.util.Log;

import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.DarkMatterNode;
import com.ralvidor.darkmatter.gameservice.GameService;
import com.ralvidor.darkmatter.gameservice.GameServiceNode;
import com.ralvidor.darkmatter.hive.DependencyNode;
import com.ralvidor.darkmatter.networking.Response;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class UserServiceNode extends DependencyNode
{
    @Override
    public void reset()
    {
        // Clearing these singletons lets the next UserService.initialize() obtain fresh instances
        // through their getInstance calls.
        super.reset();
        UserServiceProfileManager.reset();
        GameService.reset();
    }

    @Override
    public void preInitialize()
    {
        UserService.getInstance().preInitialize();
    }

    @Override
    public Promise<Void, Exception, Void> processNode(boolean isRetrying)
    {
        // Progress starts at 0 and is set to 1 once initialization settles, whether it succeeded
        // or failed.
        m_Progress = 0.0f;
        final DeferredObject<Void, Exception, Void> def = new DeferredObject<Void, Exception, Void>();

        Promise<Response, Exception, Void> promise = UserService.getInstance().initialize();

        // A failure is only logged. def still resolves with null, so the promise from processNode
        // never rejects and the node completes even when user setup failed.
        promise.fail(new FailCallback<Exception>()
        {
            @Override
            public void onFail(Exception err)
            {
                DarkMatter.Log(Log.ERROR, "UserServiceNode", err.getMessage(), err);

                m_Progress = 1.0f;
                def.resolve(null);
            }
        }).done(new DoneCallback<Response>()
        {
            @Override
            public void onDone(Response rsp)
            {
                m_Progress = 1.0f;
                def.resolve(null);
            }
        });

        return def.promise();
    }

    @Override
    public Class[] getTypeDependencies()
    {
        return new Class[]{
            DarkMatterNode.class, GameServiceNode.class
        };
    }
}
