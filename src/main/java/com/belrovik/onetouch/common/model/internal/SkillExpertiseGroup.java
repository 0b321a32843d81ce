/*
 * Serializable group of expertise entries that share one category and difficulty value.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.ArrayList;

public class SkillExpertiseGroup  implements Serializable{

    public String category ;
    public String difficulty ;
    public ArrayList<SkillExpertise> list;

}
