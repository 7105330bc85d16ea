/*
 * Seeds one equipment with notes, one event, one work order and one part, each linked through the
 * equipment's cloudUUID. It then goes from the main menu through the equipment list to the info
 * dialog and reads the dialog's expandable list. child turns an adapter child into text so the
 * assertions can match strings whatever type the child object is.
 */
package com.synorel.sigilo;

import android.app.AlertDialog;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentEvent;
import com.synorel.sigilo.dbo.EquipmentParts;
import com.synorel.sigilo.dbo.WorkOrder;
import com.synorel.sigilo.util.ToolBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(SigiloTestRunner.class)
public class EquipmentViewTest {

    private static String child(ExpandableListAdapter adapter, int group, int child) {
        return String.valueOf(adapter.getChild(group, child));
    }

    @Test
    public void viewEquipmentShowsItsInformationEventsWorkOrdersAndParts() throws Exception {
        DatabaseHelper db = EquipmentCreateTest.db();
        Equipment e = new Equipment();
        e.assetNumber = "V1";
        e.name = "Skid Steer";
        e.equipmentNotes = "leaks oil";
        e.cloudUUID = ToolBox.generateUUID();
        db.equipmentDataSource.addEquipment(e);
        // The event is linked to the equipment through e.cloudUUID, the sixth constructor
        // argument.
        db.equipmentEventDataSource.insertEvent(new EquipmentEvent(-1, 10, "10", System.currentTimeMillis(),
                -1, e.cloudUUID, 80.0, ToolBox.generateUUID(), 0));
        WorkOrder order = new WorkOrder();
        order.cloudUUID = ToolBox.generateUUID();
        order.equipmentRefUUID = e.cloudUUID;
        order.eventName = "Replace Hose";
        order.workOrderNumber = "WO-7";
        db.workOrderDbHelper.insertObject(order);
        db.equipmentPartsDataSource.insertEquipmentParts(new EquipmentParts(-1, "Hose", "", e.cloudUUID, 9.5, 0,
                ToolBox.generateUUID()));

        // The user is logged in at full level before the main menu is built.
        MenusTest.logIn(GlobalState.APP_LEVEL_FULL);
        ActivityListViewMenu main = Robolectric.setupActivity(ActivityListViewMenu.class);
        // Main menu row 2 leads to the equipment selection list, and tapping its only row opens
        // the info dialog.
        EquipmentCreateTest.clickRow(main, 2);
        ActivityEquipmentSelection selection = EquipmentCreateTest.follow(main, ActivityEquipmentSelection.class);
        ListView list = (ListView) selection.findViewById(R.id.listViewEquipment);
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Equipment Event Info: Skid Steer",
                org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
        ExpandableListAdapter info = ((ExpandableListView) dialog.findViewById(R.id.expandableListViewEquipmentInfo))
                .getExpandableListAdapter();
        // The tests fix the group order: group 0 is the equipment info, 1 the events, 4 the work
        // orders, 5 the notes and 6 the parts.
        assertTrue(child(info, 0, 0), child(info, 0, 0).contains("V1"));
        assertEquals(1, info.getChildrenCount(1)); // the repair event
        assertTrue(child(info, 4, 0), child(info, 4, 0).contains("Replace Hose"));
        assertEquals("leaks oil", child(info, 5, 0));
        assertTrue(child(info, 6, 0), child(info, 6, 0).contains("Hose"));
    }
}
