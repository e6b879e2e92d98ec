package com.ralvidor.darkmatter.gameservice;

import com.ralvidor.darkmatter.IDarkMatter;
import com.ralvidor.darkmatter.networking.INetworkManager;
import com.ralvidor.darkmatter.networking.Response;

import java.lang.reflect.Type;
import java.util.Date;

import org.jdeferred.Promise;

/**
 * Manifest access for the game service. initialize receives the DarkMatter, usertypes, network
 * manager and game service collaborators it works with. Update checks and new-manifest checks are
 * asynchronous and report through promises.
 */
public interface IManifest {
    /*
    Checks for an update to the manifest.
     */
    public Promise<Response, Exception, Void> checkForUpdate();

    /*
    Checks if there is a new manifest available
     */
    public Promise<Boolean, Exception, Void> hasNewManifest();

    /*
    Initialize manifest
     */
    public void initialize(IDarkMatter darkMatter, IUsertypes usertypes, INetworkManager networkManager, IGameService gameService);
    /*
    Has the manifest information been loaded given the inputValues.
     */
    public boolean hasManifest();
    /*
    Is there an update check underway.
     */
    public boolean isCheckingForUpdate();
    /*
    Gets the timeOfLastCheck
     */
    public Date getTimeOfLastCheck();
    /*
    Gets the LastServerTimestamp
    */
    public Date getLastServerTimestamp();
    /*
    Gets the current server timestamp.
    @return The timestamp of the server retrieved in the HTTP HEADER
    */
    public Date getCurrentServerTimestamp();

    /**
     Checks how long its been since a manifest download occurred and see if it expires.
     @return  True if expired, otherwise false.
     */
    public boolean hasManifestExpiryElapsed();

    /*
    Invalidate the manifest
     */
    public void invalidateManifest();

    /*
    Convenience method that gets a value located on a given path on the manifest.
     */
    public <T> T getValue(Class<T> type, T defaultValue, String... path);

    /*
    Gets a value from the manifest.
     */
    public <T> T getValue(Type type, T defaultValue, String... path);
}
