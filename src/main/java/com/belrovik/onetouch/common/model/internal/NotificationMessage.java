/*
 * Holds a notification's content and push time string.
 */
package com.belrovik.onetouch.common.model.internal;

public class NotificationMessage {
    public String content;
    public String push_datetime;
}
