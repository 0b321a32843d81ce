/*
 * Serializable named section with an icon link and its list of contacts.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.List;

public class OtherContactSection implements Serializable {

    public String name;
    public String icon_link ;
    public List<Contact> contact ;

}
