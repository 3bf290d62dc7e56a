/*
 * Turns a touch stream into a swipe-right-to-close gesture. The owner passes each MotionEvent to
 * MoveToRightAndFinish, which keeps a velocity tracker and a small state machine across calls. A
 * press near the left edge starts a drag or may start one, and moves shift the view right with the
 * finger. On release the view either slides off to the right and the Activity finishes, or it
 * slides back to 0. The return value tells whether the gesture consumed the event.
 */
package com.alnedex.newpiflow.controller;

import android.animation.Animator;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.alnedex.se.tools.DeviceConfig;

/**
 * 用户向右移动关闭Activity动画
 */

public class MoveController {
    private static final int CAN_MOVE_OUT=2;
    private static final int CHECK_IF_CAN_MOVE=1;
    /**
     * DEFAULT means no gesture and CHECK_IF_CAN_MOVE means the press was near the edge but the
     * direction is not yet known. CAN_MOVE_OUT means dragging, and OTHER means the move was judged
     * not a swipe, so moves are ignored until the next press.
     */
    private static final int DEFAULT=0;
    private static final int OTHER=3;
    public static final String TAG="MoveController";
    private float velocityX;
    private float oldX;
    private float oldY;
    private int state=DEFAULT;

    private VelocityTracker mVelocityTracker;
    private int mWidth;
    /**
     * Widths of 100 or less are replaced by 500. With width 1080, a release after more than 324 px
     * of drag closes the screen.
     */
    public MoveController(int width){
        if(width>100){
            this.mWidth=width;
        }else{
            mWidth=500;
        }

    }

    public  boolean MoveToRightAndFinish(final View view, final Activity act, MotionEvent ev){
        if(view==null||act==null){
            return false;
        }

        if(mVelocityTracker==null){
            mVelocityTracker=VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        float x = ev.getX();
        float y = ev.getY();

        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                view.animate().cancel();
                oldX=x;
                oldY=y;
                // An x under 25 px starts dragging at once and consumes the press; 25 to 35 px
                // waits for the first move to decide.
                if(x<25){
                    state=CAN_MOVE_OUT;
                    return true;
                }else if(x<35){
                    state=CHECK_IF_CAN_MOVE;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Velocity is in px per second, so a fling faster than 2000 closes the screen even
                // after a short drag.
                mVelocityTracker.computeCurrentVelocity(1000);
                velocityX = mVelocityTracker.getXVelocity();
                if(state==CAN_MOVE_OUT && (x-oldX>mWidth*0.3||velocityX>2000)){
                    ViewPropertyAnimator propertyAnimator = view.animate();
                    propertyAnimator.setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            act.finish();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    // finish runs only when the slide ends. onAnimationCancel does nothing, so a
                    // new press that cancels the slide keeps the Activity open.
                    propertyAnimator.translationX(DeviceConfig.getDeviceWidth()).setDuration(200).start();
                }else{
                    view.animate().translationX(0).setDuration(200).start();
                }
                state=DEFAULT;
                releaseVelocityTracker();

                break;
            case MotionEvent.ACTION_MOVE:

                switch(state){
                    case CHECK_IF_CAN_MOVE:
                        // Needs a rightward move whose horizontal-to-vertical ratio exceeds the
                        // tangent bound: 30 px across and 10 down passes, 10 and 10 does not. A
                        // move with no vertical change stays undecided.
                        if(x>oldX&&y!=oldY&&Math.abs(x-oldX)/Math.abs(y-oldY)>Math.tan(1.04719755119659774615421446109316762806572313312504)){
                            move(view,x);
                            state=CAN_MOVE_OUT;
                            return true;
                        }else if(y!=oldY){
                            state=OTHER;
                        }
                        break;
                    case CAN_MOVE_OUT:
                        move(view,x);
                        return true;
                }
                break;
        }
        return false;
    }

    private void move(View view, float x) {
        mVelocityTracker.computeCurrentVelocity(1000, 1000);
        // Leftward motion past the press point is ignored, so the view never moves left of where
        // it started.
        if(x>=oldX){
            view.setTranslationX(x-oldX);
        }
    }

    private void releaseVelocityTracker(){
        if(mVelocityTracker!=null){
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker=null;
        }
    }
}
