/*
 * Serializable organisation view of a profile: three number Strings plus manager and subordinate
 * lists of related users.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.List;

public class ProfileOrganization implements Serializable  {

    public String drNumber;
    public String totalDrNumber;
    public String secondDrNumber;
    public List<RelatedUser> manager;
    public List<RelatedUser> subordinate;

}
