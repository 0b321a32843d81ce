/*
 * Serializable staff reference: staff code, name and id.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class TeamMovementStaff  implements Serializable{

    public String staff_code;
    public String name;
    public String id;

}
