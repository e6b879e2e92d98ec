/*
 * Holds one endpoint path, which is empty unless a URL string is given.
 */
package com.ralvidor.darkmatter.gameservice;

public class Endpoint {
  String path = "";

  public Endpoint() {
  }

  public Endpoint(String url) {
    this.path = url;
  }
};
