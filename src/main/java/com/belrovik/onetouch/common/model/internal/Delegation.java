/*
 * One delegate: staff code, name, avatar id, job title and company, plus separate
 * DelegationPermission objects for applications and approvals. The getters only return fields, and
 * with no setters, values are written straight to the public fields.
 */
package com.belrovik.onetouch.common.model.internal;

public class Delegation {
    public String staff_code;
    public String name;
    public String avatarId;
    public String jobTitle;
    public String companyName;
    public DelegationPermission application;
    public DelegationPermission approval;

    public String getStaff_code() {
        return staff_code;
    }

    public String getName() {
        return name;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getCompanyName() {
        return companyName;
    }

    public DelegationPermission getApplication() {
        return application;
    }

    public DelegationPermission getApproval() {
        return approval;
    }
}
