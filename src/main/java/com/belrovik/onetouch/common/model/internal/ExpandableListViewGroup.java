/*
 * Base for one group of an expandable list: it fixes the child count at construction and leaves
 * the parent and child views to subclasses.
 */
package com.belrovik.onetouch.common.model.internal;

import android.view.View;

public abstract class ExpandableListViewGroup {
	private int count;
	
	public int getCount() {
		return count;
	}

	public ExpandableListViewGroup(int count) {
		this.count = count;
	}

	/**
	 * The default does nothing; subclasses override it to react to a child at pos.
	 */
	public void OnItemClick (int pos) {
		
	}
	
	public abstract View getChild(int pos);
	public abstract View getParent(boolean isExpanded);
}
