/*
 * Checks where ActivityEquipmentSelection sends a tapped row, for each destination passed as the
 * enum ordinal in the "DESTINATION" int extra. addEquipment writes a row through the application's
 * DatabaseHelper and returns its row id. pick builds the screen for a destination and taps one
 * row. Each test then inspects the intent the screen started, or, for the view destination, that
 * no intent was started and a dialog is showing.
 */
package com.synorel.sigilo;

import android.content.Intent;
import android.widget.ListView;

import com.synorel.sigilo.ActivityEquipmentSelection.EquipmentSelectionDestinations;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.util.ToolBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(SigiloTestRunner.class)
public class EquipmentSelectionTest {

    /**
     * The long row id is narrowed to int because the screen sends "_id" as an int extra.
     */
    static int addEquipment(String asset) throws Exception {
        Equipment e = new Equipment();
        e.assetNumber = asset;
        e.name = "Mower " + asset;
        e.cloudUUID = ToolBox.generateUUID();
        return (int) ((GlobalState) RuntimeEnvironment.getApplication()).getDbHelper()
                .equipmentDataSource.addEquipment(e);
    }

    /** Opens the selection for a destination and taps the row at position (rows sort by asset). */
    private static ActivityEquipmentSelection pick(EquipmentSelectionDestinations destination, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEquipmentSelection.class)
                .putExtra("DESTINATION", destination.ordinal());
        ActivityEquipmentSelection activity = Robolectric.buildActivity(ActivityEquipmentSelection.class, intent)
                .setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listViewEquipment);
        // The click passes the adapter's item id, which is what the listener uses to find the row.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        return activity;
    }

    @Test
    public void editDestinationOpensEquipmentEditWithTheChosenIntRowId() throws Exception {
        addEquipment("A1");
        int chosen = addEquipment("B2");
        // With rows sorted by asset, position 1 is B2, the row whose id was kept.
        Intent started = shadowOf(pick(EquipmentSelectionDestinations.EDIT_EQUIPMENT, 1)).getNextStartedActivity();
        assertEquals(EquipmentEdit.class.getName(), started.getComponent().getClassName());
        // Comparing against an Integer boxed from extras checks that "_id" was put as an int and
        // not a long.
        assertEquals(Integer.valueOf(chosen), started.getExtras().get("_id"));
    }

    @Test
    public void smitChipDestinationSendsTheAssetAndViewDestinationShowsTheInfoDialog() throws Exception {
        int chosen = addEquipment("C3");
        // The NFC writer gets both the row id and the asset string under "WRITEASSET".
        Intent started = shadowOf(pick(EquipmentSelectionDestinations.UPDATE_SMIT_CHIP, 0)).getNextStartedActivity();
        assertEquals(WriteNFCTag.class.getName(), started.getComponent().getClassName());
        assertEquals(chosen, started.getIntExtra("_id", -1));
        assertEquals("C3", started.getStringExtra("WRITEASSET"));

        ActivityEquipmentSelection view = pick(EquipmentSelectionDestinations.VIEW_EQUIPMENT, 0);
        // The view destination starts no activity and shows an info dialog instead.
        assertNull(shadowOf(view).getNextStartedActivity());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
