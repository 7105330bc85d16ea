/*
 * Drives the job screens for one equipment record and checks the events they save in the database.
 * The first test walks the job menu, the inspection menu and the checklist. It then hands each
 * result back up that chain by hand, because a back press on the job menu only shows the exit
 * dialog once the job menu has been told of an edit. The second test edits an existing event and
 * checks that the same row is updated in place.
 */
package com.synorel.sigilo.jobSelection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.SigiloTestRunner;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentEvent;
import com.synorel.sigilo.jobSelection.events.ActivityEditEvent;
import com.synorel.sigilo.jobSelection.events.InspectionEventActivity;
import com.synorel.sigilo.util.ToolBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(SigiloTestRunner.class)
public class JobEventsTest {

    private DatabaseHelper db;
    private int rowId;
    private Equipment equipment;

    /**
     * Runs before each test, giving both tests a "Mower" with asset number "A-9" and a fresh UUID.
     */
    @Before
    public void addEquipment() throws Exception {
        db = ((GlobalState) RuntimeEnvironment.getApplication()).getDbHelper();
        Equipment e = new Equipment();
        e.name = "Mower";
        e.assetNumber = "A-9";
        e.cloudUUID = ToolBox.generateUUID();
        // addEquipment returns a long row id, narrowed here because the job menu's "_id" extra is
        // put as an int.
        rowId = (int) db.equipmentDataSource.addEquipment(e);
        equipment = db.equipmentDataSource.queryForEquipmentByRowId(rowId);
    }

    @Test
    public void inspectionThroughTheInspectionMenuMarksTheJobMenuEdited() {
        // The job menu finds its equipment from the "_id" extra, the row id added above.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), JobSelectionMenu.class).putExtra("_id", rowId);
        JobSelectionMenu job = Robolectric.buildActivity(JobSelectionMenu.class, start).setup().get();
        ((ListView) job.findViewById(R.id.listViewMenu)).performItemClick(null, 0, 0);
        // The job menu starts the inspection menu for a result, so the test can later deliver that
        // result back to it.
        Intent toMenu = shadowOf(job).getNextStartedActivityForResult().intent;
        assertEquals(MenuInspection.class.getName(), toMenu.getComponent().getClassName());

        MenuInspection menu = Robolectric.buildActivity(MenuInspection.class, toMenu).setup().get();
        ((ListView) menu.findViewById(R.id.listViewMenu)).performItemClick(null, 0, 0);
        Intent toChecklist = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(InspectionEventActivity.class.getName(), toChecklist.getComponent().getClassName());

        // the checklist itself: tick the first type, OK, confirm
        InspectionEventActivity checklist = Robolectric.buildActivity(InspectionEventActivity.class, toChecklist).setup().get();
        ((ListView) checklist.findViewById(R.id.listViewEvents)).performItemClick(null, 0, 0);
        // OK on the checklist opens a confirmation dialog, and its positive button saves the
        // event.
        checklist.findViewById(R.id.buttonOk).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Exactly one event is stored for "A-9", the one saved by the checklist.
        assertEquals(1, db.equipmentEventDataSource.queryForEventsInEquipment("A-9").size());

        // Results are returned up the chain by hand: the checklist's result goes to the inspection
        // menu, and then the menu's result, after it finishes, goes to the job menu.
        shadowOf(menu).receiveResult(toChecklist, shadowOf(checklist).getResultCode(), null);
        menu.finish();
        shadowOf(job).receiveResult(toMenu, shadowOf(menu).getResultCode(), null);
        job.onBackPressed();
        // isFinishing stays false because the back press shows the exit dialog rather than closing
        // the screen.
        assertFalse("edited: back shows the exit dialog instead of closing", job.isFinishing());
    }

    @Test
    public void editedEventIsSavedOverTheSameRow() {
        // An existing event of the mower with notes "old" and time 1000; insertEvent returns the
        // row id the edit must keep.
        EquipmentEvent event = new EquipmentEvent(-1, -1, "1", 1000L, rowId, equipment.cloudUUID, 5.0, ToolBox.generateUUID(), 1000L);
        event.notes = "old";
        long id = db.equipmentEventDataSource.insertEvent(event);
        // The edit screen is built without an intent, so its equipment is set first through this
        // static field.
        JobSelectionMenu.menuSelectedEquipment = equipment;

        ActivityEditEvent edit = Robolectric.buildActivity(ActivityEditEvent.class).setup().get();
        ((ListView) edit.findViewById(R.id.listViewMenu)).performItemClick(null, 0, 0);
        // Tapping the first event opens its edit dialog with the stored values, and the notes and
        // cost are replaced here.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextNotes)).setText("new belts");
        ((EditText) dialog.findViewById(R.id.editTextCost)).setText("12.5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        ArrayList<EquipmentEvent> events = db.equipmentEventDataSource.queryForEventsInEquipment("A-9");
        // Still one event with the same id, so the edit updated the row in place rather than
        // adding one; the time stays 1000.
        assertEquals(1, events.size());
        assertEquals(id, events.get(0).id);
        assertEquals("new belts", events.get(0).notes);
        assertEquals(12.5, events.get(0).cost, 0.001);
        assertEquals(1000L, events.get(0).time);
        // EVENTS_EDITED_RESULT_CODE is the result the job menu takes as a sign that events
        // changed.
        assertEquals(JobSelectionMenu.EVENTS_EDITED_RESULT_CODE, shadowOf(edit).getResultCode());
    }
}
