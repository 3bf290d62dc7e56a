/*
 * Shows one zoomable image page inside PhotoShowActivity's pager, with a spinner until the bitmap
 * arrives. onCreate reads the image URL from the arguments and registers the fragment with the
 * activity. onCreateView inflates the layout and must run before onActivityCreated, which uses
 * mImageView. onActivityCreated takes the image loader, the bitmap cache and the pager that the
 * activity shares with every page, wires tap-to-close, and requests the image. onDestroy removes
 * and recycles this page's bitmap in that shared cache and detaches it from the view.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.activity.PhotoShowActivity;
import com.alnedex.newpiflow.widget.photoview.PhotoView;
import com.alnedex.newpiflow.widget.photoview.PhotoViewAttacher;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.NetWorkUtil;
import com.alnedex.se.tools.StringTools;
import com.android.volley.VolleyError;
import com.alnedex.se.volley.toolbox.ImageLoader;

import java.util.HashMap;

public class PhotoShowFragment extends Fragment implements PhotoShowActivity.OnPageChange{
	/**
	 * Bundle keys written by the two newInstance factories; of these, only IMAGE_DATA_EXTRA is
	 * read back in this class.
	 */
	private static final String IMAGE_DATA_EXTRA = "extra_image_data";
	private static final String IMAGE_FROM = "image_from"; //数据来源
	private static final String IMAGE_ID = "image_id";
	private static final String IMAGE_MODE = "image_mode";
	private static final String IMAGE_TOTAL = "image_total";
	private static final String IMAGE_INDEX = "image_index";
	private static final String FRAGMENT_ID = "fragment_id";
	private static final String TYPECODE = "typeCode";
	
	private ProgressBar circleBar;
	private PhotoView mImageView;
	private String mImageUrl;
	private ImageLoader imageLoader;
	private boolean loadSucess;
	/**
	 * Cache owned by the activity and shared by all pages, keyed by ImageLoader.getCacheKey(url);
	 * onDestroy takes this page's entry out and recycles it.
	 */
	private HashMap<String, Bitmap> mapCache;
	private static final int LIMIT_SD_SPACE = 10;
	private PhotoViewPager mViewPager;
	
	public PhotoView getmImageView() {
		return mImageView;
	}

	
	/**
	 * Stores the URL, source, index and total as arguments so they survive the fragment being
	 * recreated; onCreate reads back only the URL.
	 */
	public static PhotoShowFragment newInstance(String imageUrl,int fromWhere,int index,int total){
		final PhotoShowFragment f = new PhotoShowFragment();
		final Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageUrl);
		args.putInt(IMAGE_FROM, fromWhere);
		args.putInt(IMAGE_INDEX, index);
		args.putInt(IMAGE_TOTAL, total);
		f.setArguments(args);
		return f;
	}
	/**
	 * Stores the URL with the source, fragmentId, meituId and typeCode instead of index and total.
	 */
	public static PhotoShowFragment newInstance(String imageUrl,int mode,int fromWhere,int meituId,int fragmentId,int typeCode) {
		final PhotoShowFragment f = new PhotoShowFragment();
		final Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageUrl);
		args.putInt(IMAGE_FROM, fromWhere);
		args.putInt(FRAGMENT_ID, fragmentId);
		args.putInt(IMAGE_ID, meituId);
		args.putInt(TYPECODE, typeCode);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments the URL stays null.
		mImageUrl = getArguments() != null ? getArguments().getString(
				IMAGE_DATA_EXTRA) : null;
		
		((PhotoShowActivity)getActivity()).setOnPageChange(this);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.photo_view, container, false);
		circleBar = (ProgressBar) v
				.findViewById(R.id.photo_show_circleProgressBar);
		mImageView = (PhotoView) v
				.findViewById(R.id.photo_show_newsDetailImageView);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The spinner is a square one eighth of the device width, so a 1080 px wide screen gives
		// 135 x 135, centred in the RelativeLayout parent.
		int cicleW = DeviceConfig.getDeviceWidth()/8;
		LogTools.showLog("meitu", "progressBar cicleW："+cicleW);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(cicleW, cicleW);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		circleBar.setLayoutParams(param);
		LogTools.showLog("meitu", "1param.width："+param.width+" 1param.height:"+param.height);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The loader, cache and pager all come from the activity, so under any other host no image
		// is requested and the spinner stays.
		if (PhotoShowActivity.class.isInstance(getActivity())) {
			imageLoader = ((PhotoShowActivity) getActivity()).getImageLoader();
			mapCache = ((PhotoShowActivity)getActivity()).getCache();
			mViewPager = ((PhotoShowActivity)getActivity()).getmViewPager();
			mImageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					// a tap closes the viewer only when a single page is shown
					if (mViewPager.getChildCount()==1) {
						getActivity().finish();
					}
				}
			});
			// Without a network no request is made, and nothing in this class retries, so the
			// spinner keeps showing.
			if (NetWorkUtil.isNetworkAvailable(getActivity())) {
				
				imageLoader.get(mImageUrl, new ImageLoader.ImageListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						circleBar.setVisibility(View.GONE);
					}
					
					@Override
					public void onResponse(ImageLoader.ImageContainer response,
							boolean isImmediate) {
						// A response without a bitmap is ignored, leaving the spinner until a
						// later response carries one or an error hides it.
						if (response !=null) {
							if (response.getBitmap()!=null) {
								mImageView.setImageBitmap(response.getBitmap());
								circleBar.setVisibility(View.GONE);
							}
							
						}
					}
				}); 
			}
			
		}
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(StringTools.isNotEmpty(mImageUrl)){
			// The entry is removed from the shared cache before it is recycled, so the cache no
			// longer holds the recycled bitmap under this key.
			Bitmap bitmap = mapCache.remove(ImageLoader.getCacheKey(mImageUrl));
			LogTools.showLog("meitu", "PhotoShowFragment onDestroy bitmap："+bitmap);
			LogTools.showLog("meitu", "PhotoShowFragment onDestroy url："+mImageUrl);
			if (bitmap!=null&&!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		
		// Clearing the callback and the image drops the view's references to the drawable, whose
		// bitmap may be the one just recycled.
		if (mImageView!=null) {
			Drawable draw = mImageView.getDrawable();
			if (draw!=null) {
				draw.setCallback(null);
			}
			mImageView.setImageDrawable(null);
		}
	}
	@Override
	public void onPageChangeListener(int page) {
		
	}
	
}
