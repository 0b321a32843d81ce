/*
 * Serializable group of skill experience entries under one category and region.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.ArrayList;

public class SkillExperienceGroup  implements Serializable{

    public String category ;
    public String region ;
    public ArrayList<SkillExperience> list;

}
