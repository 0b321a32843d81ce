/*
 * Serializable review with a title, description and perspective string.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class SnapReview  implements Serializable {
    public String title ;
    public String description ;
    public String perspective ;
}
