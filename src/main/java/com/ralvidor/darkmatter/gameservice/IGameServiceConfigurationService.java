package com.ralvidor.darkmatter.gameservice;

import java.util.Map;

/**
 * Implemented by GameServiceConfigurationService, which rejects duplicate keys rather than
 * replacing entries, and returns null with a log entry on any lookup miss.
 */
public interface IGameServiceConfigurationService {
    /*
    Gets the key to the currently active configuration.
     */
    public String getActiveConfigKey();
    /*
    Gets the currently active configuration.
     */
    public GameServiceConfiguration getActiveConfiguration();
    /*
    Activates the requested configuration.
    @param key The configuration to activate, if found.
    @return True on success.
     */
    public boolean setActiveConfiguration(String key);
    /*
    Adds a new config
    @param key The name to refer to this configuration by
    @param config The configuration to use
    @return True if added, false otherwise
     */
    public boolean addConfiguration(String key, GameServiceConfiguration config);
    /*
    Adds a new endpoint
    @param key Key name of the endpoint
    @param endpoint The endpoint to call or set
    @return True on success
     */
    public boolean addEndpoint(String key, Endpoint endpoint);
    /**
     * Overload that wraps url in a new Endpoint.
     */
    public boolean addEndpoint(String key, String url);
    /*
    Gets the path value for a given endpoint key.
    @param key The key mapping to the value of endpoint to retrieve
    @return The endpoint path
     */
    public String getEndpointPath(String key);
    /*
    Gets the path value for a given endpoint key. The url should be specified as follows
    Ex. key = /users/myfriends/{0} (where {0} = first parameter)
    You can add as many parameters such as {n} as needed.
    */
    public String getEndpointPath(String key, String... parameters);

    /**
     * GameServiceConfigurationService returns its live map, not a copy.
     */
    public Map<String, GameServiceConfiguration> getAllConfigurations();
}
