/*
 * Holds one menu bar entry: a section number, an icon pair and a title resource. It also stores
 * three name variants for each of the main, settings and more labels, an unread count and an
 * active flag that picks the icon.
 */
package com.belrovik.onetouch.common.model.internal;

public class MenuBarItem {
	public int section;
	public int icon_res;
	public int icon_res_active;
	public int title_res;
	public String name;
    public String name_ch;
	public String name_sc;

	public String setting_name;
	public String setting_name_ch;
	public String setting_name_sc;

	public String more_name;
	public String more_name_ch;
	public String more_name_sc;

	public int notification;
	public boolean active;
	
	/**
	 * The active icon comes before the inactive one here, the reverse of field order, so swapping
	 * these arguments flips which icon shows.
	 */
	public MenuBarItem (int section, int icon_res_active, int icon_res, int title_res) {
		this.section = section;
		this.icon_res = icon_res;
		this.icon_res_active = icon_res_active;
		this.title_res = title_res;
		// The count starts at -1 rather than 0 until it is set.
		this.notification = -1;
	}
	
	public int getIconRes() {
		// With active true the active icon id is returned; with false, icon_res.
		return this.active ? this.icon_res_active : this.icon_res;
	}

	public void setActive (boolean active) {
		this.active = active;
	}

	/**
	 * All nine labels are replaced together in this order: main, setting, then more, each as
	 * default, _ch and _sc.
	 */
	public void setTitle (String name, String name_ch, String name_sc,
						  String setting_name, String setting_name_ch, String setting_name_sc,
						  String more_name, String more_name_ch, String more_name_sc) {
		this.name = name;
        this.name_ch = name_ch;
        this.name_sc = name_sc;

		this.setting_name = setting_name;
		this.setting_name_ch = setting_name_ch;
		this.setting_name_sc = setting_name_sc;

        this.more_name = more_name;
		this.more_name_ch = more_name_ch;
		this.more_name_sc = more_name_sc;
	}
}
