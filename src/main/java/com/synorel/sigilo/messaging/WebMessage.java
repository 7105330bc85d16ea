/*
 * Plain holder for one server message: text and title, start and expiration times, a UUID, image
 * and link addresses, and a testing flag.
 */
package com.synorel.sigilo.messaging;

public class WebMessage {

    public String text;
    public long messageStart;
    public long messageExpiration;
    public String messageUUID;
    public String title;
    /**
     * FetchWebImages passes this through ServerUrl.resolve before downloading.
     */
    public String imageURL;
    /**
     * Opened with an ACTION_VIEW intent when the notification is tapped.
     */
    public String linkURL;
    public boolean testing;

    public WebMessage(String text, long messageStart, long messageExpiration, String messageUUID, String title, String imageURL, String linkURL, boolean testing) {
        this.text = text;
        this.messageStart = messageStart;
        this.messageExpiration = messageExpiration;
        this.messageUUID = messageUUID;
        this.title = title;
        this.imageURL = imageURL;
        this.linkURL = linkURL;
        this.testing = testing;
    }

}
