/*
 * Serializable share payload with title, URL, status, error and name, plus nested email parts.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class Share implements Serializable {

    public String title;
    public String url;
    public String status;
    public String error;
    public String name ;
    public Email email;

    /**
     * Email is an inner, non-static class, so each Email keeps a reference to its enclosing Share,
     * and serializing an Email also serializes that Share.
     */
    public class Email implements Serializable {
        public String email ;
        public String subject ;
        public String body ;
    }

}
