/*
 * Serializable holder of a Post list, with its count kept as a String rather than a number.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.Post;

import java.io.Serializable;
import java.util.List;

public class GetStaffPostsListResponse implements Serializable
{
    public List<Post> posts;
    public String count;

}
