/*
 * Builds, but does not show, a dialog that sums up one piece of equipment in an expandable list.
 * It gathers seven string groups: an info line; repair, maintenance and inspection events from the
 * equipment; open work orders queried by the equipment's cloud UUID; its notes; and the caller's
 * parts list. It then hands the group names and data to TagViewAdapter. The caller creates and
 * shows the returned builder.
 */
package com.synorel.sigilo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.EquipmentParts;
import com.synorel.sigilo.dbo.EquipmentWithEvents;
import com.synorel.sigilo.dbo.WorkOrder;

import java.util.ArrayList;
import java.util.List;

public class EquipmentEventsDialog {
    public AlertDialog.Builder build(Context context, EquipmentWithEvents equip, ArrayList<EquipmentParts> oldParts, DatabaseHelper db) {
        EquipmentWithEvents equipment = equip;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        AlertDialog.Builder tagsDialogBuilder = new AlertDialog.Builder(context);
        View tagsView = inflater.inflate(R.layout.equipment_with_events_view_dialog, null);
        String[] equipmentInfoItems = new String[]{equipment.getEquipmentInfoString(db)};
        String[] repairEventItems = equipment.outputRepairEvents();
        String[] maintenanceEventItems = equipment.outputMaintenanceEvents();
        String[] inspectionEventItems = equipment.outputInspectionEvents();
        ArrayList<WorkOrder> orders = db.workOrderDbHelper.queryForWorkOrders(equipment.cloudUUID);
        // One entry per work order returned for this equipment; an empty result keeps the group
        // but gives it no children.
        String[] workOrderItems = new String[orders.size()];
        for (int i = 0; i < orders.size(); i++) {
            workOrderItems[i] = orders.get(i).outputForEquipmentInfo();
        }
        // Notes always form a group with exactly one entry, whatever the notes text holds.
        List<String> notes = new ArrayList();
        notes.add(equipment.equipmentNotes);
        String[] equipmentNotes = notes.toArray(new String[notes.size()]);
        String[] partsList = new String[oldParts.size()];
        for (int i = 0; i < oldParts.size(); i++) {
            partsList[i] = oldParts.get(i).toString();
        }
        // groupNames and groupData are matched by index, so reordering one array means reordering
        // the other the same way; only index 0, the equipment info, is expanded at first.
        String[] groupNames = new String[]{"Equipment Info", "Repair Events", "Maintenance Events", "Inspection Events", "Open Work Orders", "Equipment Notes", "Parts"};
        String[][] groupData = new String[][]{equipmentInfoItems, repairEventItems, maintenanceEventItems, inspectionEventItems, workOrderItems, equipmentNotes, partsList};
        ((ExpandableListView) tagsView.findViewById(R.id.expandableListViewEquipmentInfo)).setAdapter(new TagViewAdapter(inflater, groupNames, groupData));
        ((ExpandableListView) tagsView.findViewById(R.id.expandableListViewEquipmentInfo)).expandGroup(0);
        tagsDialogBuilder.setView(tagsView);
        tagsDialogBuilder.setTitle("Equipment Event Info: " + equipment.name);
        return tagsDialogBuilder;
    }
}
