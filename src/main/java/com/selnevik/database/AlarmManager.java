package com.selnevik.database;

/**
 * Keeper of a device's alarm records (IP116sAlarm); IP116sNotificationFragment holds one and
 * keeps the records it reads in its own list.
 */
public class AlarmManager {
}
