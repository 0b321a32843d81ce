/*
 * Serializable comment: id, text content, creation time string and the attached MemberInfo.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class Comment implements Serializable {
    public String id;
    public String content;
    public String create_time;
    public MemberInfo member_info;
}
