/*
 * Serializable floor label with an int selected value, listed under an office.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class OfficeFloor  implements Serializable {

    public String floor ;
    public int selected ;

}
