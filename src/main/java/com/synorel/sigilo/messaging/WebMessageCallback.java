/*
 * Delivers one WebMessage to the code that asked for it.
 */
package com.synorel.sigilo.messaging;

public interface WebMessageCallback {
    void webMessageReceived(WebMessage webMessage);
}
