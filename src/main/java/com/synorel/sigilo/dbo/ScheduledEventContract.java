/*
 * Declares the table and column names for scheduled events, grouped in a nested class that also
 * inherits the _ID and _COUNT names from BaseColumns.
 */
package com.synorel.sigilo.dbo;

import android.provider.BaseColumns;

/**
 * Holds constants only; the nested class is abstract, so its names are used statically.
 */
public final class ScheduledEventContract {

	/* Inner class that defines the table contents */
	public static abstract class ScheduledEvent implements
			BaseColumns {
		// Table Name
		public static final String TABLE_NAME = "SCHEDULED_EVENTS";
		// Columns
		public static final String COLUMN_NAME_SCHEDULED_EVENT_FOREIGN_UUID = "FOREIGN_UUID",
				COULMN_NAME_SCHEDULED_EVENT_SYNC_TIMESTAMP = "SYNC_TIMESTAMP", COLUMN_NAME_SCHEDULED_EVENT_NAME = "NAME",
				COLUMN_NAME_SCHEDULED_EVENT_TIME_HOUR = "HOUR", COLUMN_NAME_SCHEDULED_EVENT_TIME_MINUTE = "MINUTE",
				COLUMN_NAME_SCHEDULED_EVENT_REPEAT_WEEKLY = "WEEKLY",
				COLUMN_NAME_SCHEDULED_EVENT_REPEAT_DAYS = "DAYS",
				COLUMN_NAME_SCHEDULED_EVENT_ENABLED = "ENABLED";
	}
}
