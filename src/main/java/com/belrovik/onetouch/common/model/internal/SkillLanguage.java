/*
 * Serializable language skill with spoken and written ints and their input counterparts, all
 * defaulting to 0.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class SkillLanguage implements Serializable {

    public int id ;
    public String name ;
    public int spoken ;
    public int written ;
    public int spokenInput ;
    public int writtenInput ;

}
