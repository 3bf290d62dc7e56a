/*
 * Builds an article's image-group block in one pass in the constructor. It inflates the layout for
 * the capped image count, then walks a table of rows, each giving a row view and how many images
 * it holds. Every image in a row gets the same width and height, so the row spans the content
 * column with 4dp gaps, and the views are collected in reading order. getView and getImageViews
 * only hand out what the constructor built, and release frees each image and empties the list.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alnedex.hwread.dep.R;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.DeviceConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Block of an image group in an article: detail_images_styleNN for NN images (2 to 8; more than 8
 * show the first 8), made of rows of one to three images across the content column.
 */
public class GetDetailViewImages {

	/**
	 * Cap on the count. With 12 images, min(12, 8) picks the eight-image layout and only eight
	 * views are sized and returned.
	 */
	private static final int MAX_IMAGES = 8;
	/**
	 * Ids of the image slots inside one row view; the i-th image of a row is found by
	 * IMAGE_IDS[i], so a row can hold at most three.
	 */
	private static final int[] IMAGE_IDS = { R.id.iv1, R.id.iv2, R.id.iv3 };

	private View view;
	private List<WFNewsImageView> imageViews;

	public GetDetailViewImages(int imageCount, Context context) {
		int count = Math.min(imageCount, MAX_IMAGES);
		imageViews = new ArrayList<WFNewsImageView>(count);
		int layout;
		// 每行：行布局的id（0为整个布局）和图片数
		int[][] rows;
		switch (count) {
		case 2:
			layout = R.layout.detail_images_style02;
			rows = new int[][] { { 0, 2 } };
			break;
		case 3:
			layout = R.layout.detail_images_style03;
			rows = new int[][] { { R.id.detail_images_style03_top, 2 }, { 0, 1 } };
			break;
		case 4:
			layout = R.layout.detail_images_style04;
			rows = new int[][] { { R.id.detail_images_style04_top, 2 }, { R.id.detail_images_style04_bottom, 2 } };
			break;
		case 5:
			layout = R.layout.detail_images_style05;
			rows = new int[][] { { R.id.detail_images_style05_top, 2 }, { R.id.detail_images_style05_bottom, 3 } };
			break;
		case 6:
			layout = R.layout.detail_images_style06;
			rows = new int[][] { { R.id.detail_images_style06_top, 3 }, { R.id.detail_images_style06_bottom, 3 } };
			break;
		case 7:
			layout = R.layout.detail_images_style07;
			rows = new int[][] { { R.id.detail_images_style07_top, 2 }, { R.id.detail_images_style07_middle, 3 },
					{ R.id.detail_images_style07_bottom, 2 } };
			break;
		case MAX_IMAGES:
			layout = R.layout.detail_images_style08;
			rows = new int[][] { { R.id.detail_images_style08_top, 3 }, { R.id.detail_images_style08_middle, 2 },
					{ R.id.detail_images_style08_bottom, 3 } };
			break;
		// Counts below 2, including 0 and negative values, end here with view left null and
		// imageViews empty, so getView returns null and release does nothing.
		default:
			return;
		}
		view = LayoutInflater.from(context).inflate(layout, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Gap of 12dp above the block when it is added to a LinearLayout, e.g. 36 px at density 3.
		params.topMargin = DensityUtil.dip2px(context, 12);
		view.setLayoutParams(params);

		int padding = context.getResources().getDimensionPixelOffset(R.dimen.detail_content_margin_left_right);
		// The shorter screen side is used so the sizes match portrait width even when the screen
		// is in landscape.
		int contentWidth = Math.min(DeviceConfig.getDeviceWidth(), DeviceConfig.getDeviceHeight()) - padding * 2;
		int space = DensityUtil.dip2px(context, 4);
		for (int[] row : rows) {
			// A row id of 0 means the images sit directly in the inflated layout rather than in a
			// row view inside it.
			View rowView = row[0] == 0 ? view : view.findViewById(row[0]);
			int n = row[1];
			// The gaps between n images are taken out before dividing. With contentWidth 984 and
			// space 12: n=3 gives (984-24)/3 = 320 square; n=2 gives 486 wide and 364 high; n=1
			// gives 984 wide and 553 high.
			int width = (contentWidth - space * (n - 1)) / n;
			// 一张一行为16:9，两张为4:3，三张为正方形
			int height = n == 1 ? width * 9 / 16 : n == 2 ? width * 3 / 4 : width;
			// 单张一行的图片是整个布局中的最后一个id
			int first = n == 1 ? imageViews.size() : 0;
			// Each image's layout height is set in place, and its width is recorded as the width
			// to request the image at. For count 3, the top row takes iv1 and iv2 from its row
			// view. The single image then starts at index imageViews.size() = 2 and takes iv3 from
			// the whole layout.
			for (int i = first; i < first + n; i++) {
				WFNewsImageView imageView = (WFNewsImageView) rowView.findViewById(IMAGE_IDS[i]);
				imageView.getLayoutParams().height = height;
				imageView.setIvWidth(width);
				imageView.setGroupImage(true);
				imageViews.add(imageView);
			}
		}
	}

	/**
	 * The block, or null for fewer than 2 images.
	 */
	public View getView() {
		return view;
	}

	/**
	 * The images in reading order.
	 */
	public List<WFNewsImageView> getImageViews() {
		return imageViews;
	}

	/**
	 * Frees every collected image before emptying the list, so the same block cannot be released
	 * twice with effect.
	 */
	public void release() {
		for (WFNewsImageView imageView : imageViews) {
			imageView.release();
		}
		imageViews.clear();
	}
}
