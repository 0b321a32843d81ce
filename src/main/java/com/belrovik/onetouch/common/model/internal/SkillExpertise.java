/*
 * Serializable expertise entry: an int id, a name, and enabled and enabledEdit flags.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class SkillExpertise implements Serializable {

    public int id ;
    public String name ;
    public boolean enabled ;
    public boolean enabledEdit;

}
