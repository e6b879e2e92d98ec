package com.ralvidor.darkmatter.gameservice;

import com.ralvidor.darkmatter.networking.Response;

import java.util.Map;

import org.jdeferred.Promise;

/**
 * Game service operations GameServiceRequest depends on: header and auth-body generation, the
 * active configuration, and control of the login session and install.
 */
public interface IGameService {
    /**
     * Generates a hash given the body string (as in the JSON string from file) using the
     * game service configuration's key.
     * This is used to compute the signature of a request to the game server.
     * @param body - The body string (the raw JSON string data that is being sent) of a request
     * @return The generated hash based on the game services configuration key.
     */
    public String generateSignatureHash(String body);

    /**
     * Given a request object it generates the headers for the game server
     * url for the request.
     *
     * @param request Target request.
     * @return The key value string map corresponding to the headers for a
     * game server request.
     */
    public Map<String, String> generateHeadersForRequest( GameServiceRequest request);

    /**
     * Given a request object it generates the authorization values for the game server
     * url for the request.
     *
     * @param request Target request.
     * @return The key value object map corresponding to the authorization values for a
     * game server request.
     */
    public Map<String, Object> getRequestBodyWithAuthValues( GameServiceRequest request );

    /*
    Gets all available configurations.
     */
    public Map<String, GameServiceConfiguration> getAllConfig();
    /*
    Gets the current active configuration.
     */
    public GameServiceConfiguration getActiveConfig();
    /**
     * Key of the active configuration, one of the keys in getAllConfig.
     */
    public String getActiveConfigKey();

    public int getFailedInitAttempts();
    public void invalidateSession();
    public void invalidateInstall();

    /**
     * Login and logout return promises settled with the server response or the failure.
     */
    public Promise<Response, Exception, Void> loginGuest();
    public Promise<Response, Exception, Void> loginFacebook(String token, boolean forceOverwrite, String uid);
    public Promise<Response, Exception, Void> resolveConflictFacebook(String token);
    public Promise<Response, Exception, Void> logout();
    public boolean hasLoginCredentials();
    public GameServiceLoginStatus getLoginStatus();
    public String getFacebookToken();
    public void setFacebookToken(String token);
}
