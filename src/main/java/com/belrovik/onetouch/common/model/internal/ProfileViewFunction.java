/*
 * Pairs an int function id and a label with an OnSelectedListener for that entry.
 */
package com.belrovik.onetouch.common.model.internal;

import com.belrovik.onetouch.common.utils.OnSelectedListener;

public class ProfileViewFunction {

    public int int_function;
    public String label ;
    public OnSelectedListener onSelectedListener ;


}
