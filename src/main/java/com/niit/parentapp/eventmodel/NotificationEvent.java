/*
 * Declares no fields or methods, so instances differ only by type.
 */
package com.niit.parentapp.eventmodel;

public class NotificationEvent {
}
