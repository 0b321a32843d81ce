/*
 * Holds one function-menu node with a key, an icon, a title string and two-language short and full
 * names. Children sit in an Integer-keyed indexed map.
 */
package com.belrovik.onetouch.common.model.internal;

import com.belrovik.onetouch.common.wrapper.IndexedLinkedHashMap;

public class MenuFunctionItem {
    public String key;
    public String name;
    public String name_ch;
    public String full_name;
    public String full_name_ch;
    public int icon_res;
    public String title_res;
    public int notification;
    public IndexedLinkedHashMap<Integer, MenuFunctionItem> map_child;

    /**
     * The child map is stored by reference, not copied, so changes the caller makes to it show up
     * in this node.
     */
    public MenuFunctionItem (String key, int icon_res, String title_res, IndexedLinkedHashMap<Integer, MenuFunctionItem> map_child){
        this.key = key;
        this.icon_res = icon_res;
        this.title_res = title_res;
        // The count starts at -1 rather than 0 until it is set.
        this.notification = -1;
        this.map_child = map_child;
    }

    /**
     * Replaces all four names at once; passing null clears a name.
     */
    public void setTitle (String name, String name_ch, String full_name, String full_name_ch) {
        this.name = name;
        this.name_ch = name_ch;
        this.full_name = full_name;
        this.full_name_ch = full_name_ch;
    }
}
