/*
 * Plain mutable holder for one notification row: id, title, message, date text and an integer
 * type. NotificationDao_Impl maps these to the Notification table's columns, with notificationType
 * stored as notification_type. Title, message and date may be null, while id and type are
 * primitives that default to 0.
 */
package com.veldedor.persistentroomdata.notification;

public class  Notification {

    private int id;

    private String title;

    private String message;

    private String date;

    private int notificationType;


    public String getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public String getTitle() {
        return title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
