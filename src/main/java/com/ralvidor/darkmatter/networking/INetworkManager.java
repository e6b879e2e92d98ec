/*
 * Sends a request and returns a promise of its Response or failure.
 */
package com.ralvidor.darkmatter.networking;

import org.jdeferred.Promise;

public interface INetworkManager {

    Promise<Response, Exception, Void> send(IRequest request);

}
