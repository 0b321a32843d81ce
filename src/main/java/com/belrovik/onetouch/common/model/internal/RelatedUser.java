/*
 * Serializable summary of a related user: id, name, job title, company, avatar id, sort order and
 * three number Strings, all held as Strings.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class RelatedUser implements Serializable {

    public String userId;
    public String name;
    public String jobTitle;
    public String companyName;
    public String avatarId;
    public String sortOrder;
    public String drNumber;
    public String totalDrNumber;
    public String secondDrNumber;

}
