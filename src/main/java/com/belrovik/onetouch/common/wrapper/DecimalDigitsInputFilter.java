/*
 * Limits an edit field to decimal numbers with at most a set count of fraction digits. It checks
 * each edit against a regex that the constructor builds once.
 */
package com.belrovik.onetouch.common.wrapper;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public class DecimalDigitsInputFilter implements InputFilter{

    Pattern pattern;
    
    public DecimalDigitsInputFilter(int digitsAfterZero,boolean isEmptyAllow, boolean isNegativeAllow) {
    	String negative="";
    	String optional="";
    	
    	// When negatives are allowed, the regex becomes an alternation whose first branches accept
    	// a lone "-" or an empty field.
    	if(isEmptyAllow &&  isNegativeAllow){
    		negative="-?";
    		optional="||-?";
    	}else if(!isEmptyAllow && isNegativeAllow){
    		negative="-";
    		optional="||-";
    	}
        // With digitsAfterZero 2 and no negatives, "12." and "12.34" match, but "12.345" and ".5"
        // do not.
        pattern=Pattern.compile(negative+optional+"([0-9]+)"+"(\\.[0-9]{0," + digitsAfterZero + "})?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

    	// Builds the text the field would hold after the edit and keeps the edit only on a full
    	// match: "" drops the typed text, null accepts it.
    	if(!pattern.matcher(dest.toString().substring(0,dstart) + source.subSequence(start,end) + dest.toString().substring(dend)).matches())
    		return "";
    	return null;
    }


}
