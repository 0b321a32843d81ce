/*
 * Holds a menu entry with three name variants for each of the main, settings and more labels, a
 * parent flag string and a submenu. clone is shallow.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.List;

public class MenuItem implements Serializable,Cloneable{
    public String key;
    public String name;
    public String name_ch;
    public String name_sc;

    public String setting_name;
    public String setting_name_ch;
    public String setting_name_sc;

    public String more_name;
    public String more_name_ch;
    public String more_name_sc;

    public String is_parent;
    public List<MenuItem> submenu;

    /**
     * The copy shares the submenu list and its items with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
