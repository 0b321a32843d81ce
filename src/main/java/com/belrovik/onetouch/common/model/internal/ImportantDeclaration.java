/*
 * Holds a declaration's active flag string, id and content.
 */
package com.belrovik.onetouch.common.model.internal;

public class ImportantDeclaration {
    public String active;
    public String id;
    public String content;

}
