/*
 * ImageView that always draws through its own matrix and hands scale type, drawable changes and
 * taps to a PhotoViewAttacher. The attacher is built in the constructor; calls that come earlier,
 * from ImageView's own constructor, are held or skipped.
 */
package com.alnedex.newpiflow.widget.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that zooms and pans through a PhotoViewAttacher. The scale type says how a photo is
 * fitted; every new photo is fitted again without zoom.
 */
public class PhotoView extends ImageView {

	private PhotoViewAttacher mAttacher;
	private ScaleType mPendingScaleType;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// super is called directly so the view itself draws by matrix; the override below would
		// only pass MATRIX to the attacher, which ignores it.
		super.setScaleType(ScaleType.MATRIX);
		mAttacher = new PhotoViewAttacher(this);
		// mPendingScaleType has no field initializer, so a value stored during the super
		// constructor survives to here and is applied now.
		if (mPendingScaleType != null) {
			mAttacher.setScaleType(mPendingScaleType);
		}
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		mAttacher.setOnPhotoTapListener(listener);
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// ImageView's constructor calls this before the attacher exists
		if (mAttacher == null) {
			mPendingScaleType = scaleType;
		} else {
			mAttacher.setScaleType(scaleType);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor can set a drawable from XML before the attacher exists; later
		// drawables refit the photo and drop any zoom.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}
}
