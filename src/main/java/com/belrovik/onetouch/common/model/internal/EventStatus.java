/*
 * Holds one event status entry: a code, a description and a color string.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class EventStatus implements Serializable {
    public String event_code;
    public String event_description;
    public String event_color;
}
