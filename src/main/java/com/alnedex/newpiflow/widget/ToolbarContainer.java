/*
 * LinearLayout toolbar that writes a count into the favour TextView it finds by id; setting
 * lineColor only stores it and requests a redraw.
 */
package com.alnedex.newpiflow.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;

public class ToolbarContainer extends LinearLayout{
	
	private int lineColor;
	private TextView favorTv;

	public ToolbarContainer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public ToolbarContainer(Context context) {
		super(context);
	}
	
	public ToolbarContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	public void setLineColor(int lineColor){
		this.lineColor=lineColor;
		invalidate();
	}
	
	/**
	 * Call only after the child views exist, otherwise favorTv is null and setText throws. The
	 * text shown is commNum.
	 */
	public void init(Context context, Resources res, int fromWhere, int commNum, int favoriteNum){
		favorTv=(TextView)findViewById(R.id.detail_favor_tv);
		favorTv.setText(commNum+"");
	}
	
	/**
	 * Does nothing before init has found favorTv.
	 */
	public void setCommNum(int num){
		if(favorTv!=null) favorTv.setText(num+"");
	}

}
