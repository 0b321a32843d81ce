package com.belrovik.onetouch.common.model.apiresponse;

import java.io.Serializable;

/**
 * Serializable so it can travel in an Intent extra or a Bundle.
 */
public class AddPostsLikeResponse implements Serializable {

    public boolean is_like; // true -> like, false -> unlike

}
