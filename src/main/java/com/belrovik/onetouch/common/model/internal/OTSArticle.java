/*
 * Holds a single article number as a public String field.
 */
package com.belrovik.onetouch.common.model.internal;

public class OTSArticle {
	
	public String article_number;

}
