/*
 * Shows a male and a female picture, marks the tapped one with its selection mask, and reports the
 * choice through getGender. The host must call init first: it stores the starting gender and the
 * listener and inflates the layout, and onLayout depends on the title view that init looks up. The
 * bottom button only tells the listener that a choice was made. release clears the picture
 * backgrounds, removes the children and drops the listener.
 */
package com.alnedex.newpiflow.userguide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.tools.Graphics;
import com.alnedex.newpiflow.tools.TextViewTools;

public class UserGuideFragmentSelectGender extends RelativeLayout {
    private ImageView mMaleIV;
    private ImageView mFemaleIV;
    private ImageView mMaleSelectedMask;
    private ImageView mFemaleSelectedMask;
    private TextView mTitleTextview;
    private TextView mTitleSubTextview;
    /**
     * Keeps the value passed to init until a picture is tapped, which sets 0 or 1; nothing here
     * resets it to -1.
     */
    private int mGender = -1; // 0:male , 1:female , -1: unknown
    private UserGuideActivity.AUserGuideListener mUserGuideListener;
    /**
     * Handles both pictures: a tap sets mGender and shows only that picture's mask, so the two
     * masks are never both visible after a tap.
     */
    private OnClickListener mListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mMaleIV) {
                mGender = 0;
                mMaleSelectedMask.setVisibility(View.VISIBLE);
                mFemaleSelectedMask.setVisibility(View.GONE);
            }
            else if (v == mFemaleIV) {
                mGender = 1;
                mMaleSelectedMask.setVisibility(View.GONE);
                mFemaleSelectedMask.setVisibility(View.VISIBLE);
            }
        }
    };
    private boolean mIsSetBackground = false;

    public UserGuideFragmentSelectGender(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UserGuideFragmentSelectGender(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserGuideFragmentSelectGender(Context context) {
        super(context);
    }

    public void init(int gender, UserGuideActivity.AUserGuideListener listener) {
        mGender = gender;
        mUserGuideListener = listener;
        initMember();
        initView();
    }

    private void initMember() {

    }

    private void initView() {
        // Inflates into this view itself, so the removeAllViews in release drops exactly these
        // children.
        View root = inflate(getContext(), R.layout.user_guide_select_gender, this);
        root.setBackgroundColor(0xFFF7F7F7);
        mTitleTextview = (TextView) root.findViewById(R.id.user_guide_select_gender_male_title_textview);
        TextViewTools.setTextViewSizeByComplexUnitPx(getContext(), mTitleTextview, 13.33f);
        mTitleSubTextview = (TextView) root.findViewById(R.id.user_guide_select_gender_sub_title_textview);
        TextViewTools.setTextViewSizeByComplexUnitPx(getContext(), mTitleSubTextview, 11.33f);
        mMaleIV = (ImageView) root.findViewById(R.id.user_guide_select_gender_male_imageView);
        mMaleIV.setOnClickListener(mListener);
        mFemaleIV = (ImageView) root.findViewById(R.id.user_guide_select_gender_female_imageView);
        mFemaleIV.setOnClickListener(mListener);
        mMaleSelectedMask = (ImageView) root.findViewById(R.id.user_guide_select_gender_male_imageView_selected_mask);
        mFemaleSelectedMask = (ImageView) root.findViewById(R.id.user_guide_select_gender_female_imageView_selected_mask);
        Button btn = (Button) root.findViewById(R.id.user_guide_select_gender_button);
        // Does not check mGender; the listener is left to read the choice through getGender.
        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mUserGuideListener.onGenderSelected();
            }
        });
    }

    public void release() {
        mMaleIV.setBackgroundDrawable(null);
        mFemaleIV.setBackgroundDrawable(null);
        removeAllViews();
        mUserGuideListener = null;
    }

    public int getGender() {
        return mGender;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs once, on the first layout, when the title's size is known. The flag is set even if
        // no wallpaper bitmap comes back, so that case is not retried and the title keeps its
        // default look.
        if (!mIsSetBackground) {
            // Sized to the title, e.g. a 360 by 48 pixel title gives Rect(0, 0, 360, 48).
            Rect rect = new Rect(0, 0, mTitleTextview.getWidth(), mTitleTextview.getHeight());
            Bitmap bp = Graphics.getWallpaper(getContext(), rect);
            if (bp != null) {
                mTitleTextview.setBackground(new BitmapDrawable(bp));
                mTitleTextview.setTextColor(getResources().getColor(R.color.white));
            }
            mIsSetBackground = true;
        }
    }
}
