/*
 * Like and comment totals plus liked, commented and shared flags, all kept as strings.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class CommentShareLike implements Serializable {
    public String total_like;
    public String total_comment;
    public String liked;
    public String commented;
    public String shared;
}
