/*
 * Exercises the messaging fetchers, the notification builder and the dialog factory against a
 * StandInServer that is started before each test and stopped after it. Each test seeds the
 * server's messages, version fields and image map, then starts asynchronous fetches whose
 * callbacks append into local lists. Because callbacks arrive on the main looper, waitFor polls
 * those lists while draining it. The fetched message and image are then passed to the notification
 * builder and the dialogs. A second test posts a new-event notification for a stored equipment
 * event and checks the fields the server recorded.
 */
package com.synorel.sigilo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentEvent;
import com.synorel.sigilo.dbo.EquipmentEventType;
import com.synorel.sigilo.messaging.FetchWebImages;
import com.synorel.sigilo.messaging.FetchWebMessages;
import com.synorel.sigilo.messaging.FetchWebVersion;
import com.synorel.sigilo.messaging.MessageDialogsFactory;
import com.synorel.sigilo.messaging.NotificationWebEvent;
import com.synorel.sigilo.messaging.WebImageCallback;
import com.synorel.sigilo.messaging.WebMessage;
import com.synorel.sigilo.messaging.WebMessageCallback;
import com.synorel.sigilo.messaging.WebMessageNotificationBuilder;
import com.synorel.sigilo.messaging.WebVersionCallback;
import com.synorel.sigilo.util.EquipmentEventDefaults;
import com.synorel.sigilo.util.ToolBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The messaging classes (nothing in the app calls the fetches), against the stand-in server. */
@RunWith(SigiloTestRunner.class)
public class MessagingTest {

    private StandInServer server;
    private Activity activity;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer();
        server.start();
        // setupActivity creates, starts and resumes the Activity, so the fetchers and dialogs get
        // a live context.
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void stopServer() {
        // As an @After method this also runs when a test fails.
        server.stop();
    }

    /**
     * Polls up to 200 times at 50 ms each, about 10 s, until the list holds count entries. Each
     * round idles the main looper so that posted callbacks run. The trailing 100 ms sleep and idle
     * let late extra deliveries land, so a following size assertion can catch more items than
     * expected. On timeout it returns quietly and the caller's assertion reports the failure.
     */
    private static void waitFor(List<?> received, int count) throws InterruptedException {
        for (int i = 0; i < 200 && received.size() < count; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The values are spliced into the JSON raw, so uuid and title must not contain quotes or
     * backslashes.
     */
    private static String message(String uuid, String title, int testing) {
        return "{\"message\":\"Spring service\",\"message_start\":1,\"message_expiration\":2,\"message_uuid\":\"" + uuid
                + "\",\"title\":\"" + title + "\",\"imageURL\":\"https://fleet.example/messaging/images/banner.png\","
                + "\"linkURL\":\"https://fleet.example/spring\",\"testing\":" + testing + "}";
    }

    @Test
    public void messagesVersionAndImageArriveAndAreShown() throws Exception {
        server.messages.add(message("m-1", "Spring", 0));
        // Two messages are served, but the asserts below expect only m-1, the one with testing 0,
        // to reach the callback.
        server.messages.add(message("m-2", "Test only", 1));
        server.version = "2.5";
        server.build = 42;
        // A real 4x3 PNG is encoded so the image fetch decodes to a Bitmap whose width of 4 is
        // checked below.
        BufferedImage png = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(png, "png", bytes);
        server.images.put("banner.png", bytes.toByteArray());

        final List<WebMessage> messages = new ArrayList<>();
        new FetchWebMessages(activity, new WebMessageCallback() {
            @Override
            public void webMessageReceived(WebMessage webMessage) {
                messages.add(webMessage);
            }
        }).fetch();
        final List<Object> version = new ArrayList<>();
        new FetchWebVersion(activity, new WebVersionCallback() {
            @Override
            public void webVersionRecieved(String name, int build) {
                version.add(name);
                version.add(build);
            }
        }).fetch();
        // Both fetches run at once, so waiting on each in turn covers whichever one finishes last.
        waitFor(messages, 1);
        waitFor(version, 2);
        assertEquals(1, messages.size());
        assertEquals("Spring", messages.get(0).title);
        assertEquals("m-1", messages.get(0).messageUUID);
        assertEquals("2.5", version.get(0));
        assertEquals(42, version.get(1));

        final List<Bitmap> images = new ArrayList<>();
        // The fetch gets the received message, whose imageURL ends in banner.png, the key stored
        // in server.images above.
        new FetchWebImages(activity, new WebImageCallback() {
            @Override
            public void webImageReceived(WebMessage webMessage, Bitmap image) {
                images.add(image);
            }
        }).fetch(messages.get(0));
        waitFor(images, 1);
        assertEquals(1, images.size());
        assertEquals(4, images.get(0).getWidth());

        WebMessageNotificationBuilder.buildWebMessageNotification(activity, images.get(0), messages.get(0));
        // Reads the notification posted under id 0 and checks that its title comes from the
        // message and a tap intent is attached.
        Notification shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Spring", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(shown.contentIntent);

        // The message text is the JSON's message field, so the dialog body must be "Spring
        // service".
        MessageDialogsFactory.showWebMessageDialog(activity, messages.get(0).text);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Spring service", shadowOf(dialog).getMessage().toString());
        MessageDialogsFactory.showVersionOutOfDateDialog(activity);
        assertEquals("App Update Available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void newEventNotificationIsPostedWithTheEventAndItsEquipment() throws Exception {
        // addEquipment returns the new row id, and the row is reread to get the cloudUUID the
        // event must reference.
        DatabaseHelper db = ((GlobalState) RuntimeEnvironment.getApplication()).getDbHelper();
        int row = EquipmentSelectionTest.addEquipment("N-4");
        Equipment equipment = db.equipmentDataSource.queryForEquipmentByRowId(row);
        // Any default type serves; the first in the defaults map is taken, and its eventTypeName
        // is what the post must carry as event_type.
        EquipmentEventType type = EquipmentEventDefaults.getAllEquipmentEventDefaults().values().iterator().next();
        EquipmentEvent event = new EquipmentEvent(-1L, type.id, type.cloudUUID, 5L, row, equipment.cloudUUID, 12.0,
                ToolBox.generateUUID(), 5L);
        NotificationWebEvent.createWebEventNotification(activity, "fleet@example.com", "secret", event, db);
        // The post is sent off the main thread, and server.webEvents gains one map per request,
        // including its path.
        waitFor(server.webEvents, 1);
        Map<String, String> posted = server.webEvents.get(0);
        assertEquals("/messaging/new_event_notification.php", posted.get("path"));
        assertEquals(event.cloudUUID, posted.get("event_uuid"));
        assertEquals(type.eventTypeName, posted.get("event_type"));
        assertEquals("N-4", posted.get("asset_number"));
        assertEquals("fleet@example.com", posted.get("email"));
    }
}
