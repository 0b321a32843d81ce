package com.belrovik.onetouch.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * This class aim to generate a select list dialog, which support multiple names and implement multiple listeners for each action.
 * <p>
 * ex. <br/>
 * ListDialogGenerator dialog = new ListDialogGenerator();<br/>
 * dialog.add("Obj 1", new OnSelectedListener(){<br/>
 * void onSelected(){<br/>
 * Obj 1 is clicked!<br/>
 * }});<br/>
 * dialog.add("Obj 2", new OnSelectedListener(){<br/>
 * void onSelected(){<br/>
 * Obj 2 is clicked!<br/>
 * }})<br/>
 * dialog.showDialog(context);<br/></p>
 */

@SuppressWarnings("ALL")
public class ListDialogGenerator {
    /**
     * These two lists stay parallel: name i belongs to listener i. add and clear always change
     * both together.
     */
    List<String> list_name = new ArrayList<>();
    List<OnSelectedListener> list_listener = new ArrayList<>();

    /**
     * @param name     the object name
     * @param listener OnSelectedListener when click on this object name
     */
    public void add(String name, OnSelectedListener listener) {
        list_name.add(name);
        list_listener.add(listener);
    }

    public void clear() {
        list_name.clear();
        list_listener.clear();
    }

    public void showDialog(Context context) {
        // Names are copied when the dialog is built, but the listener is looked up by position at
        // tap time. Changing the lists while the dialog is open changes what a tap runs.
        CharSequence[] text = list_name.toArray(new String[list_name.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                list_listener.get(which).onSelected();
            }
        });
        builder.create().show();
    }
}
