/*
 * Robolectric tests of the main and setup menus: which rows each app level shows, which screen a
 * row opens, and the demo equipment limit. logIn writes the preferences that let the menus open as
 * a logged-in user at a chosen level, and the other test classes call it for the same reason. rows
 * and click read and tap the shared listViewMenu list.
 */
package com.synorel.sigilo;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.ui.SigiloMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(SigiloTestRunner.class)
public class MenusTest {

    /** The test itself stands behind the licence check: it writes the logged-in preferences. */
    static void logIn(int appLevel) {
        // Writes agreement, account, password and app level together; commit writes them before
        // the next activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("SigiloPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("agreement", true)
                .putString("emailAccount", "fleet@example.com")
                .putString("password", "secret")
                .putInt("appLevel", appLevel)
                .commit();
    }

    /**
     * Returns the row titles in list order, for comparison with an expected list.
     */
    private static List<String> rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listViewMenu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((SigiloMenuItem) list.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    private static void click(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.listViewMenu);
        list.performItemClick(null, position, position);
    }

    @Test
    public void mainMenuHasTheRentalRowOnlyAtLevelThreeAndEachRowOpensItsScreen() {
        logIn(GlobalState.APP_LEVEL_FULL);
        ActivityListViewMenu full = Robolectric.setupActivity(ActivityListViewMenu.class);
        assertEquals(Arrays.asList("Job Selection", "Work Orders", "View Equipment", "View Reports", "GPS",
                "Fetch Equipment Hours", "Setup", "Sync"), rows(full));
        // At the full level row 6 is Setup.
        click(full, 6);
        assertEquals(ActivitySetupMenu.class.getName(),
                shadowOf(full).getNextStartedActivity().getComponent().getClassName());

        logIn(GlobalState.APP_LEVEL_RENTAL);
        ActivityListViewMenu rental = Robolectric.setupActivity(ActivityListViewMenu.class);
        List<String> rentalRows = rows(rental);
        // The rental level adds Rental as row 0, giving 9 rows, so Setup moves from 6 to 7.
        assertEquals(9, rentalRows.size());
        assertEquals("Rental", rentalRows.get(0));
        click(rental, 0);
        assertEquals(ActivityRentalMenu.class.getName(),
                shadowOf(rental).getNextStartedActivity().getComponent().getClassName());
        click(rental, 7);
        assertEquals(ActivitySetupMenu.class.getName(),
                shadowOf(rental).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setupMenuRowsAndTheDemoEquipmentLimit() throws Exception {
        logIn(GlobalState.APP_LEVEL_DEMO);
        ActivitySetupMenu setup = Robolectric.setupActivity(ActivitySetupMenu.class);
        assertEquals(Arrays.asList("Create Equipment", "Edit Equipment", "Import Equipment", "Manage Employees",
                "Update SMiT-CHiP", "Backup Data"), rows(setup));

        DatabaseHelper db = ((GlobalState) RuntimeEnvironment.getApplication()).getDbHelper();
        // Fills the database up to exactly EQUIPMENT_LIMIT_DEMO rows, so creating one more must be
        // refused.
        for (int i = 0; i < GlobalState.EQUIPMENT_LIMIT_DEMO; i++) {
            Equipment e = new Equipment();
            e.assetNumber = "A" + i;
            e.name = "Mower " + i;
            db.equipmentDataSource.addEquipment(e);
        }
        click(setup, 0);
        // At that count, Create Equipment shows the limit dialog instead of opening the form.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Limit exceedeed"));
    }
}
