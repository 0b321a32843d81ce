/*
 * Base adapter that reads all rows from a list supplied by the subclass and passes each row's
 * element to a typed getView. A null list counts as no rows.
 */
package com.belrovik.onetouch.common.wrapper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class DefaultBaseAdapter<T> extends BaseAdapter {
	public abstract List<T> getList() ;
	public abstract View getView(int position, View convertView, ViewGroup parent, T object) ;
	
	@Override
	public int getCount() {
		if(getList()==null)
			return 0;
		
		return getList().size();
	}

	@Override
	public T getItem(int position) {
		if(getList()==null)
			return null;
		
		return getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Each row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(getList()==null)
			return null;
		
		// Looks up the element so the subclass receives it already typed along with the usual view
		// arguments.
		return getView(position,convertView,parent, getList().get(position));
	}
	
	

}
