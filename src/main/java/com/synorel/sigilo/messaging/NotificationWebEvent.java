/*
 * Collects the event's fields into a map, looking up its type, equipment and worker through the
 * database helper. It then posts the map with Volley on a queue made for this one request. The
 * overridden getParams returns the map, so Volley form-encodes it as the POST body. Both listeners
 * only stop the queue, so success and failure end the same way.
 */
package com.synorel.sigilo.messaging;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.dbo.Employee;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentEvent;
import com.synorel.sigilo.util.ServerUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the account's web service about a newly created equipment event, so it can notify the
 * account's users. The event is posted as form fields together with the account's email and
 * password; the answer is not used.
 */
public class NotificationWebEvent {

    public static void createWebEventNotification(Context context, String email, String password,
                                                  EquipmentEvent equipmentEvent, DatabaseHelper databaseHelper) {
        final Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("pass", password);
        // The "" + prefix turns a null field into the text "null" instead of leaving the entry
        // null. The same holds for every other prefixed field.
        params.put("event_uuid", "" + equipmentEvent.cloudUUID);
        params.put("event_type", equipmentEvent.getEventType(databaseHelper).eventTypeName);
        params.put("event_group", "" + equipmentEvent.getEventType(databaseHelper).eventGroupType);
        params.put("time", "" + equipmentEvent.time);
        params.put("cost", "" + equipmentEvent.cost);
        params.put("hours", equipmentEvent.getDoneAtHourString());
        params.put("notes", "" + equipmentEvent.notes);
        params.put("equipment_uuid", "" + equipmentEvent.equipmentUUID);
        Equipment equipment = equipmentEvent.getEquipmentObject(databaseHelper);
        // Equipment and worker fields are sent only when the lookup finds them. Otherwise those
        // keys are absent from the form.
        if (equipment != null) {
            params.put("equipment_name", equipment.name);
            params.put("asset_number", equipment.assetNumber);
        }
        Employee worker = equipmentEvent.getWorker(databaseHelper);
        if (worker != null) {
            params.put("employee_name", "" + worker.employeeName);
        }

        // A new queue is made for each call. Stopping it in either listener ends its dispatcher
        // threads once this single request is done.
        final RequestQueue queue = Volley.newRequestQueue(context);
        String url = ServerUrl.resolve("https://fleet.example/messaging/new_event_notification.php");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
            }
        }) {
            // Volley calls this to build the form-encoded body of the POST.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        queue.add(stringRequest);
    }
}
