/*
 * Pairs an office id with an int image resource.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class GlobalOfficesType implements Serializable{
    public String id;
    public int img;
}
