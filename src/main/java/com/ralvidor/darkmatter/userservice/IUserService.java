/*
 * Contract for the user service: setting up the local user and keeping the user token and new-user
 * flag.
 */
package com.ralvidor.darkmatter.userservice;

import com.ralvidor.darkmatter.networking.Response;

import org.jdeferred.Promise;

public interface IUserService
{
   public Promise<Response, Exception, Void> initializeLocalUser(boolean resetToDefaults);

   public String getUserToken();

   public void setUserToken(String value);

   public void setNewUser(boolean value);
}
