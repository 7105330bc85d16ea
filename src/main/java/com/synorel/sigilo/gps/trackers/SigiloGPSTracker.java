package com.synorel.sigilo.gps.trackers;

public enum SigiloGPSTracker {
    /**
     * Ids must stay unique, because lookup returns the first match. Id 5 is unused.
     */
    SN611A("SN611-A",0, new SenalTK116()),
    /**
     * A null baseTracker means no parser or command set, so callers must handle null.
     */
    SN700("SN700", 1, null),
    SN900("SN900", 2, null),
    G6S("G6S", 3, null),
    G797("OBD-2", 4, null),
    SN750("SN750", 6, null),
    SN611B("SN611-B", 7, new SenalTK116()),
    NONE("None",99,null);

    private int trackerId;
    private String trackerDisplayName;
    private SenalBaseTracker baseTracker;

    SigiloGPSTracker(String displayName, int trackerId, SenalBaseTracker baseTracker){
        this.trackerDisplayName = displayName;
        this.trackerId = trackerId;
        this.baseTracker = baseTracker;
    }

    public int getTrackerId(){return this.trackerId;}

    @Override
    public String toString(){
        return trackerDisplayName;
    }

    public SenalBaseTracker getBaseTracker() {
        return baseTracker;
    }

    /**
     * The parser of this tracker's messages: its base tracker, or the SN621 set for a type
     * without one, as for the commands below.
     */
    public SenalBaseTracker getMessageParser() {
        return baseTracker != null ? baseTracker : new SenalSN621();
    }

    /**
     * The text of a command for this tracker. A command its base tracker lacks comes from the
     * SN621 command set (sleep, alert time, check-in interval, buzzer), which the check-in screen
     * sends; null when neither knows the command.
     */
    public String getTextMessageCommand(String command, String[] params) {
        if (baseTracker != null && baseTracker.isCommandSupported(command)) {
            return baseTracker.getTextMessageCommand(command, params);
        }
        SenalSN621 sn621 = new SenalSN621();
        return sn621.isCommandSupported(command) ? sn621.getTextMessageCommand(command, params) : null;
    }
}
