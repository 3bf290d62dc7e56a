/*
 * Shows the image URLs passed in the launching Intent as swipeable full-screen pages, and can save
 * the page on screen as a JPEG. init reads the "index", "imgUrls" and "id" extras, builds a
 * PhotoShowPagerAdapter sized to the URL count and moves the pager to the start page. The page
 * change listener keeps currentIndex, the "n of size" label and every registered OnPageChange
 * callback in step. Each page is a PhotoShowFragment, recorded weakly by position. downPhoto finds
 * the fragment for currentIndex there, draws its PhotoView drawable into a bitmap, writes it to a
 * file and asks the media scanner to index it. getImageLoader and getCache expose a Volley-backed
 * ImageLoader and its bitmap map.
 */
package com.alnedex.newpiflow.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.tools.SdcardUtil;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.newpiflow.widget.newsdetail.PhotoShowFragment;
import com.alnedex.newpiflow.widget.newsdetail.PhotoViewPager;
import com.alnedex.newpiflow.widget.photoview.PhotoView;
import com.alnedex.se.tools.BitmapTools;
import com.alnedex.se.tools.LogTools;
import com.android.volley.RequestQueue;
import com.alnedex.se.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类描述: 图片浏览界面，可保存当前图片。<br>
 */
public class PhotoShowActivity extends BaseFragmentActivity {
    /** 来自新闻 */
    public static final int FROM_NEWS = 0;
    /** 来自美图 */
    public static final int FROM_MEITU = 1;
    public static final int FROM_APPSTORE = 2;
    /** 来自瀑布流美图 */
    public static final int FROM_WATERFALL = 3;
    private PhotoViewPager viewPager;
    /**
     * Filled from the "imgUrls" extra; the URL at index i is the image for page i.
     */
    private ArrayList<String> imgUrls;
    private PhotoShowPagerAdapter pagerAdapter;
    /**
     * Page on screen. It starts from the "index" extra and is updated in onPageSelected. downPhoto
     * uses it as the key into weakfragments, so it must match the pager.
     */
    private int currentIndex;
    /**
     * Page count, fixed at imgUrls.size() in init; used by the label and the adapter.
     */
    private int size;
    /**
     * Maps page position to its fragment. The references are weak, so fragments the state adapter
     * drops can still be collected; a missing or cleared entry makes downPhoto do nothing.
     */
    private HashMap<Integer, WeakReference<PhotoShowFragment>> weakfragments;
    /**
     * Passed unchanged to every PhotoShowFragment.newInstance call; the values to compare it with
     * are the FROM_ constants.
     */
    private int from;
    /**
     * From the "id" extra; it begins the saved file name in downPhoto.
     */
    private String infoId;
    private String currentPhoto;
    private Context context;
    private Resources res;
    /**
     * Set to the starting index in init.
     */
    private int resultCode;
    /** 分页page */
    private TextView indexTv;
    /** Callback received when a page of PhotoShowFragment is scrolled **/
    private ArrayList<OnPageChange> pageChanges;
    /** 滑动监听 */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Positions are zero-based, so position 2 of size 10 shows "3 of 10". Callbacks run in
            // the order they were added.
            currentIndex = position;
            indexTv.setText((position + 1) + " of " + size);
            for (OnPageChange pageChange : pageChanges) {
                pageChange.onPageChangeListener(position);
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    /** 图片缓存Cache **/
    private ImageLoader.ImageCache imageCache;
    /** 图片下载 **/
    private ImageLoader imageLoader;
    /** 图片加载队列 **/
    private RequestQueue requestQueue;

    /** 图片内存缓存 **/
    private HashMap<String, Bitmap> cache;

    /**
     * Page-selection callback; implementations register with setOnPageChange and receive the
     * zero-based position.
     */
    public interface OnPageChange {
        public void onPageChangeListener(int currentIndex);
    }

    /**获取图片下载的loader**/
    public ImageLoader getImageLoader(){
    	return this.imageLoader;
    }
    
    /**获取图片缓存的cache**/
    public HashMap<String,Bitmap> getCache(){
    	// Returns the live map, not a copy, so entries added by callers are also seen through the
    	// ImageLoader cache.
    	return this.cache;
    }
    
    public PhotoViewPager getmViewPager() {
        return viewPager;
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plays the zoom animations on entry; finish repeats them for the exit.
        overridePendingTransition(R.anim.activity_anim_zoom_in, R.anim.activity_anim_zoom_out);
        setContentView(R.layout.news_detail_imgs);
        context = this;
        viewPager = (PhotoViewPager) findViewById(R.id.news_detail_imgs_ViewPager);
        indexTv = (TextView) findViewById(R.id.photo_show_index_tv);
        // Must exist before init wires the listener, because onPageSelected iterates this list.
        pageChanges = new ArrayList<PhotoShowActivity.OnPageChange>();
        res = getResources();
        // Runs last, because init needs viewPager, indexTv and res to be set.
        init();
    };

    private void initImageLoader() {
        // The map grows with each putBitmap, and nothing in this class removes entries, so loaded
        // bitmaps stay referenced while the activity holds it.
        cache = new HashMap<String, Bitmap>(1);
        requestQueue = Volley.newRequestQueue(context);
        // Adapter over cache: the ImageLoader built below reads and writes through it, so the
        // loader and getCache share one map.
        imageCache = new ImageLoader.ImageCache() {

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                LogTools.showLog("meitu", "PhotoShowFragment putBitmap url：" + url);
                cache.put(url, bitmap);
            }
        };

        imageLoader = new ImageLoader(requestQueue, imageCache);

    }

