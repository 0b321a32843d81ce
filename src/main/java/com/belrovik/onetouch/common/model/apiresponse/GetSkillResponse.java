/*
 * Serializable holder of three public ArrayLists: skill experience groups, expertise groups and
 * languages. It has no logic, so each list stays null until assigned.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.SkillExperienceGroup;
import com.belrovik.onetouch.common.model.internal.SkillExpertiseGroup;
import com.belrovik.onetouch.common.model.internal.SkillLanguage;

import java.io.Serializable;
import java.util.ArrayList;

public class GetSkillResponse implements Serializable
{
    public ArrayList<SkillExperienceGroup> experience;
    public ArrayList<SkillExpertiseGroup> expertise;
    public ArrayList<SkillLanguage> language;

}
