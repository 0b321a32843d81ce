/*
 * Gives autocomplete suggestions by case-insensitive substring match over a list the caller
 * supplies, and highlights the matched part of each row. The filter stores the query in keyword
 * and replaces list_suggest with the matches. getCount, getItem and getView all read list_suggest,
 * and getView reads keyword for highlighting, so rows follow the last published filter run.
 */
package com.belrovik.onetouch.common.wrapper;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

	public class DefaultAutoCompleteArrayAdapter extends ArrayAdapter {
		private final Object mLock = new Object();
		protected List<Object> list_suggest = new ArrayList<Object>();  
		/**
		 * Last non-null query, shared between the filter and getView; empty until the first filter
		 * run.
		 */
		String keyword="";
		
		
		
		
		
        /**
         * performFiltering runs on a worker thread and publishResults on the UI thread. Rows are
         * read from list_suggest, which publishResults replaces with results.values.
         */
        Filter filter=new Filter() { 
                @Override 
                protected FilterResults performFiltering(CharSequence key) { 
                	// A null query returns results with null values, so publishResults keeps the
                	// previous suggestions but still refreshes the list.
                	if (key != null) {
                		// The lock stops overlapping filter runs from building their
                		// results at once.
                		synchronized (mLock) {
                			keyword=(String)key;
                			List<Object> suggest = new ArrayList<Object>();
                    	    
                            // Scans the whole source list on the filter's worker thread; matches
                            // keep the order they have in _LIST.
                            for (Object _i : _LIST) {
                            	
                    	    	String _obj=_i.toString();
                    	    	
                    	    	if(filter_results(_obj, key))
                    	    		suggest.add(_i);
                            }
                    	    
                    	    FilterResults filterResults = new FilterResults();
                            filterResults.values = suggest;
                            filterResults.count = suggest.size();
                            return filterResults;
                        }
                    }
                return new FilterResults();
                } 
                @Override 
                //クエリの結果を画面に表示する
                protected void publishResults(CharSequence contraint, FilterResults results){ 
                        //リストを更新
                        if (results.values != null)
                                list_suggest = (List<Object>) results.values;
                        notifyDataSetChanged();
                } 
        }; 
		
        List<Object> _LIST;
		public DefaultAutoCompleteArrayAdapter(Context context,
				int textViewResourceId, List<? extends Object> objects) {
			// The base adapter gets no items of its own. Row data comes from list_suggest through
			// the overridden methods, and it stays empty until a filter run publishes.
			super(context, textViewResourceId);
			// The caller's list is held by reference, so later changes to it show up in the next
			// filter run.
			_LIST=(List<Object>)objects;
			list_suggest=new ArrayList<Object>();  
		}
		
        @Override 
        //行数を返す
        public int getCount() { 
        	
                return list_suggest.size(); 
        } 
        @Override 
        public Object getItem(int position) { 
        	// An empty suggestion list gives null instead of throwing; other out-of-range
        	// positions still throw from List.get.
        	if(list_suggest.size()==0)
        		return null;
        	
                return list_suggest.get(position); 
        } 
        @Override 
        public View getView(int position, View convertView, ViewGroup parent) { 
                //リストに設定する項目
                TextView v=(TextView)super.getView(position, convertView, parent);
                
                String details=list_suggest.get(position).toString();
                // Finds the first case-insensitive match: details "Apple Pie" with keyword "pie"
                // gives star 6, so "Pie" turns red and "Apple " stays plain.
                int star=details.toLowerCase().indexOf(keyword.toLowerCase()); 
                // If the keyword is not found, the row keeps the plain text set by the base
                // adapter.
                if(star>=0) {
                	// Each piece is HTML-escaped before the font tag is added, so a character such
                	// as < in item text shows literally.
                	String start=TextUtils.htmlEncode(details.substring(0, star)); 
                	String highlight="<font color=#cd202c>"+TextUtils.htmlEncode(details.substring(star,star+keyword.length()))+"</font>";
                	String end=TextUtils.htmlEncode(details.substring(star+keyword.length()));  
                	v.setText(Html.fromHtml(start+highlight+end));
                }
                
                return v; 
        } 
        @Override 
        public Filter getFilter() { return filter; 
        } 
        
        
       
        public boolean filter_results( String str, CharSequence key ){
        	// Case-insensitive substring test; an empty key matches every item.
        	if (str.toLowerCase().contains(key.toString().toLowerCase()))
                return true; 
    	    return false;
        }
	}
