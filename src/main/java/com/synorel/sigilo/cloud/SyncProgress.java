package com.synorel.sigilo.cloud;

/*
 * Progress states and results of a sync.
 */

public enum SyncProgress {

    /**
     * Progress phases come first; the RESULT_ values are final outcomes.
     */
    PROGRESS_SYNC_CONNECTING,
    PROGRESS_SYNCING,

    RESULT_NO_CONNECT,
    RESULT_CANCEL,
    RESULT_SYNC_SUCCESS,
    RESULT_SYNC_FAIL,
    RESULT_SYNC_NOT_NEEDED,
    RESULT_SYNC_ACCESS_DENIED

}
