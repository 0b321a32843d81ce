/*
 * Serializable social post with author info, title, media fields and content, plus like and
 * comment counts stored beside the like and comment lists. Nothing here keeps those counts equal
 * to the list sizes.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.ArrayList;

public class Post implements Serializable {
	
	public String id;
	public String create_time;
	public int is_division;
	public MemberInfo member_info;
	public String title;
	public String image;
	public String image_source;
	public String video;
	public String thumbnail;
	public String content;
	public int num_of_like;
	public int num_of_comment;
	public ArrayList<MemberInfo> like_list;
	public ArrayList<Comment> comment_list;
	public String event_name;
	public String source;
	public int is_like;
	
	
}
