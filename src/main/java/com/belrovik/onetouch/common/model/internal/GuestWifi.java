/*
 * Holds a guest network's name and password strings.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class GuestWifi implements Serializable {
    public String name;
    public String password;
}
