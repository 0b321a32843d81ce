/*
 * Shows contact sections as a horizontal row of equal-width cells, each with a text label and an
 * icon loaded from the section's link. update() copies a new section list into _list and tells the
 * adapter to redraw. Tapping a cell whose section holds at least one contact opens a
 * ContactDialog, which shows the section name, a close icon and one ContactView per contact.
 */
package com.belrovik.onetouch.main.profile.profile_upper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Contact;
import com.belrovik.onetouch.common.model.internal.OtherContactSection;
import com.belrovik.onetouch.main.profile.ContactView;

import java.util.ArrayList;
import java.util.List;

public class ContactRecyclerView extends RecyclerView {
	/*------Principal Model View ------*/
	List<OtherContactSection> _list = new ArrayList<>();
	
	ContactAdapter adapter;
	
	public ContactRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ContactRecyclerView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Both constructors call this method. The adapter is kept in a field so that update() can
	 * notify it later.
	 */
	private void init(){
		setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
		setAdapter(adapter = new ContactAdapter());
	}
	
	/**
	 * This method fills the view with the list.
	 * @param list the list of sections
	 */
	public void update(List<OtherContactSection> list) {
		// The list is cleared and refilled rather than replaced, so the list object the adapter
		// reads stays the same. A null argument throws in addAll.
		_list.clear();
		_list.addAll(list);
		adapter.notifyDataSetChanged();
	}
	
	public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder>{
		

		@Override
		public ContactViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			
			// Inflating with a null parent means the layout params from the item's XML root are
			// not applied. The params set below take their place.
			View itemView = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.profile_view_contact_adapter_item, null);
			
			/* Set the weight*/
			int device_width = parent.getMeasuredWidth();
			// The parent width is split evenly across all sections. For example, a 1080 px wide
			// parent with 4 sections gives each cell 270 px. The width is set again each time the
			// holder is bound.
			int itemWidth = device_width/getItemCount();
			
			
			// Inside this RecyclerView subclass, LayoutParams resolves to
			// RecyclerView.LayoutParams.
			LayoutParams l = new LayoutParams(itemWidth,LayoutParams.WRAP_CONTENT);
			itemView.setLayoutParams(l);
			return new ContactViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(final ContactViewHolder holder, int position) {
			
			final OtherContactSection section = _list.get(position);
			// The width comes from this view's own measured width and the current item count. A
			// holder that is rebound after update() changes the count gets the new size. For
			// example, 1080 px with 3 sections gives 360 px per cell.
			holder.itemView.getLayoutParams().width = getMeasuredWidth()/getItemCount();
			
			// The loaded bitmap is wrapped in a drawable and set as the top compound drawable of
			// the label, so the icon sits above the text.
			UrlImageViewHelper.loadUrlDrawable(getContext(), section.icon_link, new UrlImageViewCallback() {
						
						@Override
						public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
				
							Drawable top = new BitmapDrawable(getResources(), loadedBitmap);
							holder.tv_function.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
						}
					});
			
			// The listener is set again on each bind because it captures this position's section.
			// Taps on a section with no contacts do nothing.
			holder.tv_function.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(section.contact.size() > 0){
						Dialog dialog = new ContactDialog(getContext(),section);
						dialog.show();
					}
					
				}
			});
			
		}

		@Override
		public int getItemCount() {
			return _list.size();
		}
		
		public class ContactViewHolder extends RecyclerView.ViewHolder{
			
			TextView tv_function;
			
			public ContactViewHolder(View itemView) {
				super(itemView);
				tv_function = (TextView)itemView.findViewById(R.id.tv_function);
			}
			
		}
		
		
	}
	
	class ContactDialog extends Dialog{
		OtherContactSection _section;
		
		public ContactDialog(Context context,OtherContactSection section) {
			super(context);
			_section = section;
			init();
		}

		protected void init(){
			// requestWindowFeature must run before setContentView. Android throws if a feature is
			// requested after content has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.contact_recyclerview_contact);
			initView();
		}
		
		protected void initView(){
			TextView tv_name = (TextView)findViewById(R.id.tv_name);
			ImageView iv_close = (ImageView)findViewById(R.id.iv_close);
			
			tv_name.setText(_section.name);
			
			iv_close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
					
				}
			});
			
			ListView lv_contact = (ListView)findViewById(R.id.lv_contact);
			
			// Each row is a new ContactView built for that contact, and convertView is not reused.
			// getItem returns null and every id is 0, so no caller can look up a row through them.
			lv_contact.setAdapter(new BaseAdapter() {

				@Override
				public int getCount() {
					return _section.contact.size();
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {

					Contact contact = _section.contact.get(position);
					ContactView contactView = new ContactView(getContext(), contact);
					
					return contactView;
				}
				
			});
			
		}
		
		
	}


}
