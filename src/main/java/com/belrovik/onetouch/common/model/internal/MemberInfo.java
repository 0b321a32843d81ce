/*
 * Holds a member profile with ids, contact handles, job data, follower, following, post and
 * notification counts, a push flag and session strings. The static strings are contact-kind tags;
 * nothing in this class reads them.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class MemberInfo implements Serializable {
    /**
     * Each tag is a fixed string, so code comparing against these values must match them exactly,
     * including case.
     */
    public static final String TYPE_DEFAULT_MOBILE = "defaultMobile";
    public static final String TYPE_FACETIME = "facetime";
    public static final String TYPE_IP_PHONE = "ipPhone";
    public static final String TYPE_WECHAT = "wechat";
    public static final String TYPE_EMAIL = "email";
    public static final String TYPE_OFFICE = "office";
    public static final String TYPE_WHATSAPP = "whatsapp";
    public static final String TYPE_QQ = "qq";
    public static final String TYPE_PERSONAL_EMAIL = "personalEmail";

    public String id;
    public String name;
    public String image;
    public String email;
    public String mobile;
    public String staff_id;

    public String job_title;
    public String office;
    public String company_name;

    public String wechat;

    public String qq_number;
    public String profile_image;
    public String token;

    public boolean is_belrovik_member;
    public String member_id;
    public String belrovik_member_id;

    /**
     * These counts default to 0 until set.
     */
    public int follower_num;
    public int following_num;
    public boolean is_follow;
    public int posts_num;
    public int notification_num;
    /**
     * Push starts off, which matches the Java default for booleans.
     */
    public boolean push_status = false;
    public String sessionkey;
    public String remeber_message;
}
