/*
 * A bottom hint bar that inflates its layout into itself and opens the system settings screen when
 * tapped. setVisibility is overridden so that showing plays a slide-up animation and hiding plays
 * a slide-down animation, with the real hide applied only when that animation ends. The
 * isVisibility flag tracks the requested state, so repeated calls with the same state do not
 * restart animations. release clears any running animation and passes the view tree to a recycling
 * helper.
 */
package com.alnedex.newpiflow.widget;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.tools.OtherUtils;
import com.alnedex.newpiflow.widget.articleDetail.IViewRelease;
import com.alnedex.se.tools.LogTools;

public class BottomNoNetHintView extends RelativeLayout implements View.OnClickListener,IViewRelease {
    private Context mContext;
    /**
     * Requested visibility, set when a transition starts, so it can differ from getVisibility
     * while the hide animation is still running.
     */
    private boolean isVisibility;
    private View mThisView;
    Animation animation;
    public BottomNoNetHintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public BottomNoNetHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomNoNetHintView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout and returns the root, so mThisView
        // is this container itself.
        mThisView = LayoutInflater.from(context).inflate(R.layout.bottom_no_net_hint, this);
        mThisView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        mContext.startActivity(intent);
    }
    @Override
    public void setVisibility(final int visibility) {
        LogTools.showLogB("reload data reset:" + visibility);
        // Only a change from hidden to shown animates; a second VISIBLE call while already shown
        // does nothing.
        if (visibility == View.VISIBLE) {
            if (!isVisibility) {
                isVisibility = true;
                super.setVisibility(visibility);
                animation = AnimationUtils.loadAnimation(mContext, R.anim.up_show);
                animation.setAnimationListener(null);
                mThisView.startAnimation(animation);
            }
        } else {
            // Hiding from the shown state animates first; the captured visibility is applied in
            // onAnimationEnd, so GONE and INVISIBLE are both kept.
            if (isVisibility) {
                isVisibility = false;
                animation = AnimationUtils.loadAnimation(mContext, R.anim.down_in);
                // 隐藏动画结束后才真正改变可见性
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Calls the RelativeLayout version directly, so the override's state
                        // checks do not run a second time.
                        BottomNoNetHintView.super.setVisibility(visibility);
                    }
                });

                mThisView.startAnimation(animation);
            } else {
                // Already hidden: the new hidden value is applied at once with no animation, for
                // example INVISIBLE to GONE.
                super.setVisibility(visibility);
            }
        }
    }

    @Override
    public void release() {
        // Stops any show or hide animation before the views are recycled.
        mThisView.clearAnimation();
        OtherUtils.recyleViewGroup(this);
    }
}
