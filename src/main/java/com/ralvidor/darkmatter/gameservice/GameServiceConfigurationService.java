/*
 * Keeps named game-service configurations and named endpoint paths in two hash maps, plus the key
 * of the single active configuration. A configuration is added only once per key and only after it
 * passes isValid, and setActiveConfiguration accepts only a key that was already added, so
 * addConfiguration must come first. Endpoint paths are looked up by key and may contain {n}
 * placeholders, which the varargs getEndpointPath fills in. Both construction and postDeserialize
 * make sure the identify and login endpoints exist with a non-empty path. Failures are logged and
 * returned as null or false rather than thrown.
 */
package com.ralvidor.darkmatter.gameservice;

import android.util.Log;

import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.NativeUtilities;
import com.ralvidor.darkmatter.PostDeserializeEnabler;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class GameServiceConfigurationService implements IGameServiceConfigurationService,
                                                        PostDeserializeEnabler.PostDeserialize {

  /**
   * Stays null until setActiveConfiguration succeeds, and while it is null getActiveConfiguration
   * logs an error and returns null.
   */
  private String                                    activeConfigurationKey = null;
  private Map<String, GameServiceConfiguration>     configurations         = null;
  private Map<String, Endpoint>                      endpoints              = null;

  public GameServiceConfigurationService() {
    configurations = new HashMap<String, GameServiceConfiguration>();
    endpoints = new HashMap<String, Endpoint>();

    // Seeds the identify and login endpoints so they resolve even before any addEndpoint call.
    this.validateDefaultEndpoints();
  }

  @Override
  public void postDeserialize() {
    // Re-applies the default endpoints to whatever map deserialization produced, keeping any
    // non-empty paths that are already present.
    this.validateDefaultEndpoints();
  }

  public String getActiveConfigKey() {
    return activeConfigurationKey;
  }

  public GameServiceConfiguration getActiveConfiguration() {
    GameServiceConfiguration result = null;

    if (!NativeUtilities.isNullOrEmpty(activeConfigurationKey) &&
        configurations != null && configurations.containsKey(activeConfigurationKey)) {
      result = configurations.get(activeConfigurationKey);
    } else {
      DarkMatter.Log(Log.ERROR, "GameServiceConfigurationService", "getActiveConfiguration - no active configuration found.", null);
    }

    return result;
  }

  public boolean setActiveConfiguration(String key) {
    boolean success = false;

    if (!NativeUtilities.isNullOrEmpty(key)) {
      if (configurations != null && configurations.containsKey(key)) {
        activeConfigurationKey = key;
        success = true;
      } else {
        DarkMatter.Log(Log.ERROR, "GameServiceConfigurationService", "setActiveConfiguration - unable to set configuration " + key, null);
      }
    } else {
      DarkMatter.Log(Log.ERROR, "GameServiceConfigurationService", "setActiveConfiguration - null or empty configuration key.", null);
    }

    return success;
  }

  public boolean addConfiguration(String key, GameServiceConfiguration config) {
    boolean success = false;

    if (!NativeUtilities.isNullOrEmpty(key) &&
        config != null && config.isValid()) {
      // Each key can be registered only once: a second add with the same key is refused, and the
      // first configuration stays.
      if (!configurations.containsKey(key)) {
        configurations.put(key, config);
        success = true;
      } else {
        DarkMatter.Log(Log.ERROR, "GameServiceConfigurationService", "addConfiguration - There is already a configuration for key " + key, null);
      }
    } else {
      DarkMatter.Log(Log.ERROR, "GameServiceConfigurationService", "addConfiguration - The key or configuration is invalid.", null);
    }

    return success;
  }

  public boolean addEndpoint(String key, Endpoint endpoint) {
    boolean success = false;

    // Endpoints are checked only for being non-null, so an Endpoint with an empty path is accepted
    // here.
    if (!NativeUtilities.isNullOrEmpty(key) &&
        endpoint != null) {
      if (!endpoints.containsKey(key)) {
        endpoints.put(key, endpoint);
        success = true;
      } else {
        DarkMatter.Log(Log.ERROR, "GameServiceConfigurationService", "addEndpoint - There is already an endpoint for key " + key, null);
      }
    } else {
      DarkMatter.Log(Log.ERROR, "GameServiceConfigurationService", "addEndpoint - The key or endpoint is invalid.", null);
    }

    return success;
  }

  public boolean addEndpoint(String key, String url) {
    return this.addEndpoint(key, new Endpoint(url));
  }

  public String getEndpointPath(String key) {
    String result = null;

    if (!NativeUtilities.isNullOrEmpty(key)) {
      if (endpoints.containsKey(key)) {
        Endpoint ep = endpoints.get(key);
        // Returns the stored path as it is, which may be an empty string.
        result = ep.path;
      } else {
        DarkMatter.Log(Log.ERROR, "GameServiceConfigurationService", "getEndpointPath - No endpoint found for key " + key, null);
      }
    } else {
      DarkMatter.Log(Log.ERROR, "GameServiceConfigurationService", "getEndpointPath - The requested key is null or empty.", null);
    }

    return result;
  }

  public String getEndpointPath(String key, String... values) {
    String result = null;
    String endpoint = this.getEndpointPath(key);

    // Returns null when the lookup failed (that case was already logged) or when the stored path
    // is empty.
    if (!NativeUtilities.isNullOrEmpty(endpoint)) {
      // Counts the '{' characters: "/users/{0}/friends/{1}" splits into three pieces, so count is
      // 2 and exactly two values must be passed.
      int count = endpoint.split("\\{").length - 1;

      if (values.length != count) {
        DarkMatter.Log(Log.ERROR, "GameServiceConfigurationService", "getEndpointPath - Invalid parameter count " + count + " for endpoint " + endpoint, null);
      } else {
        try {
          // MessageFormat replaces {0}, {1} and so on by index; a malformed pattern throws
          // IllegalArgumentException, which is logged and leaves the result null.
          result = MessageFormat.format(endpoint, (Object[])values);
        } catch (IllegalArgumentException e) {
          DarkMatter.Log(Log.ERROR, "GameServiceConfigurationService",  "getEndpointPath - Format error key: " + key + " ep:" + endpoint + " msg:" + e.getMessage(), e);
        }
      }
    }

    return result;
  }

  private void validateDefaultEndpoints() {
    this.validateDefaultEndpoint("identify", "/users/identify");
    this.validateDefaultEndpoint("login", "/users/login/facebook");
  }

  /**
   * Adds the default when the key is absent and fills in the path when it is empty, so a non-empty
   * path is never overwritten.
   */
  private void validateDefaultEndpoint(String key, String url) {
    if (endpoints.containsKey(key)) {
      Endpoint ep = endpoints.get(key);
      if (NativeUtilities.isNullOrEmpty(ep.path)) {
        ep.path = url;
      }
    } else {
      endpoints.put(key, new Endpoint(url));
    }
  }

  @Override
  public Map<String, GameServiceConfiguration> getAllConfigurations() {
    // Returns the live map, so any change a caller makes alters this service's configurations
    // directly.
    return this.configurations;
  }
}
