package com.ralvidor.darkmatter.gameservice;

import java.util.List;

/**
 * Client-set dynamic usertypes and server-set usertypes. getUserTypesAll combines them according
 * to getUsertypeMethod.
 */
public interface IUsertypes {
    public void initialize();
    public void initialize(IManifest manifest);

    /*
    Updates the user types from the manifest.
     */
    public void updateValuesFromManifest(IManifest manifest);

    /**
     * Sets the usertypes that the server has passed down.
     *
     * @param userTypes The server usertypes.
     */
    public void setServerUserTypes(List<String> userTypes);

    /**
     * The source of truth for the usertypes. This will return the usertypes
     * either server set usertypes or use a combination of the client and server side
     * usertypes. This is configurable with the UsertypeMethod.
     * Note: allUserTypes cannot be directly set but instead it is computed from
     * the values of dynamicUserTypes and serverUserTypes.
     * @return The computed usertypes for requests.
     */
    public List<String> getUserTypesAll();

    /**
     * Gets the user types set by the client. These are included in the request.
     */
    public List<String> getUserTypesDynamic();

    /**
     * Gets the usertypes that were set by the server.
     */
    public List<String> getUserTypesServer();

    /*
    Clear the usertypes from memory.
     */
    public void clearAllUserTypes();

    /**
     * Determines whether the all usertypes are defined by the server or are additive/override the usertypes
     * defined by the server
     */
    public UsertypeMethod getUsertypeMethod();

    /**
     * Selects how getUserTypesAll combines dynamic and server usertypes.
     */
    public boolean setUserTypeMethod(UsertypeMethod method);

    /**
     * Modifies the request URL to include the usertypes.
     * @param urlToModify The URL as a string
     * @return the URL with the usertypes appended to it. The string will be unchanged if
     * there are no usertypes.
     */
    public String addUsertypesToRequestURL(String urlToModify);

    /**
     * Adds a usertype to the set of usertypes that will be included in game server requests.
     *
     * @param userType - the usertype to include
     * @return true if there was a change to the userType list.
     */
    public boolean addUserType(String userType);

    /**
     * List form of addUserType.
     */
    public boolean addUserType(List<String> userTypes);

    /**
     * Removes the usertype from the list of usertypes to send with requests.
     * @param userType The usertype to remove from the list
     * @return false if the usertype did not exist
     */
    public boolean removeUserType(String userType);

    /**
     * List form of removeUserType.
     */
    public boolean removeUserType(List<String> userTypes);
}
