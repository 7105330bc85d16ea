package com.synorel.sigilo.cloud;

/*
 * Receives sync state changes.
 */
public interface SyncTaskEventListener
{

    /**
     * Called with each new SyncProgress state of a sync.
     */
    public void        syncStateChange(SyncProgress syncProgress);

}
