/*
 * Receives the version string and build number parsed from the server reply.
 */
package com.synorel.sigilo.messaging;

public interface WebVersionCallback {
    void webVersionRecieved(String version, int build);
}
