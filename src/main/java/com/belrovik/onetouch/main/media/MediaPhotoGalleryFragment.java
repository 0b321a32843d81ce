/*
 * Shows a list of photos as a full-screen swipeable gallery, with a header reading "page of total"
 * and a done button that closes it. The newInstance factories pack the photo list and starting
 * index into the arguments, and onCreateView reads them back, builds the pager with the inner
 * adapter and keeps the header in step with the selected page. Each page shows a local image file
 * or a photo fetched from its URL; the fetch reports to onLoaded, and on a failed fetch an alert
 * appears whose OK pops the back stack. Subclasses reshape the header and button by overriding
 * initView.
 */
package com.belrovik.onetouch.main.media;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Photo;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public class MediaPhotoGalleryFragment extends _AbstractMainFragment implements  UrlImageViewCallback{

    PhotoGalleryAdapter adapter;
    /**
     * Read again from the arguments each time onCreateView runs.
     */
    protected transient List<Photo> photoList;
    protected ViewPager viewPager;

    public TextView titleTV;
    public TextView doneTV;
    /**
     * Placeholder drawable resource for URL fetches; 0 means none, and only then can a failed
     * fetch raise the error alert.
     */
    public int default_image = 0;
    Boolean landing=false;
    Boolean enableLand=true;

    OrientationEventListener orientationEventListener = null;

    /**
     * Wraps one URL into a single-photo list with empty id and date, opening at index 0.
     */
    public static Fragment newInstance(String url,String title,String desc){
        final Photo photo = new Photo();
        photo.date_time="";
        photo.id="";
        photo.image=url;
        photo.content=desc;
        photo.title=title;

        List<Photo> list = new ArrayList<>();
        list.add(photo);
        return newInstance((ArrayList)list,0);
    }

    /**
     * The list goes into the arguments as a Serializable, so Photo and the list must be
     * serializable.
     */
    public static Fragment newInstance(ArrayList<Photo> photoList,int startingIndex){
        MediaPhotoGalleryFragment fragment = new MediaPhotoGalleryFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("photoList", photoList);
        bundle.putInt("startingIndex", startingIndex);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.media_photo_gallery_fragment, null);
        // Reports the screen name to analytics each time the view is created.
        GALogger.logScreenName(getActivity(),"MediaPhotoGallery");
        // check update
        checkOfficeUpdate();

        photoList = (ArrayList)getArguments().getSerializable("photoList");

        titleTV = (TextView)rootView.findViewById(R.id.media_photo_gallery_title);
        doneTV = (TextView)rootView.findViewById(R.id.media_photo_gallery_done);
        viewPager = (ViewPager)rootView.findViewById(R.id.media_photo_gallery_viewpager);
        adapter = new PhotoGalleryAdapter(getActivity(),photoList);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(3);
        // Falls back to page 0 when no starting index was given.
        viewPager.setCurrentItem(getArguments().getInt("startingIndex",0));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position is zero-based, so the header shows position + 1; for example, the third
                // of five photos passes "3" and "5" to the format string.
                titleTV.setText(String.format(getString(R.string.media_gallery_index),(position+1)+"",photoList.size()+""));
            }
        });
        // Runs last because it reads titleTV, doneTV and the pager set up above, which subclasses
        // also rely on.
        initView();


        return rootView;
    }

    public void initView(){
        // The header for the first page is set here, since setCurrentItem ran before the page
        // listener was added and could not trigger it.
        titleTV.setText(String.format(getString(R.string.media_gallery_index),(getArguments().getInt("startingIndex", 0)+1)+"",photoList.size()+""));
        doneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentHelper.closeTopFragment(getActivity());
            }
        });
    }

    private class PhotoGalleryAdapter extends PagerAdapter{

        LayoutInflater inflater;
        List<Photo> photoList;
        public PhotoGalleryAdapter(Context context,List<Photo> photoList){
            inflater = LayoutInflater.from(context);
            this.photoList = photoList;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Photo photo = photoList.get(position);
            View view = inflater.inflate(R.layout.media_photo_gallery_item, null);
            ImageView image = (ImageView)view.findViewById(R.id.media_photo_gallery_item_image);
            LinearLayout titleLayout = (LinearLayout)view.findViewById(R.id.media_photo_gallery_item_title_layout);
            TextView titleText = (TextView)view.findViewById(R.id.media_photo_gallery_item_title);

            // A non-empty bitmap string is read as a file path and decoded at full size; otherwise
            // the photo's URL is fetched.
            if(photo.bitmap != null && !photo.bitmap.isEmpty()) {
                image.setImageBitmap(BitmapFactory.decodeFile(photo.bitmap));
            }else {
                showLoadingDialog();
                // Each fetched page opens the loading dialog and onLoaded closes it, so with three
                // offscreen pages a side several fetches may open and close it in turn.
                UrlImageViewHelper.setUrlDrawable(image, photo.image, default_image, 0 , MediaPhotoGalleryFragment.this);
            }

            if(photo.title!=null && photo.title.length() > 0 ){
                titleText.setText(photo.title);
                titleLayout.setVisibility(View.VISIBLE);
            }else {
                titleLayout.setVisibility(View.GONE);
            }
            // Inflated with no parent, so the full size is set here.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }

        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onLoaded(ImageView view, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
        closeLoadingDialog();
        // Alerts only when no bitmap came and no placeholder was set; with a placeholder the page
        // just shows it.
        if(loadedBitmap == null && default_image==0) {
            alert(getString(R.string.network_error));
            return;
        }
    }

    @Override
    public void alert(String message) {
        // Overrides the base alert so that confirming it also leaves the gallery.
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        try {
                            // Pops the top back-stack entry only when the fragment manager holds
                            // any fragment; any exception is printed and ignored.
                            List<Fragment> list = getFragmentManager().getFragments();
                            if (list.size() > 0)
                                getFragmentManager().popBackStack();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                })
                .create()
                .show();
    }

    @Override
    protected int getSectionForUpdateUI() {
        // Gives the media library section as this page's section.
        return Constants.SECTION_MEDIA_LIBRARY;
    }

    @Override
    protected boolean isDetailPage() {
        // Marks this fragment as a detail page for the base class.
        return true;
    }


}
