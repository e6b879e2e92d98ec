/*
 * Chooses the debug or production game service configuration, registers three dependency nodes
 * with the HiveManager singleton, and initializes it.
 */
package com.ralvidor.googleplay.skipbo.free;

import android.app.Activity;

import com.ralvidor.darkmatter.DarkMatterNode;
import com.ralvidor.darkmatter.analytics.AnalyticsAPI;
import com.ralvidor.darkmatter.gameservice.GameServiceConfiguration;
import com.ralvidor.darkmatter.hive.DependencyNode;
import com.ralvidor.darkmatter.hive.HiveManager;
import com.ralvidor.darkmatter.userservice.UserServiceNode;
import com.ralvidor.googleplay.skipbo.free.services.SkipboGameServicesNode;

import java.util.Arrays;

public class DarkMatterService
{

    public void init(Activity curActivity,boolean isDebug, GameServiceConfiguration configDebug,GameServiceConfiguration configProd)
    {
        GameServiceConfiguration configuration;
        if (isDebug)
        {
            configuration = configDebug;
        }
        else
        {
            configuration = configProd;
        }

        // The game id comes from the chosen configuration, but both sku ids are passed, so
        // configDebug and configProd must both be non-null whatever isDebug is.
        DependencyNode dmn = new DarkMatterNode(curActivity, configuration.gameId, configDebug.skuid, configProd.skuid, isDebug);
        DependencyNode gsn = new SkipboGameServicesNode(configuration);
        HiveManager.getInstance().setNodes(Arrays.asList(dmn, gsn, new UserServiceNode()));
        HiveManager.getInstance().initialize();
    }

    /**
     * Static and separate from init; each call creates its own AnalyticsAPI.
     */
    public static void initAnalytic()
    {
        AnalyticsAPI analyticsAPI = new AnalyticsAPI();
        analyticsAPI.preInitialize();
        analyticsAPI.initialize();
    }
}
