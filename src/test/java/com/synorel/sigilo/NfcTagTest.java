/*
 * Drives the NFC screens with in-memory DESFire tags. A test builds a DesfireTagStandIn holding
 * files and registers it under its UID. It then delivers the tag to an activity through newIntent
 * as an ACTION_TECH_DISCOVERED intent. The IsoDep shadow answers each transceive from the tag
 * registered under the Tag's UID, so the app's tag commands work on those files. Tags are filled
 * with the same TripleDES encoding and 3-byte length header that tagText reads back. Tag reads
 * finish on a worker thread, so several checks poll the main looper before asserting.
 */
package com.synorel.sigilo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentEvent;
import com.synorel.sigilo.dbo.EquipmentWithEvents;
import com.synorel.sigilo.jobSelection.JobSelectionMenu;
import com.synorel.sigilo.rental.ActivityCheckInConfirmation;
import com.synorel.sigilo.rental.ActivityCheckInEquipmentSelection;
import com.synorel.sigilo.rental.ActivityCheckOutEquipmentSelection;
import com.synorel.sigilo.rental.ActivityCheckOutSelectCustomer;
import com.synorel.sigilo.util.ByteUtils;
import com.synorel.sigilo.util.DesfireProtocolSigilo;
import com.synorel.sigilo.util.ToolBox;
import com.synorel.sigilo.util.TripleDES;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.DesfireTagStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Config makes every IsoDep created in these tests use StandInIsoDep.
 */
@RunWith(SigiloTestRunner.class)
@Config(shadows = NfcTagTest.StandInIsoDep.class)
public class NfcTagTest {

    /** Robolectric's IsoDep with its transceive handed to the stand-in tag of the Tag's UID. */
    @Implements(IsoDep.class)
    public static class StandInIsoDep extends ShadowIsoDep {
        /**
         * A concurrent map because tag reads run on worker threads. Keys come from
         * ByteUtils.toHexString of the UID, the same form tap registers under.
         */
        static final Map<String, DesfireTagStandIn> TAGS = new ConcurrentHashMap<>();
        /**
         * Kept from construction so transceive knows which registered tag should answer.
         */
        private Tag tag;

        @Implementation
        protected void __constructor__(Tag tag) {
            // Replaces the real constructor so the Tag passed to IsoDep reaches transceive.
            this.tag = tag;
        }

        @Implementation
        protected byte[] transceive(byte[] data) {
            // A Tag whose UID was never registered gets null from the map and throws
            // NullPointerException here, so every tag must be delivered through tap.
            return TAGS.get(ByteUtils.toHexString(tag.getId())).transceive(data);
        }
    }

    /**
     * The two UIDs differ only in the last byte, which gives two distinct map keys. One test can
     * therefore hold the app's tag and a foreign card at once.
     */
    private static final byte[] UID = {0x04, 0x52, 0x1A, 0x3B, 0x7C, 0x2D, (byte) 0x80};
    private static final byte[] OTHER_UID = {0x04, 0x52, 0x1A, 0x3B, 0x7C, 0x2D, (byte) 0x90};
    /**
     * Matches digits, ";;", any text, ";;", then zero or more groups of three comma-separated
     * numbers, each group ending in ";". For example ";;7,1500000000000,12.5;" is one such group.
     */
    private static final String TAG_PATTERN = "\\d+;;.*;;(-?\\d+,\\d+,\\d+(.\\d{1,2})?;)*";

    private DatabaseHelper db;
    private GlobalState gs;

