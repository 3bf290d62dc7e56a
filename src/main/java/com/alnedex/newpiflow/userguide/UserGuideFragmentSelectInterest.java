/*
 * Shows the interests for one gender in a grid, lets the user toggle each one, and gives the
 * chosen names to the host through getInterest. init must come first: it stores the business
 * object, gender, listener and fresh-user flag, picks the gender's list from the catalog, marks
 * the saved interests for a returning user, then inflates the layout. Grid setup waits for a
 * delayed task that decodes custom pictures into mBitmapMap before creating the adapter. The
 * adapter, the item click listener and getInterest all work on the selection flags of the Interest
 * objects in mCurrentInterestList, while mSelectedInterestSize keeps their count so that at least
 * one stays selected.
 */
package com.alnedex.newpiflow.userguide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.tools.Graphics;
import com.alnedex.newpiflow.tools.TextViewTools;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.se.NContext;
import com.alnedex.se.biz.InterestBiz;
import com.alnedex.se.callback.AsyncCallback;
import com.alnedex.se.model.Interest;
import com.alnedex.se.model.InterestByGender;
import com.alnedex.se.tools.DirUtils;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.NetWorkUtil;
import com.alnedex.se.tools.ResUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserGuideFragmentSelectInterest extends RelativeLayout {

    private String             TAG                   = UserGuideFragmentSelectInterest.class.getSimpleName();
    /**
     * The list the grid shows, chosen by setGender; its items carry the selection flags that
     * clicks change.
     */
    private List<Interest>     mCurrentInterestList;
    private int                mGender               = -1;
    /**
     * Count of items whose flag is 1. It is recomputed by setGender and after saved interests are
     * applied, and moved by one on each grid click.
     */
    private int                mSelectedInterestSize ;
    private TextView           mTitleTextview;
    private TextView           mTitleSubTextview;
    private InterestBiz        mInterestMgr;                                  // 用户兴趣list，从服务器或本地获得
    private InterestByGender   mInterestByGender;                             // 按性别分组的兴趣目录，跟用户无关
    private GridView           mGridView;
    private ListAdapter        mListAdapter;
    private UserGuideActivity.UserGuideListener mListener;                    // 按钮的监听器，用户用来做按钮逻辑处理
    private boolean            mIsFreshUser;                                  // 是否是新用户(userguide第一次运行)
    /**
     * Decoded custom pictures keyed by interest name: filled by the delayed task in initView, read
     * by setImage, recycled in release. Two interests with the same name would share one entry.
     */
    Map<String, Bitmap>        mBitmapMap            = new HashMap<String, Bitmap>();
    private boolean            mIsSetBackground      = false; 

    public UserGuideFragmentSelectInterest(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UserGuideFragmentSelectInterest(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserGuideFragmentSelectInterest(Context context) {
        super(context);
    }

    public void init(InterestBiz interestMgr, int gender, UserGuideActivity.UserGuideListener listener,
            boolean isFreshUser) {
        mListener = listener;
        mIsFreshUser = isFreshUser;
        mInterestMgr = interestMgr;
        mGender = gender;

        initMember();
        initView();
    }

    /**
     * Order matters: the catalog must be loaded before setGender picks a list from it, and that
     * list must exist before saved interests can be marked on it.
     */
    private void initMember() {
        mInterestByGender = mInterestMgr.getInterestCatalog();
        setGender(mGender);
        if (!mIsFreshUser) {
            initForSelectInterestActivity();
        }
    }

    private void initView() {
        View root = inflate(getContext(), R.layout.user_guide_select_interest, this);
        root.setBackgroundColor(0xFFF7F7F7);
        mTitleTextview = (TextView) root.findViewById(R.id.user_guide_select_gender_male_title_textview);
        TextViewTools.setTextViewSizeByComplexUnitPx(getContext(), mTitleTextview, 13.33f);
        mTitleSubTextview = (TextView) root.findViewById(R.id.user_guide_select_gender_male_sub_title_textview);
        TextViewTools.setTextViewSizeByComplexUnitPx(getContext(), mTitleSubTextview, 11.33f);
        mGridView = (GridView) root.findViewById(R.id.user_guide_select_interest_gridview);
        Button saveButton = (Button) root.findViewById(R.id.user_guide_select_interest_button);
        saveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network the save is refused with a toast and the listener is not
                // called.
                if (!NetWorkUtil.isNetworkAvailable(getContext())) {
                    ToastTools.showToast(getContext(), R.string.network_exception);
                    return;
                }
                if (mListener != null) {
                    mListener.onSave();
                }
            }

        });
        // A returning user sees a save label instead of the layout's default button text.
        if (!mIsFreshUser) {
            saveButton.setText(R.string.save);
        }
        
        //预加载所有定制图片
        NContext.getInstance().getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs 10 ms later on the NContext handler. The adapter is created only after
                // decoding, so the grid's first bind already finds the bitmaps. The first item's
                // path type decides for the whole list, and an item whose file is missing gets no
                // map entry.
                int size = mCurrentInterestList.size();
                if (size > 0) {
                    Interest first = mCurrentInterestList.get(0);
                    if (first.getPathType() != 0) { // 定制的图片去解析
                        for (int i = 0; i < size; i++) {
                            Interest interest = mCurrentInterestList.get(i);
                            String path = DirUtils.getIntersetImagePathFromUrl(getContext(), interest.getPath());
                            File imgFile = new File(path);
                            if (!imgFile.exists()) {
                                LogTools.e(TAG, "load interest image file failed, file not exist");
                                continue;
                            }
                            
                            // A file that exists but fails to decode still gets an entry holding
                            // null; setImage passes that null to the ImageView and release skips
                            // it.
                            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            mBitmapMap.put(interest.getName(), bitmap);
                        }                        
                    }
                }
                mListAdapter = new ListAdapter(getContext());
                mGridView.setAdapter(mListAdapter);
                mGridView.setOnItemClickListener(new ItemClickListener());
            }
        }, 10);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Same one-time step as on the gender page: the title's size is known only after layout,
        // and the flag is set even when no wallpaper bitmap comes back, so that case is not
        // retried.
        if (!mIsSetBackground) {
            Rect rect = new Rect(0, 0, mTitleTextview.getWidth(), mTitleTextview.getHeight());
            Bitmap bp = Graphics.getWallpaper(getContext(), rect);
            if (bp != null) {
                mTitleTextview.setBackground(new BitmapDrawable(bp));
                mTitleTextview.setTextColor(getResources().getColor(R.color.white));
            }
            mIsSetBackground = true;
        }
    }

    /**
     * Collects the names of items whose flag is above zero. An empty list gives null rather than
     * an empty set, so callers must handle null; a non-empty list with nothing selected gives an
     * empty set.
     */
    public Set<String> getInterest() {
        int size = mCurrentInterestList.size();
        Set<String> interest = null;
        if (size != 0) {
            interest = new HashSet<String>(size);
            for (int i = 0; i < size; i++) {
                if (mCurrentInterestList.get(i).getSelected() > 0) {
                    interest.add(mCurrentInterestList.get(i).getName());
                }
            }
        }
        return interest;
    }

    /**
     * A gender other than 0, 1 or -1 keeps the current list. The count is rebuilt from the flags
     * already on the new list, and the grid refreshes only once the delayed task has created the
     * adapter, so during init no refresh happens.
     */
    public void setGender(int gender) {
        if (gender == 0) {
            mCurrentInterestList = mInterestByGender.getManInterests();
        } else if (gender == 1) {
            mCurrentInterestList = mInterestByGender.getWomenInterests();
        } else if (gender == -1) {
            mCurrentInterestList = mInterestByGender.getUnknownInterests();
        }
        mSelectedInterestSize = getSelectedInterestSize();
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * For a returning user: if no saved interest set is cached, an update is requested and this
     * method runs again on success; otherwise the current list is marked from the set.
     */
    private void initForSelectInterestActivity() {
        if (mInterestMgr != null) {
            Set<String> interestSet = mInterestMgr.getCustomInterest();
            if (interestSet == null) {
                mInterestMgr.updateCustomInterest(new AsyncCallback() {

                    // A timeout leaves the items unmarked and requests nothing more.
                    @Override
                    public void onTimeout() {

                    }

                    @Override
                    public void onSuccess(Bundle bundle) {
                        // Runs this method again so getCustomInterest is read anew, then refreshes
                        // the grid if the adapter already exists.
                        initForSelectInterestActivity();
                        if (mListAdapter != null) {
                            mListAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, Bundle bundle) {
                        LogTools.e(TAG, "updateCustomInterest failed");
                    }
                });
            } else {
                // Marks each item by name match. Only the marked items count, so names that are
                // not in this list are left out.
                int size = mCurrentInterestList.size();
                for (int i = 0; i < size; i++) {
                    Interest interest = mCurrentInterestList.get(i);
                    if (interestSet.contains(interest.getName())) {
                        interest.setSelected(1);
                    } else {
                        interest.setSelected(0);
                    }
                }
                // Recounting after marking lets the one-item minimum in the click handler start
                // from the saved selection.
                mSelectedInterestSize = getSelectedInterestSize();
            }
        }
    }

    /**
     * Counts flags equal to exactly 1; a null list counts as 0. Example: flags 1, 0, 1 give 2.
     */
    private int getSelectedInterestSize() {
        int size = 0;
        if (mCurrentInterestList == null) {
            return size;
        }
        int interestSize = mCurrentInterestList.size();
        for (int i = 0; i < interestSize; i++) {
            if (mCurrentInterestList.get(i).getSelected() == 1) {
                size++;
            }
        }
        return size;
    }

    /**
     * set image for interest grid item
     */
    private void setImage(Interest interest, ImageView imageView, ImageView selectedImageView) {
        LogTools.d(TAG, "getView fileName:" + interest.getName() + " isSelected:" + interest.getSelected()
                + ", path type = " + interest.getPathType());
        // Built-in pictures are found through ResUtil, using the item's path as a drawable name.
        // Custom ones come from mBitmapMap, and an item with no entry leaves the ImageView as it
        // was.
        if (interest.getPathType() == 0) { // 0默认的内置图片直接去R.drawable
            // 按文件名在R.drawable中查找资源id
            Class<R.drawable> drawableClass = R.drawable.class;
            String fileName = interest.getPath();
            imageView.setImageResource(ResUtil.getResIdByString(drawableClass, fileName));
        } else { // 定制的图片去解析
            String name = interest.getName();
            if (mBitmapMap.containsKey(name)) {
                imageView.setImageBitmap(mBitmapMap.get(name));
            }
        }
        // Only the values 0 and 1 change the mask; any other flag leaves its visibility as it was.
        if (interest.getSelected() == 0) {
            selectedImageView.setVisibility(View.GONE);
        } else if (interest.getSelected() == 1) {
            selectedImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empties every visible grid cell that is a ViewGroup and drops the grid reference; the
     * adapter stays untouched here.
     */
    public void releaseView() {
        if (mGridView != null) {
            int childCount = mGridView.getChildCount();
            LogTools.showLog("lhc", "mGridView childCount:" + childCount);
            for (int i = 0; i < childCount; i++) {
                View childView = mGridView.getChildAt(i);
                if (childView instanceof ViewGroup) {
                    ((ViewGroup) childView).removeAllViews();
                }
            }
            mGridView = null;
        }
    }

    /**
     * After this the list, listener, business objects and bitmap map are null, so the other
     * methods of this view must not be called afterwards.
     */
    public void release() {
        releaseView();
        if (mCurrentInterestList != null) {
            // clear empties the list object itself, so any other reference to that same list also
            // sees it empty.
            mCurrentInterestList.clear();
            mCurrentInterestList = null;
        }
        mListener = null;
        mGridView = null;
        mListAdapter = null;
        mInterestMgr = null;
        mInterestByGender = null;

        if (mBitmapMap != null) {
            // Each non-null bitmap is recycled before the map is cleared, which frees its pixel
            // memory; a recycled bitmap must not be drawn again.
            Iterator<Map.Entry<String, Bitmap>> iter = mBitmapMap.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<String, Bitmap> entry = iter.next();
                // 解码失败的图片为null
                if (entry.getValue() != null) {
                    entry.getValue().recycle();
                }
            }
            mBitmapMap.clear();
            mBitmapMap = null;
        }
    }

    /**
     * Reads mCurrentInterestList by position on each call, so notifyDataSetChanged is enough to
     * show a new list or new flags. getItem and getItemId return placeholders, and the click
     * listener reads the list by position instead.
     */
    class ListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public ListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mCurrentInterestList.size();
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
        public View getView(int position, View view, ViewGroup parent) {
            GridItemViewModel viewModel = null;
            // A cell is inflated only when the grid has none to reuse; its three views are kept in
            // a GridItemViewModel tag so reused cells skip the lookups.
            if (view == null) {
                view = mInflater.inflate(R.layout.user_guide_select_interest_gridview_item, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.user_guide_select_interest_item_imageview);
                ImageView selectedImageView = (ImageView) view
                        .findViewById(R.id.user_guide_select_interest_item_mask_imageview);
                TextView nameTextView = (TextView) view.findViewById(R.id.tv_user_guide_select_interest_item_name);
                viewModel = new GridItemViewModel();
                viewModel.imageView = imageView;
                viewModel.selectedImageView = selectedImageView;
                viewModel.nameTextView = nameTextView;
                view.setTag(viewModel);
            } else {
                viewModel = (GridItemViewModel) view.getTag();
            }

            Interest interest = mCurrentInterestList.get(position);
            viewModel.nameTextView.setText(interest.getName());
            // The name size is applied on every bind, recycled cells included.
            TextViewTools.setTextViewSizeByComplexUnitPx(getContext(), viewModel.nameTextView, 14);
            setImage(interest, viewModel.imageView, viewModel.selectedImageView);

            return view;
        }
    }

    class GridItemViewModel {
        public ImageView imageView;
        public ImageView selectedImageView;
        public TextView  nameTextView;
    }

    /**
     * Toggles one item and updates the mask on the tapped cell directly, without notifying the
     * adapter.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The tag set in getView gives the tapped cell's mask without another lookup.
            GridItemViewModel viewModel = (GridItemViewModel) view.getTag();
            Interest interest = mCurrentInterestList.get(position);

            int select = interest.getSelected();
            if (select != 0) { // 当前已选中，更新为不选中状态
                // 判断当前选中数量，如果为1不可以取消选中
                if (mSelectedInterestSize == 1) {
                    ToastTools.showToast(getContext(), R.string.user_guide_select_interest_no_selected);
                    return;
                }
                // Example: with three items selected, tapping a selected one drops the count to 2;
                // with one selected, the check above returns early and the item stays selected.
                mSelectedInterestSize--;
                select = 0;
                viewModel.selectedImageView.setVisibility(View.GONE);
            } else { // 当前不选中，更新为选中状态
                mSelectedInterestSize++;
                select = 1;
                viewModel.selectedImageView.setVisibility(View.VISIBLE);
            }

            // The flag is written back last, so getInterest and later binds see the new state.
            interest.setSelected(select);
        }
    }
}
