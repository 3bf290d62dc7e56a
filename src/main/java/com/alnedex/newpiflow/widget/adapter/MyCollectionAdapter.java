/*
 * Shows the user's collected news items as list rows, each with a title, source, time, an optional
 * thumbnail and an optional selection checkbox. The rows come from a local copy of the list that
 * CollectionDataPool hands out, and that copy is refreshed only in notifyDataSetChanged.
 * Thumbnails are fetched through an ImageLoader that runs on the adapter's own Volley queue and
 * stores results in an in-memory map with no size limit, which recycleAllBitmap empties. A
 * checkbox click updates the pool by row position and then passes the row's news id to the
 * optional SelecterListener.
 */
package com.alnedex.newpiflow.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.controller.CollectionDataPool;
import com.alnedex.newpiflow.tools.TextViewTools;
import com.alnedex.newpiflow.widget.iv.PiImageView;
import com.alnedex.se.BitmapUtils;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.StringTools;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.alnedex.se.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class MyCollectionAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Copy of the pool's collection list, taken in notifyDataSetChanged, so pool changes show only
     * after that call.
     */
    private ArrayList<FlowNewsinfo> collections;
    private CollectionDataPool collectionDataPool;
    private boolean mIsShowCheckBox;
    private RequestQueue requestQueue;
    private ImageLoader.ImageCache imageCache;
    /**
     * Holds every bitmap the ImageLoader stores, with no eviction; entries leave only through
     * recycleAllBitmap.
     */
    private HashMap<String, Bitmap> cache;
    private ImageLoader imageLoader;
    /**
     * Any value other than 1 makes getView apply the light background, text colors and checkbox
     * drawable to each bound row.
     */
    private int mode;
    private SelecterListener mSelecterListener;

    public SelecterListener getmSelecterListener() {
        return mSelecterListener;
    }

    public void setmSelecterListener(SelecterListener mSelecterListener) {
        this.mSelecterListener = mSelecterListener;
    }

    public MyCollectionAdapter(Context context, int mode, BitmapUtils bu) {
        this.mode = mode;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        collectionDataPool = CollectionDataPool.getInstance(context);
        collections = new ArrayList<FlowNewsinfo>();
        cache = new HashMap<String, Bitmap>();
        // Volley.newRequestQueue starts the queue's threads at once; recycleAllBitmap is what
        // stops them.
        requestQueue = Volley.newRequestQueue(context);
        // The loader reads and writes bitmaps only through this map, so its lookups can return
        // bitmaps fetched for earlier rows.
        imageCache = new ImageLoader.ImageCache() {
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }

            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }
        };
        imageLoader = new ImageLoader(requestQueue, imageCache);
    }


    @Override
    public int getCount() {
        return collections.size();
    }

    @Override
    public Object getItem(int position) {
       // Positions at or past the end give null rather than throwing, and getView hides such a
       // row.
       return collections.size() > position ?  collections.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list is refreshed
        // and reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyCollectionHolder myHolder;
        // The view holder is built only for a newly inflated row, so the fixed pixel text sizes
        // are set once per row view.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.my_collection_list_item, null);
            myHolder = new MyCollectionHolder();
            myHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.news_myfavorite_checkedbox);
            myHolder.mHasImgImageView = (PiImageView) convertView.findViewById(R.id.news_myfavorites_hasimg_ImageView);
            myHolder.mTitle = (TextView) convertView.findViewById(R.id.news_myfavorite_title_TextView);
            myHolder.from = (TextView) convertView.findViewById(R.id.news_myfavorite_from_TextView);
            myHolder.mTime = (TextView) convertView.findViewById(R.id.news_myfavorite_time_TextView);
            TextViewTools.setTextViewSizeByComplexUnitPx(mContext, myHolder.mTitle, 17.8F);
            TextViewTools.setTextViewSizeByComplexUnitPx(mContext, myHolder.from, 13.2F);
            TextViewTools.setTextViewSizeByComplexUnitPx(mContext, myHolder.mTime, 13.2F);
            convertView.setTag(myHolder);
        } else {
            myHolder = (MyCollectionHolder) convertView.getTag();
        }
        final FlowNewsinfo flowNewsinfo = (FlowNewsinfo) getItem(position);
        if (null != flowNewsinfo) {
            final String newsId = flowNewsinfo.getId();
            myHolder.mTitle.setText(flowNewsinfo.getTitle());
            myHolder.from.setText(flowNewsinfo.getSrc());
            myHolder.mTime.setText(flowNewsinfo.getTime());

            final MyCollectionHolder holder = myHolder;

            if (StringTools.isNotEmpty(flowNewsinfo.getImgurl())) {
                myHolder.mHasImgImageView.setVisibility(View.VISIBLE);
                // The tag holds the full request URL last bound to this image view; for a 50 dp
                // box at density 2, dip2px gives 100, so it ends "&width=100&height=100". A reused
                // row's old picture is cleared only when that URL differs, so re-binding the same
                // item does not blank the image.
                if(myHolder.mHasImgImageView.getTag()==null||
                        !myHolder.mHasImgImageView.getTag().equals(flowNewsinfo.getImgurl()+"&width="+ DensityUtil.dip2px(mContext,50)+"&height="+DensityUtil.dip2px(mContext,50))) {
                    myHolder.mHasImgImageView.setImageBitmap(null);
                    myHolder.mHasImgImageView.setLoadBitmapOk(false);

                }
                // The tag must be set before the request, because the callback checks it to see
                // whether the view still belongs to this item.
                myHolder.mHasImgImageView.setTag(flowNewsinfo.getImgurl()+"&width="+ DensityUtil.dip2px(mContext,50)+"&height="+DensityUtil.dip2px(mContext,50));
                    imageLoader.get(flowNewsinfo.getImgurl() + "&width=" + DensityUtil.dip2px(mContext, 50) + "&height=" + DensityUtil.dip2px(mContext, 50), new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            holder.mHasImgImageView.setLoadBitmapOk(false);
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            // A late response for a row view that has since been bound to another
                            // item fails the tag check and is dropped; an immediate response with
                            // no bitmap yet also does nothing.
                            if (response != null && response.getBitmap() != null && holder.mHasImgImageView.getTag().equals(flowNewsinfo.getImgurl() + "&width=" + DensityUtil.dip2px(mContext, 50) + "&height=" + DensityUtil.dip2px(mContext, 50))) {
                                holder.mHasImgImageView.setImageBitmap(response.getBitmap());
                                holder.mHasImgImageView.setLoadBitmapOk(true);

                            }
                        }
                    }, DensityUtil.dip2px(mContext, 50), DensityUtil.dip2px(mContext, 50));
                } else {
                    myHolder.mHasImgImageView.setVisibility(View.GONE);
                }
                if (mIsShowCheckBox) {
                    myHolder.mCheckBox.setVisibility(View.VISIBLE);
                    // When the pool reports everything selected, every row shows checked whatever
                    // its per-item state.
                    if (collectionDataPool.isAllSelect()) {
                        myHolder.mCheckBox.setChecked(true);
                    } else {
                        if (collectionDataPool.isSelect(flowNewsinfo.getId())) {
                            myHolder.mCheckBox.setChecked(true);
                        } else {
                            myHolder.mCheckBox.setChecked(false);
                        }
                    }
                    // Each bind replaces the listener, so a click acts on the position and holder
                    // of the row's current item. The pool is updated by position here, while the
                    // checked state above is read by news id.
                    myHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (holder.mCheckBox.isChecked()) {
                                collectionDataPool.select(position);

                            } else {
                                collectionDataPool.deSelect(position);
                            }

                            // The listener runs after the pool has been updated, so it can read
                            // the new selection.
                            if(mSelecterListener != null) {
                                mSelecterListener.onSelect(newsId);
                            }
                        }
                    });
                } else {
                    myHolder.mCheckBox.setVisibility(View.GONE);
                }
            if(1 != mode) {

                convertView.setBackgroundResource(R.drawable.collection_item_back_white);
                myHolder.mTitle.setTextColor(Color.parseColor("#383838"));
                myHolder.from.setTextColor(Color.parseColor("#a7a7a7"));
                myHolder.mTime.setTextColor(Color.parseColor("#a7a7a7"));
                myHolder.mCheckBox.setBackgroundResource(R.drawable.my_collection_item_checkbox_selector_day);
            }

            } else {
            // A missing item for this position leaves the row view hidden.
            convertView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Takes effect only when rows are bound again, so the caller must refresh the list afterwards.
     */
    public void showCheck(boolean isShowCheckBoxe) {
        mIsShowCheckBox = isShowCheckBoxe;
    }


    /**
     * Like showCheck, the new mode shows only on rows bound after this call.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    private static class MyCollectionHolder {
        public TextView mTitle;
        public PiImageView mHasImgImageView;
        public TextView from;
        public TextView mTime;
        public CheckBox mCheckBox;
    }

    /**
     * Every cached bitmap is recycled and the map emptied, and the request queue's threads stop.
     * Call this only once no view is still drawing these bitmaps.
     */
    public void recycleAllBitmap() {
        requestQueue.stop();
        Set<String> keySet = cache.keySet();

        for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext(); ) {
            String url = iterator.next();
            cache.get(url).recycle();
        }

        // Clearing after recycling keeps the loader from handing out recycled bitmaps from the
        // map.
        cache.clear();
    }

    @Override
    public void notifyDataSetChanged() {
        // The pool's current list is copied before the base class tells the list view to redraw,
        // so getCount and getView see the new data.
        collections.clear();
        collections.addAll(collectionDataPool.getCollectionFlowNewsinfos());
        super.notifyDataSetChanged();
    }

    /**
     * Called after each checkbox click, once the pool has been updated, with that row's news id.
     */
    public interface SelecterListener {
        void onSelect(String newsId);
    }
}
