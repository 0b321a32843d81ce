/*
 * Serializable task with a number, description and detail text.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class Task implements Serializable {

    public String task_number;
    public String description ;
    public String detail ;

}
