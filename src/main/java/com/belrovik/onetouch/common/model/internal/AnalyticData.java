/*
 * Empty serializable class with no fields or methods of its own.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class AnalyticData implements Serializable{
}
