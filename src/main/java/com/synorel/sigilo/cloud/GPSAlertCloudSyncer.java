package com.synorel.sigilo.cloud;

import android.util.Log;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.dbo.Alarm;
import com.synorel.sigilo.dbo.Equipment;

import java.util.ArrayList;

/**
 * Runs a two-way sync of equipment with the cloud, then uploads unsent alarms, all inside one
 * local database transaction. The counters feed buildSyncNotification.
 */
public class GPSAlertCloudSyncer {
    int equipmentUp;
    int equipmentDown;
    int equipmentChanged; //downloaded and changed
    int equipmentHoursUpdated;
    int equipmentDeleted;
    int gpsEntrySynced;
    int gpsAlertsSynced;
    DatabaseHelper myDbHelper;
    CloudHelper ch;
    GlobalState gs;

    public GPSAlertCloudSyncer(GlobalState gs, DatabaseHelper myDbHelper, CloudHelper ch)
    {
        this.gs = gs;
        this.myDbHelper = myDbHelper;
        this.ch = ch;
        equipmentUp = 0;
        equipmentDown = 0;
        equipmentChanged = 0;
        equipmentHoursUpdated = 0;
        equipmentDeleted = 0;
        gpsEntrySynced = 0;
        gpsAlertsSynced = 0;
    }

    
    public boolean syncDatabase()
    {
        // Cloud writes made during the sync are not part of this transaction; only local changes
        // depend on reaching setTransactionSuccessful.
        myDbHelper.startTransaction();
        try
        {
            boolean equipmentSync = syncEquipmentList();

            if(!equipmentSync)
            {
                Log.d("Sync", "Equipment not sync'd");
                // Returning here skips setTransactionSuccessful, so endTransaction in finally ends
                // the transaction without marking it successful.
                return false;
            }

            if(!syncGPSAlertsList())
                return false;

            //if we reach this point everything has to have gone well, commit changes
            myDbHelper.setTransactionSuccessful();

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            myDbHelper.endTransaction();
        }

        return true;
    }

    public String buildSyncNotification(){
        String result="";

        // When any counter is nonzero, each nonzero count gets one line ending in a newline.
        if(equipmentDown + equipmentChanged + equipmentUp + gpsEntrySynced + equipmentDeleted + gpsAlertsSynced > 0) {

            if (equipmentDown > 0)
                result = result + "Equipment Added Locally: " + equipmentDown + "\n";

            if (equipmentChanged > 0)
                result = result + "Equipment Updated Locally: " + equipmentChanged + "\n";

            if (equipmentUp > 0)
                result = result + "Equipment Synced: " + equipmentUp + "\n";

            if (equipmentDeleted > 0)
                result = result + "Equipment Deleted: " + equipmentDeleted + "\n";

            if (gpsEntrySynced > 0)
                result = result + "GPS Entries Synced: " + gpsEntrySynced + "\n";

            if (gpsAlertsSynced > 0)
                result = result + "GPS Alerts Synced: " + gpsAlertsSynced + "\n";

        }
        else
        {
            result = "No Sync Needed. Your data is up to date.";
        }

        return result;
    }