    protected void init() {
        initImageLoader();
        weakfragments = new HashMap<Integer, WeakReference<PhotoShowFragment>>(5);
        Intent intent = getIntent();
        currentIndex = intent.getIntExtra("index", 0);
        imgUrls = intent.getStringArrayListExtra("imgUrls");
        infoId = intent.getStringExtra("id");
        // With no URLs there is nothing to page, so the activity closes without building the
        // adapter or touching the label.
        if (imgUrls == null || imgUrls.size() == 0) {
            finish();
        } else {
            size = imgUrls.size();
            pagerAdapter = new PhotoShowPagerAdapter(getSupportFragmentManager(), size);
            // The listener is set before setCurrentItem, so jumping to the start page runs
            // onPageSelected and moves the label and currentIndex.
            viewPager.setOnPageChangeListener(pageChangeListener);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setPageMargin(20);
            // The pager already starts at page 0, so only other indexes need the jump; false lands
            // there without a scroll animation.
            if (currentIndex != 0) {
                viewPager.setCurrentItem(currentIndex, false);
            }
            resultCode = currentIndex;
            // Set directly because starting at page 0 does not pass through onPageSelected; index
            // 0 with 5 URLs shows "1 of 5".
            indexTv.setText((currentIndex + 1) + " of " + size);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops the page views and the weak fragment records before the base class tears the
        // activity down.
        viewPager.removeAllViews();

        weakfragments.clear();
        super.onDestroy();
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initMembers() {

    }

    /** 添加ViewPager翻页事件监听器 **/
    public void setOnPageChange(OnPageChange pageChange) {
        // Null is ignored. The same listener added twice is called twice per page change.
        if (pageChange != null && pageChanges != null) {
            pageChanges.add(pageChange);
        }
    }

    public void removeOnPageChange(OnPageChange pageChange) {
        if (pageChange != null && pageChanges != null) {
            // ArrayList.remove(Object) takes out only the first matching entry.
            pageChanges.remove(pageChange);
        }
    }

    /**
     * Supplies one PhotoShowFragment per position. As a state adapter it may destroy off-screen
     * fragments and keep only their saved state, which is why the fragments are held weakly.
     */
    private class PhotoShowPagerAdapter extends FragmentStatePagerAdapter {
        private int mSize;

        public PhotoShowPagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {
            PhotoShowFragment fragment = null;
            // A fragment still alive in weakfragments is returned instead of a new one. The lookup
            // is only tried when position is below the number of recorded entries.
            if (position < weakfragments.size()) {
                WeakReference<PhotoShowFragment> weak = weakfragments.get(position);
                if (weak != null) {
                    fragment = weak.get();
                    if (fragment != null) {
                        LogTools.showLog("meitu", "从缓存获取：" + position);
                        return fragment;
                    }
                }
            }
            // A new fragment gets its URL, the from value, its position and the page total. It is
            // recorded weakly so downPhoto can find it.
            fragment = PhotoShowFragment.newInstance(imgUrls.get(position), from, position, mSize);
            weakfragments.put(position, new WeakReference<PhotoShowFragment>(fragment));
            return fragment;
        }

        // After a recreation the pager restores its fragments without getItem, so they are
        // recorded here for downPhoto.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoShowFragment fragment = (PhotoShowFragment) super.instantiateItem(container, position);
            weakfragments.put(position, new WeakReference<PhotoShowFragment>(fragment));
            return fragment;
        }


		public void setmSize(int mSize) {
			this.mSize = mSize;
		}

    }
    
    /**
     * 保存当前图片，按钮事件
     * @param v
     */
    public void downPhoto(View v) {
        // The storage checks come first: no SD path, or zero usable bytes, shows a toast and stops
        // before any file work.
        if (SdcardUtil.getSDPath() == null) {
            ToastTools.showToast(context, res.getString(R.string.photoshowactivity_sdcard_error));
            return;
        }
        if (SdcardUtil.getSdcardUsableSpace() == 0l) {
            ToastTools.showToast(context, res.getString(R.string.photoshowactivity_sdcard_full));
            return;
        }
        LogTools.showLog("wf",
                        "onclick CurrentItem：" + viewPager.getCurrentItem() + " currentIndex:" + currentIndex
                                + " currentPage:" + viewPager.getCurrentItem() + " childcount:"
                                + viewPager.getChildCount());
        LogTools.showLog("meitu", "点击了保存图片按钮");
        // Only the fragment for currentIndex is used. If it was never recorded, or has been
        // collected, the click does nothing and shows no message.
        WeakReference<PhotoShowFragment> weak = weakfragments.get(currentIndex);
        if (weak != null) {
            PhotoShowFragment fragment = weak.get();
            if (fragment != null) {
                // The extra plus is a unary plus on the int, so the index is appended as digits:
                // id "42" and index 3 give "423.jpg" in the download cache folder.
                String path = SdcardUtil.getDiskCacheDir(context, "download") + File.separator + infoId
                        + +currentIndex + ".jpg";
                LogTools.showLog("meitu", currentIndex + "图片 path:" + path);
                File file = new File(path);
                // An existing file means this id and page were saved before; the method reports
                // that and returns without overwriting.
                if (file.exists()) {
                    ToastTools.showToast(context, res.getString(R.string.photoshowactivity_had_saved));
                    return;
                }
                PhotoView imageView = fragment.getmImageView();
                Drawable drawable = imageView.getDrawable();
                // A null drawable, for example an image not loaded yet, skips saving with no
                // message.
                if (drawable != null) {
                    Bitmap bitmap = drawableToBitmap(drawable);
                    LogTools.showLog("meitu", currentIndex + "图片:" + bitmap);
                    // drawableToBitmap returns null when the drawable has no positive intrinsic
                    // size.
                    if (bitmap == null) {
                        return;
                    }
                    try {
                        // The boolean result picks the success or error toast; an IOException also
                        // leads to the error toast.
                        boolean flag = BitmapTools.saveBitmap(path, bitmap);
                        if (flag) {
                            // The success toast shows at once. The scan completes later, and its
                            // callback also broadcasts scan requests for both the returned URI and
                            // the file path.
                            MediaScannerConnection.scanFile(context, new String[] {path}, new String[] {"image/*"},
                                                            new MediaScannerConnection.OnScanCompletedListener() {

                                                                @Override
                                                                public void onScanCompleted(String path, Uri uri) {
                                                                    LogTools.showLog("meitu", "Scanned " + path + ":");
                                                                    LogTools.showLog("meitu", "-> uri=" + uri);
                                                                    scanPhotos(uri);
                                                                    scanPhotos(path);
                                                                }
                                                            });
                            ToastTools.showToast(context, res.getString(R.string.photoshowactivity_save_ok));
                        } else {
                            ToastTools.showToast(context, res.getString(R.string.photoshowactivity_save_error));
                        }

                    } catch (IOException e) {
                        LogTools.showLog("meitu", "图片保存IOException:" + e);
                        e.printStackTrace();
                        ToastTools.showToast(context, res.getString(R.string.photoshowactivity_save_error));
                    }

                }
            }

        }

    }

    /**drawable 转换成bitmap**/
    private Bitmap drawableToBitmap(Drawable drawable) {
        // Drawables without an intrinsic size report -1, which gives a null result. An opaque
        // 800x600 drawable gets RGB_565 at 2 bytes per pixel; any other opacity gets ARGB_8888 at
        // 4 bytes.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = (width > 0 && height > 0) ? Bitmap.createBitmap(width, height,
                        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565)
                        : null;
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            // draw paints into the drawable's bounds, so they are set to the full bitmap first.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /** 刷新相册 **/
    private void scanPhotos(String filePath) {
        Uri uri = Uri.parse("file://" + filePath);
        Intent scanPhotosIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        this.sendBroadcast(scanPhotosIntent);
        LogTools.showLog("meitu", "图片 filePath:" + filePath + "  uri path:" + uri.getPath());
    }

    /** 刷新相册 **/
    private void scanPhotos(Uri uri) {
        Intent scanPhotosIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        this.sendBroadcast(scanPhotosIntent);
        LogTools.showLog("meitu", "  uri path:" + uri.getPath());
    }

    /**
     * 比较版本号，是否为4.4版本，false标示4.4以下版本，true标示4.4及以上版本
     **/
    private boolean hasKitkat() {
        // True on API level 19 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** 将图片插入系统图库 **/
    private void notifyRefresh(String path) {
        // Inserts a MediaStore image row whose DATA is the path and whose MIME type is JPEG, then
        // updates that row with the same values and logs the affected row count.
        File fileStore = new File(path);
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DATA, fileStore.toString());
        contentValues.put(MediaStore.Images.Media.DESCRIPTION, "描述文字");
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        ContentResolver contentResolver = this.getContentResolver();
        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        int row = contentResolver.update(uri, contentValues, null, null);
        LogTools.showLog("meitu", "图片 uri:" + uri + " row:" + row);
    }

    @Override
    public void finish() {
        // Called after super.finish so the closing transition also uses the zoom animations.
        super.finish();
        overridePendingTransition(R.anim.activity_anim_zoom_in, R.anim.activity_anim_zoom_out);
    }

}
