/*
 * One legend entry: name, label and colour as strings, with an integer value.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class AnalyticLegend implements Serializable{
    public String name;
    public String label;
    public int value;
    public String color;
}
