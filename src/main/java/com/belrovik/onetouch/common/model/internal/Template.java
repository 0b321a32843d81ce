/*
 * Serializable template code with its description.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class Template implements Serializable {

    public String template_code;
    public String template_description;

}
