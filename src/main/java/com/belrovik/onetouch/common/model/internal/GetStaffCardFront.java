/*
 * Holds the front-of-card staff data: names, a photo reference and a timezone.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class GetStaffCardFront implements Serializable {
    public String first_name;
    public String english_name;
    public String local_language_name;
    public String photo;
    public String timezone;
}
