/*
 * Serializable holder that splits VolunteerWork entries into two lists of the same type,
 * lf_sponsor and non_lf_sponsor.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.VolunteerWork;

import java.io.Serializable;
import java.util.List;

public class GetVolunteerWorkResponse implements Serializable
{
    public List<VolunteerWork> lf_sponsor;
    public List<VolunteerWork> non_lf_sponsor;

}
