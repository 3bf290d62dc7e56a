/*
 * Paints a LinearLayout's background with a blurred crop of the device wallpaper, taken from the
 * strip under the view's screen position: full device width and 59 dp tall. Each constructor runs
 * init, which gets the wallpaper service and tries to set the background. onLayout tries again
 * once the view has a real position. The first drawable made is stored in a static field and
 * reused by every later instance and call.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.huawei.android.app.WallpaperManagerEx;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;

public class ToobarContainer extends LinearLayout {

    WallpaperManager mWallpaperManager;

    public ToobarContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ToobarContainer(Context context) {
        super(context);
        init();
    }

    public ToobarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Must be set before the next call, which passes it to getBlurBitmap; in a constructor the
        // view is not attached yet, so that call only applies an already cached drawable.
        mWallpaperManager = (WallpaperManager) getContext().getSystemService(Context.WALLPAPER_SERVICE);
        setBlurWallpaperBackground();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

	// Blurred wallpaper background, shared by all instances once created
	public static Drawable mDrawable = null;
    public void setBlurWallpaperBackground() {
        try {
        	if (mDrawable != null) {
        		setBackgroundDrawable(mDrawable);
			}else{
				int[] location = new int[2];
				getLocationOnScreen(location);
		        int left = location[0];
		        int top = location[1];
		        // For example, a view at (0, 100) on a 1080-pixel-wide device, with 59 dp giving
		        // 177 px, yields Rect(0, 100, 1080, 277).
		        Rect rect = new Rect(left, top, location[0] + DeviceConfig.getDeviceWidth(), location[1] + DensityUtil.dip2px(getContext(), 59));
		        
		        LogTools.showLog("lhc", "localRect w:"+rect.width()+" localRect.height():"+rect.height());
		        // A size that is not positive, or a view not yet on screen, leaves nothing cached,
		        // and the next call tries again.
		        if (rect.width() <= 0 || rect.height() <= 0 || !isAttachedToWindow()) {
					return;
				}
				Bitmap blurBitmap = WallpaperManagerEx.getBlurBitmap(mWallpaperManager, rect);
				mDrawable = new BitmapDrawable(blurBitmap);
				if (mDrawable != null) {
					setBackgroundDrawable(mDrawable);
				}
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Layout runs after attachment, so the crop can be taken here; once cached, each pass just
        // reapplies the shared drawable.
        setBlurWallpaperBackground();
    }
    
}
