/*
 * Serializable country time zone entry with its time difference held as a double.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class Timezone  implements Serializable{
    public String country_code ;
    public String timezone ;
    public double time_diff ;
}
