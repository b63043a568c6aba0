/*
 * Serializable notification whose isRead flag is a String rather than a boolean, like every other
 * field.
 */
package com.niit.parentapp.model;

import java.io.Serializable;

public class NotificationModel implements Serializable {
    public String notificationID;
    public String notificationHeader;
    public String notificationDetail ;
    public String isRead;
    public String createdOn;
    public String notificationType;;
}
