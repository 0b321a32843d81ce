/*
 * Serializable tag made of an id and a name, both Strings.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class Tag implements Serializable {

    public String id;
    public String name ;

}
