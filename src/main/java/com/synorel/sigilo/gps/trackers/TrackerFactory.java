package com.synorel.sigilo.gps.trackers;

public class TrackerFactory {

    /**
     * This is the order they appear in spinner dropdown.
     */
    public static final SigiloGPSTracker[] AVAILABLE_TRACKERS = {SigiloGPSTracker.NONE, SigiloGPSTracker.SN611A, SigiloGPSTracker.SN611B, SigiloGPSTracker.G797, SigiloGPSTracker.SN900};

    /**
     * @param trackerId -- the tracker type id
     * @return the {@link SigiloGPSTracker} that corresponds to the type id
     */
    public static SigiloGPSTracker getGPSTrackerFromType(int trackerId) {
        // An unknown id maps to NONE instead of null.
        SigiloGPSTracker[] trackers = SigiloGPSTracker.values();
        for(int i = 0; i < trackers.length; i++){
            if (trackers[i].getTrackerId() == trackerId){
                return trackers[i];
            }
        }
        return SigiloGPSTracker.NONE;
    }

    /**
     * @param trackerTypeId a tracker type id
     * @return the position in the dropdown used to display the list, 0 if not found
     */
    public static int getTrackerDropDownPosition(int trackerTypeId) {
        for (int i = 0; i < AVAILABLE_TRACKERS.length; i++){
            if (AVAILABLE_TRACKERS[i].getTrackerId() == trackerTypeId){
                return i;
            }
        }
        // Ids that are missing from AVAILABLE_TRACKERS, such as SN700, G6S and SN750, also land on
        // NONE's position.
        return 0;
    }

}
