/*
 * Returns the title of the first Constants.apiTitleList item whose key matches, choosing
 * setting_name for "en", setting_name_ch for "tc", otherwise setting_name_sc, by
 * MainActivity.currentLang; null when nothing matches.
 */
package com.belrovik.onetouch.common.utils;

import com.belrovik.onetouch.common.model.internal.MenuItem;
import com.belrovik.onetouch.main.MainActivity;

public class TitleHelper {

	
	public static String getTitle(String key){
		for(MenuItem mi : Constants.apiTitleList){
			if(mi.key.equals(key)){
				if(MainActivity.currentLang.equals("en"))
					return mi.setting_name;
				else if(MainActivity.currentLang.equals("tc"))
					return mi.setting_name_ch;
				else 
					return mi.setting_name_sc;
			}
		}
		return null;
	}
}
