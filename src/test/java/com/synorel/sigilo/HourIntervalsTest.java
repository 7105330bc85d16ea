/*
 * Checks ActivityInputHourIntervals, which shows one EditText per maintenance record of an
 * equipment, prefilled with each record's hour interval; on submit, an entered value replaces that
 * record's interval and a blank field leaves it as it was.
 */
package com.synorel.sigilo;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.MaintenanceRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(SigiloTestRunner.class)
public class HourIntervalsTest {

    @Test
    public void enteredIntervalsAreSavedAndBlankOnesKeepTheDefault() throws Exception {
        DatabaseHelper db = EquipmentCreateTest.db();
        // The schedule gives more than two records, so besides the edited and blanked fields at
        // least one record is left untouched.
        Equipment e = EquipmentEditTest.addWithSchedule("M1", "Standard Schedule");
        List<MaintenanceRecord> before = db.maintenanceRecordDataSource.queryForMaintenanceRecordsWithEquipment(e);
        assertTrue(before.size() > 2);

        // _id selects the equipment, and use_miles false makes the screen edit hour intervals.
        ActivityInputHourIntervals activity = Robolectric.buildActivity(ActivityInputHourIntervals.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityInputHourIntervals.class)
                        .putExtra("_id", e.rowId).putExtra("use_miles", false)).setup().get();
        List<EditText> inputs = new ArrayList<>();
        LinearLayout holder = (LinearLayout) activity.findViewById(R.id.baseInputLayout);
        // Only EditText children are collected, so labels or other views in the layout don't shift
        // the indices.
        for (int i = 0; i < holder.getChildCount(); i++) {
            if (holder.getChildAt(i) instanceof EditText) inputs.add((EditText) holder.getChildAt(i));
        }
        assertEquals(before.size(), inputs.size());
        // Field order follows the order the records are queried in, so field 1 shows record 1's
        // interval.
        assertEquals(String.valueOf(before.get(1).doEveryHourAmount), inputs.get(1).getText().toString());
        inputs.get(0).setText("275");
        inputs.get(1).setText("");
        activity.findViewById(R.id.buttonSubmitBaseHours).performClick();

        assertTrue(activity.isFinishing());
        List<MaintenanceRecord> after = db.maintenanceRecordDataSource.queryForMaintenanceRecordsWithEquipment(e);
        for (MaintenanceRecord r : after) {
            // Records are matched by cloudUUID rather than by position, so the check does not
            // depend on query order after saving.
            if (r.cloudUUID.equals(before.get(0).cloudUUID)) {
                assertEquals(275, r.doEveryHourAmount);
            } else {
                MaintenanceRecord old = null;
                for (MaintenanceRecord b : before) if (b.cloudUUID.equals(r.cloudUUID)) old = b;
                // Every other record, the blanked one included, keeps its previous interval.
                assertEquals(old.doEveryHourAmount, r.doEveryHourAmount);
            }
        }
    }
}
