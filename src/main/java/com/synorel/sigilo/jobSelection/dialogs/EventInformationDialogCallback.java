package com.synorel.sigilo.jobSelection.dialogs;

import com.synorel.sigilo.dbo.EquipmentEvent;

public interface EventInformationDialogCallback {
    /**
     * This callback is called when a user creates a new Event
     * @param equipmentEvent The event that has been created
     */
    void onEventCreated(EquipmentEvent equipmentEvent);
}
