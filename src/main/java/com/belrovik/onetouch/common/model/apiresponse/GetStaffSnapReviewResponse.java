/*
 * Serializable holder that pairs a list of SnapReview entries with a single free-text comment.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.SnapReview;

import java.io.Serializable;
import java.util.List;

public class GetStaffSnapReviewResponse implements Serializable
{
    public List<SnapReview> review;
    public String comment;

}
