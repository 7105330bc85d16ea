/*
 * Walks the create-equipment wizard opened from the setup menu. It first checks that back asks
 * before leaving. It then fills each step, pressing Next between them, accepts the save dialog and
 * reads the stored row and its maintenance records back. next idles the main looper after every
 * click, so work posted by that click runs before the next field is typed. The spinner property is
 * set before each test and cleared after it.
 */
package com.synorel.sigilo;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.equipment.create.CreateEquipmentWizardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(SigiloTestRunner.class)
public class EquipmentWizardTest {

    /**
     * Robolectric's spinner calls the selection listener inside setSelection, before the spinner has
     * laid out its selected view; a device calls it after layout. This property keeps the device's
     * order, which the wizard's listeners (parent.getChildAt(0)) rely on.
     */
    @Before
    public void deviceSpinnerSelection() {
        // The property is set before the test builds any spinner.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void robolectricSpinnerSelection() {
        // Clearing the property gives later tests Robolectric's default spinner behaviour again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static void next(CreateEquipmentWizardActivity wizard) {
        wizard.findViewById(R.id.buttonNext).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void type(CreateEquipmentWizardActivity wizard, int id, String text) {
        ((EditText) wizard.findViewById(id)).setText(text);
    }

    @Test
    public void backAsksBeforeLeavingAndSevenStepsSaveTheRowAndTheScheduleRecords() {
        ActivitySetupMenu setup = EquipmentCreateTest.setupMenu(GlobalState.APP_LEVEL_FULL);
        CreateEquipmentWizardActivity left = EquipmentCreateTest.openCreate(setup, AlertDialog.BUTTON_POSITIVE,
                CreateEquipmentWizardActivity.class);
        ShadowLooper.idleMainLooper();
        // Back only opens a confirmation; the wizard finishes after its positive button.
        left.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(left.isFinishing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(left.isFinishing());

        CreateEquipmentWizardActivity wizard = EquipmentCreateTest.openCreate(setup, AlertDialog.BUTTON_POSITIVE,
                CreateEquipmentWizardActivity.class);
        ShadowLooper.idleMainLooper();
        // The asset is typed in lower case and looked up later as "W7", so the saved asset is
        // upper-case.
        type(wizard, R.id.editTextAssetNumber, "w7");
        type(wizard, R.id.editTextName, "Loader");
        next(wizard);
        type(wizard, R.id.editTextManufacturer, "Acme");
        next(wizard);
        next(wizard); // warranty
        ((Spinner) wizard.findViewById(R.id.spinnerMaintSchedule)).setSelection(1);
        next(wizard);
        // A lower-case meter id shows the historical-hours field, and the id is stored
        // upper-cased.
        type(wizard, R.id.editTextHourMeterID, "0a0b0c");
        assertEquals("a lower-case id asks for the historical hours",
                View.VISIBLE, wizard.findViewById(R.id.editTextUnitHistorical).getVisibility());
        next(wizard);
        type(wizard, R.id.editTextNotes, "check belts");
        next(wizard);
        // Next on the last step opens the save confirmation instead of another step.
        next(wizard); // GPS: none
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save Equipment?", shadowOf(save).getTitle().toString());
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Equipment saved = EquipmentCreateTest.db().equipmentDataSource.queryForEquipmentWithAssetNumber("W7");
        assertEquals("Loader", saved.name);
        assertEquals("Acme", saved.manufacturer);
        assertEquals("0A0B0C", saved.getHourMeterId());
        assertEquals("check belts", saved.equipmentNotes);
        assertEquals("Standard Schedule", saved.scheduleMaintenenceName);
        // Saving also creates one record for each default item of the chosen schedule.
        assertEquals(EquipmentCreateTest.scheduleSize("Standard Schedule"),
                EquipmentCreateTest.db().maintenanceRecordDataSource.queryForMaintenanceRecordsWithEquipment(saved).size());
        // After saving, the wizard starts the hour-interval screen.
        assertEquals(ActivityInputHourIntervals.class.getName(),
                shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
    }
}
