/*
 * Contract for loading, caching and saving user profiles, with jdeferred promises for asynchronous
 * work and plain returns for lookups. UserService calls the six-argument Initialize first, passing
 * itself and the UserServiceDataModel singleton. Only after that promise resolves does it fetch
 * the local user's data or create a new local profile.
 */
package com.ralvidor.darkmatter.userservice;

import com.ralvidor.darkmatter.IDarkMatter;
import com.ralvidor.darkmatter.gameservice.IGameService;
import com.ralvidor.darkmatter.gameservice.IManifest;
import com.ralvidor.darkmatter.networking.INetworkManager;
import com.ralvidor.darkmatter.networking.Response;
import com.ralvidor.darkmatter.userservice.datatypes.UserServiceDataModel;

import java.util.List;
import java.util.Map;

import org.jdeferred.Promise;

public interface IUserServiceProfileManager
{
    public Promise<Response, Exception, Void> Initialize();

    /**
     * UserService chains initializeLocalUser onto this promise with a DonePipe, so a rejection
     * here skips user setup and becomes the result of UserService.initialize.
     */
    public Promise<Response, Exception, Void> Initialize(IManifest manifest, IDarkMatter darkMatter, IUserService userService, UserServiceDataModel model, INetworkManager networkManager, IGameService gameService);

    public UserServiceProfile getLocalUserData();

    public UserServiceProfile getUserData(String userId);

    /**
     * UserService calls this with the local user id, createIfNone true and profile key
     * "onLoad".
     */
    public Promise<UserServiceProfile, Exception, Void> getUserData(String userId, boolean createIfNone, String profileKey);

    public Promise<Map<String,UserServiceProfile>, Exception, Void> getUserData(List<String> userIds, boolean createIfNone, boolean stopOnFail, String profileKey);

    public Map<String, UserServiceProfile> getUserMap(List<String> userIds);

    public Promise<Map<String, UserServiceProfile>, Exception, Void> getAllUserData();

    public Promise<Response, Exception, Void> setLocalUserData(UserServiceProfile profile);

    public Promise<Response, Exception, Void> addUserData(UserServiceProfile profile, boolean forceIfFound);

    /**
     * UserService.initializeLocalUser calls this instead of getUserData when it is asked to reset
     * to defaults, which is the case when the new-user flag was set before initialize.
     */
    public Promise<Response, Exception, Void> initializeNewLocalUserProfile();

    public int getMaxUserDataFetchCount();

    public void resetUserToken();
}
