/*
 * Serializable aggregate for a profile: user detail, skills, volunteer work, return-from-leave
 * data and contact sections, then access permissions, menu, profile detail and organization. It
 * nests two other response classes from this package, GetSkillResponse and
 * GetVolunteerWorkResponse, so their list fields travel inside it.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.OtherContactSection;
import com.belrovik.onetouch.common.model.internal.ProfileDetail;
import com.belrovik.onetouch.common.model.internal.ProfileOrganization;
import com.belrovik.onetouch.common.model.internal.ReturnFromLeave;
import com.belrovik.onetouch.common.model.internal.UserDetail;
import com.belrovik.onetouch.common.model.internal.UserMenu;
import com.belrovik.onetouch.common.model.internal.UserPermission;

import java.io.Serializable;
import java.util.List;

public class ProfileResponse implements Serializable
{
    public UserDetail userDetail;

    public GetSkillResponse skill;
    public GetVolunteerWorkResponse volunteerWork;
    public ReturnFromLeave returnFromLeave;
    public List<OtherContactSection> contactSection;

    public UserPermission access;
    public UserMenu menu;
    public ProfileDetail profile;
    public ProfileOrganization organization;

}