    @Before
    public void nfcDevice() {
        gs = (GlobalState) RuntimeEnvironment.getApplication();
        // Both the package feature and the adapter shadow are set, so screens that check for NFC
        // see hardware present. The login is at the rental level used by the rental screens below.
        shadowOf(gs.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        db = gs.getDbHelper();
        MenusTest.logIn(GlobalState.APP_LEVEL_RENTAL);
    }

    @After
    public void removeTags() {
        // TAGS is static, so clearing it keeps one test's tags from answering in the next.
        StandInIsoDep.TAGS.clear();
    }

    /** The intent the NFC stack hands a foreground activity when the tag is held to the device. */
    private static Intent tap(DesfireTagStandIn standIn) {
        // Registration must come before the intent, because the IsoDep the activity opens looks
        // the tag up on its first transceive.
        StandInIsoDep.TAGS.put(ByteUtils.toHexString(standIn.getUid()), standIn);
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, standIn.getUid()),
                ClassParameter.from(int[].class, new int[] {3}), // TagTechnology.ISO_DEP
                ClassParameter.from(Bundle[].class, new Bundle[] {new Bundle()}),
                ClassParameter.from(long.class, 0L));
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /** A SMiT-CHiP holding the text as the app writes it: length (3 bytes, LSB first), then the cipher text. */
    private static DesfireTagStandIn tagWith(byte[] uid, String text) throws Exception {
        DesfireTagStandIn tag = DesfireTagStandIn.blankSigiloTag(uid);
        // The text is padded with TripleDES.padString before encoding, matching tagText, which
        // strips padding after decoding.
        byte[] cipherText = new TripleDES().encode(TripleDES.padString(text));
        // The array holds FILE_SIZE bytes plus the 3 length bytes; cipher text longer than
        // FILE_SIZE makes the second arraycopy throw.
        byte[] file = new byte[DesfireProtocolSigilo.FILE_SIZE + 3];
        // Only the first three LSB-first bytes of the length are kept. For example, a length of 40
        // is stored as 0x28, 0x00, 0x00.
        System.arraycopy(ByteUtils.lsbFirstIntToBytes(cipherText.length), 0, file, 0, 3);
        System.arraycopy(cipherText, 0, file, 3, cipherText.length);
        tag.putFile(DesfireProtocolSigilo.SIGILO_AID, DesfireProtocolSigilo.DATA_FILE, file);
        return tag;
    }

    private static String tagText(DesfireTagStandIn tag) throws Exception {
        byte[] file = tag.getFile(DesfireProtocolSigilo.SIGILO_AID, DesfireProtocolSigilo.DATA_FILE);
        // Rebuilds the 3-byte LSB-first length. For example, bytes 0x10, 0x01, 0x00 give 16 + 256
        // = 272, and only that many bytes after the header are decoded.
        int length = (file[0] & 0xFF) | (file[1] & 0xFF) << 8 | (file[2] & 0xFF) << 16;
        return TripleDES.stripPadding(new TripleDES().decode(Arrays.copyOfRange(file, 3, 3 + length)));
    }

    /**
     * Stores a row with 10 hours, the given status and a new cloudUUID, and returns its row id.
     * The name "Mower " + asset is what the encryption check later searches the file for.
     */
    private int addEquipment(String asset, int status) throws Exception {
        Equipment e = new Equipment();
        e.assetNumber = asset;
        e.name = "Mower " + asset;
        e.hours = 10;
        e.status = status;
        e.cloudUUID = ToolBox.generateUUID();
        return (int) db.equipmentDataSource.addEquipment(e);
    }

    private String codified(int rowId) {
        // Gives the text the app writes for that row, so tags built from it carry the app's own
        // format.
        return db.equipmentDataSource.queryForEquipmentWithEventsByRowId(rowId).codifyForOutput(gs.getEventLookup());
    }