    /**
     * Items are matched by cloudUUID and the larger syncTimestamp wins. Equal timestamps leave
     * both sides unchanged.
     */
    private boolean syncEquipmentList()
    {
        ArrayList<Equipment> cloudList = ch.getEquipmentList();
        ArrayList<Equipment> localList = myDbHelper.equipmentDataSource.queryForAllEquipment();
        ArrayList<Equipment> pushCloudList = new ArrayList<>();
        ArrayList<Equipment> updateLocalList = new ArrayList<>();
        ArrayList<Equipment> addLocalList = new ArrayList<>();

        int match;

        for(int i=0;i<cloudList.size();i++)
        {
            match=-1;
            for (int j = 0; j < localList.size(); j++) {
                if (cloudList.get(i).cloudUUID.equals(localList.get(j).cloudUUID)) {
                    //the ones that match are the ones we have to address
                    if (cloudList.get(i).syncTimestamp > localList.get(j).syncTimestamp) //cloud version is newer --> update local
                    {
                        // A newer cloud copy marked deleted removes the local row and drops it
                        // from localList, so neither the hours pass nor the push pass sees it.
                        // match stays -1, but the deleted flag keeps it out of addLocalList.
                        if(cloudList.get(i).isDeleted)//delete this one
                        {
                            myDbHelper.equipmentDataSource.deleteEquipment(localList.get(j).rowId);
                            localList.remove(j);
                            equipmentDeleted++;
                            break;
                        }

                        // The cloud object takes over the local rowId so the update hits the
                        // existing row.
                        Equipment newEquipment = cloudList.get(i);
                        newEquipment.rowId = localList.get(j).rowId;
                        updateLocalList.add(newEquipment);
                    }

                    match = j; //for figuring out if it's a new local one next
                }
            }

            // Cloud items unknown locally are added only if they are not marked deleted.
            if(match==-1 && !cloudList.get(i).isDeleted) //there wasn't a match for the cloud entry version so it is new locally
                addLocalList.add(cloudList.get(i));
        }


        //then update all the local copies from the cloud (this is to get the hours)
        boolean needsUpdate;
        //check to see what's up with the equipment's hours
        for(int i=0;i<localList.size();i++)
        {
            // This runs on every remaining local row; a row is written back only when getHours
            // returns true.
            needsUpdate=ch.getHours(localList.get(i));
            if(needsUpdate)
                myDbHelper.equipmentDataSource.updateEquipment(localList.get(i));
        }

        //push local > cloud
        for(int i=0;i<localList.size();i++)
        {
            match=-1;

            for(int j=0;j<cloudList.size();j++)
            {
                if (localList.get(i).cloudUUID.equals(cloudList.get(j).cloudUUID)) {
                    if (localList.get(i).syncTimestamp > cloudList.get(j).syncTimestamp) {
                        pushCloudList.add(localList.get(i));
                    }

                    match = j; //for figuring out if it's a new local one next
                }
            }

            // A local row with no cloud item is always pushed, whatever its timestamp.
            if(match==-1) //there wasn't a match for the local version so it is new to the cloud
                pushCloudList.add(localList.get(i));
        }

        if(pushCloudList.size() > 0) {
            // This counts what is handed to pushEquipmentList, not what the cloud accepted.
            equipmentUp = pushCloudList.size();
            ch.pushEquipmentList(pushCloudList);
        }


        //insert into DB any "addLocal" entries
        if(addLocalList.size() > 0) //if there are new objects in the cloud, put them into local objects
        {
            equipmentDown = addLocalList.size();
            // An insert failure is printed and skipped, so the other rows are still added and the
            // transaction can still succeed. equipmentDown still counts the failed row.
            for(Equipment i: addLocalList)
                try {
                    myDbHelper.equipmentDataSource.addEquipment(i);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
        }

        //update in DB any "updateLocal" entries
        if(updateLocalList.size() > 0) //if there are newer objects in the cloud, update the local ones
        {
            equipmentChanged = updateLocalList.size();
            for(Equipment i: updateLocalList)
                myDbHelper.equipmentDataSource.updateEquipment(i);
        }
        return true;
    }

    public boolean syncGPSAlertsList()
    {
        // Only alarms whose sync flag is 0 are sent.
        ArrayList<Alarm> txAlarms = myDbHelper.alarmDataSource.getAllAlarmsNotSynced(0);

        if(txAlarms.size() > 0)
        {
            //upload all the ones with the sync flag 0
            try {
                if (!ch.gpsAlertCloudHelper.pushAlertList(txAlarms)) {
                    return false;
                }
                // The count is set only after pushAlertList returns true.
                gpsAlertsSynced=txAlarms.size();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
}
