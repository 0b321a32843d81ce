/*
 * Serializable search result: a count kept as a String, a group-by title with its name-value
 * details, and an ArrayList of Favourite entries.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.model.internal.NameValuePair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchUserResponse implements Serializable
{
    public String resultCount;
    public String groupby_title;
    public List<NameValuePair> groupby_information;
    public ArrayList<Favourite> list;

}
