/*
 * Reads and writes one string set, stored under the messageSeenList key in the private
 * SigiloPreferences file, recording which messages have been seen.
 */
package com.synorel.sigilo.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

public class MessagePrefHelper {

    public static final String MESSAGE_SEEN_LIST = "messageSeenList";

    public static HashSet<String> getMessageSeenList(Context context) {
        SharedPreferences sp = context.getSharedPreferences("SigiloPreferences", Context.MODE_PRIVATE);
        // An empty set is returned when nothing has been stored yet.
        return (HashSet<String>) sp.getStringSet(MESSAGE_SEEN_LIST, new HashSet<String>());
    }

    public static void setMessageSeenList(Context context, HashSet<String> messageSeenList) {
        SharedPreferences sp = context.getSharedPreferences("SigiloPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putStringSet(MESSAGE_SEEN_LIST, messageSeenList);
        // commit writes synchronously and returns only after the preferences are saved.
        spe.commit();
    }
}
