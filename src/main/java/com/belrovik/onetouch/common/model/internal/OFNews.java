/*
 * Serializable record for one news item. Every value is held as a String, including the like and
 * comment totals, so any arithmetic on them needs parsing first.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class OFNews  implements Serializable {

	public String nid ;
	public String created_date ;
	public String title ;
	public String teaser ;
	public String body ;
	public String merged_body ;
	public String category ;
	public String total_like ;
	public String total_comment ;
	public String shared ;
	public String liked ;
	public String publish_date ;
	public String post_to ;
	public String status ;
	public String image ;
	public String commented;
	public String thumbnail;
    public String blognid ;
    public String external_url;
	public String story_type;
	public String field_rta_video_filename_value;
	public String field_rta_tags_value;
	public String field_rta_video_image_value;
	public String field_rta_album_id_value;
    public String position ;
    public String display_position ;

}
