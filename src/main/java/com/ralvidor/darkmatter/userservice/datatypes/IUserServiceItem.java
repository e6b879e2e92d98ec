/*
 * Common contract for bank and storage items: title, reset, value text, game config.
 */
package com.ralvidor.darkmatter.userservice.datatypes;

import com.google.gson.JsonObject;

public interface IUserServiceItem {
    public String getTitle();
    public void setToInitValue();
    public String valueToString();
    public JsonObject getGameConfig();
}