    /** Tag reads run on a worker thread and answer on the main looper. */
    private static void waitFor(TextView text, String expected) throws InterruptedException {
        // Polls up to 200 times at 50 ms. If the text never matches, the final assertEquals
        // reports the last text seen.
        for (int i = 0; i < 200 && !expected.equals(text.getText().toString()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(expected, text.getText().toString());
    }

    private static AlertDialog waitForDialogAfter(Object previous) throws InterruptedException {
        // Compares by identity with the dialog seen before, so passing null waits for any dialog.
        // A new dialog of the same kind also counts as a change.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == previous; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Dialog buttons answer through the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void setupUpdateSmitChipWritesTheEquipmentWithItsEventsEncrypted() throws Exception {
        int rowId = addEquipment("W-1", Equipment.STATUS_IN_STOCK);
        db.equipmentEventDataSource.insertEvent(new EquipmentEvent(-1, 7, "1", 1500000000000L, rowId,
                db.equipmentDataSource.queryForEquipmentByRowId(rowId).cloudUUID,
                12.5, ToolBox.generateUUID(), 1000L));

        ActivitySetupMenu setup = Robolectric.setupActivity(ActivitySetupMenu.class);
        ((ListView) setup.findViewById(R.id.listViewMenu)).performItemClick(null, 4, 4);
        ActivityEquipmentSelection selection = Robolectric.buildActivity(ActivityEquipmentSelection.class,
                shadowOf(setup).getNextStartedActivity()).setup().get();
        ListView list = (ListView) selection.findViewById(R.id.listViewEquipment);
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        ActivityController<WriteNFCTag> write = Robolectric.buildActivity(WriteNFCTag.class,
                shadowOf(selection).getNextStartedActivity()).setup();

        DesfireTagStandIn tag = DesfireTagStandIn.blankSigiloTag(UID);
        // newIntent delivers the tag as foreground dispatch would. The success dialog is then read
        // without polling, so this write completes within the call.
        write.newIntent(tap(tag));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tag Write Successful!", shadowOf(done).getTitle().toString());
        press(done, DialogInterface.BUTTON_POSITIVE);
        // The result code is read only after the success dialog's positive button is pressed.
        assertEquals(202, shadowOf(write.get()).getResultCode());

        String text = tagText(tag);
        // The decrypted text must fit TAG_PATTERN and end with the stored event, and parsing it
        // back must recover the asset number.
        assertTrue(text, text.matches(TAG_PATTERN));
        assertTrue(text, text.endsWith(";;7,1500000000000,12.5;"));
        assertEquals("W-1", new EquipmentWithEvents(text, gs.getEventCodeLookup(), db).assetNumber);
        byte[] file = tag.getFile(DesfireProtocolSigilo.SIGILO_AID, DesfireProtocolSigilo.DATA_FILE);
        // ISO-8859-1 maps each byte to one char, so the equipment name would be found if the file
        // held it in clear.
        assertFalse("encrypted", new String(file, "ISO-8859-1").contains("Mower W-1"));
    }

    @Test
    public void jobSelectionWriteInCustomizationTwoRefusesATagOfAnotherAsset() throws Exception {
        // The customization value is committed before any screen is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("SigiloPreferences", 0).edit()
                .putInt("customization", 2).commit();
        int rowId = addEquipment("J-1", Equipment.STATUS_IN_STOCK);
        int otherRowId = addEquipment("J-2", Equipment.STATUS_IN_STOCK);

        // after an event was saved, back offers the Work Completed dialog
        JobSelectionMenu job = Robolectric.buildActivity(JobSelectionMenu.class,
                new Intent(gs, JobSelectionMenu.class).putExtra("_id", rowId)).setup().get();
        ((ListView) job.findViewById(R.id.listViewMenu)).performItemClick(null, 0, 0);
        Intent toEvent = shadowOf(job).getNextStartedActivityForResult().intent;
        shadowOf(job).receiveResult(toEvent, JobSelectionMenu.EVENTS_EDITED_RESULT_CODE, null);
        job.onBackPressed();
        MaterialDialog completed = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Selecting item 0 directly, as a list click would, starts the tag writer for result.
        completed.onItemSelected(completed, new View(job), 0, completed.getItems().get(0), false);
        Intent toWrite = shadowOf(job).getNextStartedActivityForResult().intent;
        ActivityController<WriteNFCTag> write = Robolectric.buildActivity(WriteNFCTag.class, toWrite).setup();

        // A tag holding another asset's codified text is refused. The status text says so, and the
        // tag's contents stay unchanged.
        String otherText = codified(otherRowId);
        DesfireTagStandIn otherAssetTag = tagWith(OTHER_UID, otherText);
        write.newIntent(tap(otherAssetTag));
        assertTrue(((TextView) write.get().findViewById(R.id.textView1)).getText().toString()
                .startsWith("Cannot Overwrite this asset."));
        assertEquals(otherText, tagText(otherAssetTag));

        // A tag holding this asset's own text is accepted and rewritten once the confirm dialog's
        // positive button is pressed.
        DesfireTagStandIn ownTag = tagWith(UID, codified(rowId));
        write.newIntent(tap(ownTag));
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("J-1", new EquipmentWithEvents(tagText(ownTag), gs.getEventCodeLookup(), db).assetNumber);
        // Passing the writer's result code back to the job menu makes it finish.
        shadowOf(job).receiveResult(toWrite, shadowOf(write.get()).getResultCode(), null);
        assertTrue(job.isFinishing());
    }

    @Test
    public void manualEntryTagOpensTheEquipmentAndSavesTheHoursEntered() throws Exception {
        int rowId = addEquipment("H-7", Equipment.STATUS_IN_STOCK);
        ActivityListViewMenu menu = Robolectric.setupActivity(ActivityListViewMenu.class);
        ((ListView) menu.findViewById(R.id.listViewMenu)).performItemClick(null, 6, 6); // Fetch Equipment Hours
        AlertDialog kind = ShadowAlertDialog.getLatestAlertDialog();
        press(kind, DialogInterface.BUTTON_NEGATIVE); // Manual Entry
        ActivityController<ActivityManualHours> manual = Robolectric.buildActivity(ActivityManualHours.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        // The scan layout is shown while the screen waits for a tag.
        assertEquals(View.VISIBLE, manual.get().findViewById(R.id.relativeLayoutScan).getVisibility());

        manual.newIntent(tap(tagWith(UID, codified(rowId))));
        // The read runs off the main thread, so the info dialog is awaited by identity against the
        // earlier chooser dialog.
        AlertDialog info = waitForDialogAfter(kind);
        press(info, DialogInterface.BUTTON_POSITIVE); // Continue
        AlertDialog hours = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) hours.findViewById(R.id.editText1)).setText("250");
        press(hours, DialogInterface.BUTTON_POSITIVE);
        assertEquals(250, db.equipmentDataSource.queryForEquipmentByRowId(rowId).hours);
    }

    @Test
    public void manualEntryImportsAnUnknownTagAndRefusesOtherTags() throws Exception {
        ActivityController<ActivityManualHours> manual = Robolectric.buildActivity(ActivityManualHours.class).setup();
        TextView status = (TextView) manual.get().findViewById(R.id.textView1);

        // a tag with another app on it, and a SMiT-CHiP's files copied onto another card
        DesfireTagStandIn otherApp = new DesfireTagStandIn(OTHER_UID);
        // A file under a different application id makes application selection fail.
        otherApp.putFile(new byte[] {0x01, 0x02, 0x03}, 1, new byte[32]);
        manual.newIntent(tap(otherApp));
        waitFor(status, "Could not select application.");
        DesfireTagStandIn copy = new DesfireTagStandIn(OTHER_UID);
        // Asset N-5 has no stored row, so this tag is offered as new equipment.
        DesfireTagStandIn original = tagWith(UID, "1;;Mower N-5,,,,,,,,,,,5,,N-5,,;;");
        // Both the key file and the data file are copied to a card with a different UID. Its
        // refusal shows that the check depends on the UID, not only on the file contents.
        for (byte file : new byte[] {DesfireProtocolSigilo.KEY_FILE, DesfireProtocolSigilo.DATA_FILE}) {
            copy.putFile(DesfireProtocolSigilo.SIGILO_AID, file, original.getFile(DesfireProtocolSigilo.SIGILO_AID, file));
        }
        manual.newIntent(tap(copy));
        waitFor(status, "Invalid SMiT-CHiP.");

        manual.newIntent(tap(original));
        // null is passed so the wait ends at the first AlertDialog this tap brings.
        AlertDialog found = waitForDialogAfter(null);
        assertEquals("New Equipment Found", shadowOf(found).getTitle().toString());
        press(found, DialogInterface.BUTTON_POSITIVE);
        Intent toImport = shadowOf(manual.get()).getNextStartedActivityForResult().intent;
        ImportNFCTag importer = Robolectric.buildActivity(ImportNFCTag.class, toImport).setup().get();
        importer.findViewById(R.id.button_add_equipment).performClick();
        Equipment added = db.equipmentDataSource.queryForEquipmentWithAssetNumber("N-5");
        assertNotNull(added);
        assertEquals("Mower N-5", added.name);
        // Feeding the import screen's result back makes the manual-hours screen finish.
        shadowOf(manual.get()).receiveResult(toImport, shadowOf(importer).getResultCode(), null);
        assertTrue(manual.get().isFinishing());
    }

    @Test
    public void equipmentSelectionAndRentalScreensPickEquipmentByTag() throws Exception {
        int inStock = addEquipment("R-1", Equipment.STATUS_IN_STOCK);
        int rented = addEquipment("R-2", Equipment.STATUS_RENTED_OUT);

        // With destination JOB_SELECTION, a tag on the selection screen opens the job menu for the
        // matching row.
        ActivityController<ActivityEquipmentSelection> selection = Robolectric.buildActivity(ActivityEquipmentSelection.class,
                new Intent(gs, ActivityEquipmentSelection.class).putExtra("DESTINATION",
                        ActivityEquipmentSelection.EquipmentSelectionDestinations.JOB_SELECTION.ordinal())).setup();
        selection.newIntent(tap(tagWith(UID, codified(inStock))));
        Intent started = null;
        // Polls for the started activity because the read answers on the main looper after a
        // worker finishes.
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            started = shadowOf(selection.get()).getNextStartedActivity();
        }
        assertEquals(JobSelectionMenu.class.getName(), started.getComponent().getClassName());
        assertEquals(inStock, started.getIntExtra("_id", -1));

        ActivityRentalMenu rental = Robolectric.setupActivity(ActivityRentalMenu.class);
        ListView rows = (ListView) rental.findViewById(R.id.listViewMenu);
        rows.performItemClick(null, 0, 0);
        ActivityController<ActivityCheckOutEquipmentSelection> checkOut = Robolectric.buildActivity(
                ActivityCheckOutEquipmentSelection.class, shadowOf(rental).getNextStartedActivityForResult().intent).setup();
        // An in-stock tag on the check-out screen asks for confirmation, then starts customer
        // selection with the tag's asset number.
        checkOut.newIntent(tap(tagWith(UID, codified(inStock))));
        press(waitForDialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        Intent toCustomer = shadowOf(checkOut.get()).getNextStartedActivityForResult().intent;
        assertEquals(ActivityCheckOutSelectCustomer.class.getName(), toCustomer.getComponent().getClassName());
        assertEquals("R-1", toCustomer.getStringExtra("ASSET_NUMBER"));

        rows.performItemClick(null, 1, 1);
        ActivityController<ActivityCheckInEquipmentSelection> checkIn = Robolectric.buildActivity(
                ActivityCheckInEquipmentSelection.class, shadowOf(rental).getNextStartedActivityForResult().intent).setup();
        // A blank card without the app's files is refused, with the reason shown in the status
        // text.
        checkIn.newIntent(tap(new DesfireTagStandIn(OTHER_UID)));
        waitFor((TextView) checkIn.get().findViewById(R.id.textView1), "Not a valid SMiT-CHiP");
        // The current dialog is kept so the wait below sees only the one the next tap brings.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // A rented-out tag on check-in leads, after confirmation, to the check-in confirmation
        // screen for that asset.
        checkIn.newIntent(tap(tagWith(UID, codified(rented))));
        press(waitForDialogAfter(before), DialogInterface.BUTTON_POSITIVE);
        Intent toConfirm = shadowOf(checkIn.get()).getNextStartedActivityForResult().intent;
        assertEquals(ActivityCheckInConfirmation.class.getName(), toConfirm.getComponent().getClassName());
        assertEquals("R-2", toConfirm.getStringExtra("ASSET_NUMBER"));
    }
}
