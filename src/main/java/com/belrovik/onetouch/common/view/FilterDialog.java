/*
 * A title-less, full-width dialog pinned to the top of the screen that shows a heading and a list.
 * Back and outside taps do not close it, so the cancel icon is its only built-in way out. Callers
 * fill it through setTitle and setAdapter.
 */
package com.belrovik.onetouch.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class FilterDialog extends Dialog {
	
	ListView lv_item;
	TextView tv_title;
	
	public FilterDialog(Context context) {
		super(context,R.style.NoMarginDialog);
		// Blocks the back key and outside taps, which leaves iv_cancel as the only way to close
		// the dialog.
		setCancelable(false);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.filter_dialog_layout);
		
		final WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.gravity = Gravity.TOP;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		
		ImageView iv_cancel = (ImageView)findViewById(R.id.iv_cancel);
		tv_title = (TextView)findViewById(R.id.tv_title);
		lv_item = (ListView)findViewById(R.id.lv_item);
		
		iv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
	}
	
	/**
	 * This String overload is picked for String arguments and writes into the layout's TextView,
	 * since FEATURE_NO_TITLE removed the window title.
	 */
	public void setTitle(String title){
		tv_title.setText(title);
	}
	
	public void setAdapter(BaseAdapter adapter){
		lv_item.setAdapter(adapter);
	}
}
