/*
 * Draws article text as wrapped lines, each stretched or squeezed to the view's width by scaling
 * the canvas horizontally. mesure fixes the width once, then getTextInfo breaks the text into
 * AlignedFont line records carrying a y position and a scale factor, and changeHeight resizes the
 * view to fit the lines. setText and setTextSize mark the layout stale, and onDraw redoes it
 * before drawing each record. Text color follows ArticlePage.theme at construction and changeTheme
 * after that.
 */
package com.alnedex.newpiflow.widget.aligendText;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.widget.articleDetail.ArticlePage;
import com.alnedex.newpiflow.widget.articleDetail.IArticleItemView;
import com.alnedex.newpiflow.widget.articleDetail.ItemBaseView;
import com.alnedex.newpiflow.widget.PiScrollView;

import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlignedTextView extends ItemBaseView implements IArticleItemView{
	public static final String TAG ="AlignedTextView";
    private String mText;
    private float mTextSize;
    private int mColor;
    /**
     * False means the line layout is stale and onDraw must rebuild it before drawing.
     */
    private boolean mIsDrawDone;
    /**
     * Zero until mesure supplies a width; after that mesure never changes it.
     */
    private int mWidth;
    private int mFontHeight;
    /**
     * Counts line slots, including the blank slots added at paragraph breaks; it sets each line's
     * y position and the view height.
     */
    private int mRealLine;
    private Paint mPaint;
    protected int mDrawCount;
    private static final float LINE_SPACE = 10;
    private Vector<AlignedFont> mStringVector;
    private float mTop;

    public AlignedTextView(Context context, String text, float textSize) {
		super(context);
		init(context, text, textSize);
	}
    
    public  AlignedTextView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }
    public  AlignedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Marks the layout as done, because the first layout happens in mesure once the width is
     * known.
     */
    private void init(Context context, String text, float textSize) {
    	mText = text;
    	mTextSize = textSize;
    	initColorByTheme();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(mColor);
        mPaint.setTextSize(mTextSize);
        mPaint.setAntiAlias(true);
        mStringVector = new Vector<AlignedFont>();
        mIsDrawDone = true;
    }
    
    private void enableHardWareAccelerated(boolean enable) {
    	setLayerType(enable ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }
    
    private void initColorByTheme() {
    	if (ArticlePage.theme == PiScrollView.THEME_WHITE) {
    		mColor = getResources().getColor(R.color.detail_content_color_day);
    		return;
		}
    	mColor = getResources().getColor(R.color.detail_content_color_night);
    }


	/**
	 * Walks the text one character at a time, summing each glyph's rounded-up width. Each line
	 * sits at y = (mFontHeight + LINE_SPACE) * lineNumber + 1.
	 */
	private void getTextInfo(){
	
	int	start     = 0;																				//开始位置
    int	count     = 0;															    				//字符数
    float[] widths  = null;
    float scaleX    = 1;
    String chStr    = "";
    float oldW      = 0;																			//先临时保存原来的w值
    int w           = 0;
    mRealLine       = 0;                                                                             //真实的行数
    mStringVector.clear();
    getFontHeight();																				//提前初始化mFontHeight的值
    count=mText.length();
    for (int i=0;i<count;i++){

        char ch=mText.charAt(i);																   //取出一个字符
        widths=new float[1];	                                                         
        chStr=String.valueOf(ch);
        mPaint.getTextWidths(chStr, widths); 

        if(ch=='\n'){
        	
        	++mRealLine;

        	AlignedFont font=new AlignedFont(mText.substring(start, i), 0, (mFontHeight+LINE_SPACE)*mRealLine+1, 1);
            mStringVector.addElement(font); 				                   						   
            start=i+1;					                             					    
			w=0;																				
			oldW =0;																		  
			if(i!=0&&i!=count-1){
				
				++mRealLine;
			}
			continue;	
        }else{
        	w+=(int)Math.ceil(widths[0]);
        }

		if (w>mWidth&&i>start){																		
		    // The line ends before the overflowing character and is stretched to fill the width.
		    // For example, with mWidth 300 and 290 px of earlier characters, scaleX is about
		    // 1.034. A character wider than mWidth on its own stays on its line instead.
		    scaleX=(float) (mWidth*1.0f/(w-Math.ceil(widths[0])));
		    boolean needEnter = false;
		    // When the overflowing character is not a letter, digit, CJK ideograph or space (a
		    // comma, for example), it and up to two more such characters after it stay on this
		    // line. The scale then becomes mWidth / w, which is below 1, so the line is squeezed.
		    // needEnter adds a blank slot when a newline follows them.
		    try {
				if (!checkInput(chStr)) {
					i += 1;
					if (i < count) {
						float[] widthstemp = new float[1];
						String s = String.valueOf(mText.charAt(i));
						if (mText.charAt(i) == '\n') {
							needEnter = true;
						}
						if (!checkInput(s)) {
							mPaint.getTextWidths(s, widthstemp);
							w += (int) Math.ceil(widthstemp[0]);
							i += 1;
							if (i < count) {
								s = String.valueOf(mText.charAt(i));
								if (mText.charAt(i) == '\n') {
									needEnter = true;
								}
								if (!checkInput(s)) {
									mPaint.getTextWidths(s, widthstemp);
									w += (int) Math.ceil(widthstemp[0]);
									i += 1;
									if (i < count && mText.charAt(i) == '\n') {
										needEnter = true;
										i += 1;
									} 
								} 
							}
						}
					}
					scaleX = mWidth * 1.0f / w;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		    ++mRealLine;
			AlignedFont font=new AlignedFont(mText.substring(Math.min(start, i),i), 0, (mFontHeight+LINE_SPACE)*mRealLine+1, scaleX);
			mStringVector.addElement(font);
			// The new line starts at i, and i is stepped back so the loop's increment revisits
			// that character as the new line's first.
			start=i;
			i-=1;
			w=0;
			oldW=0;
			if(needEnter){
				++mRealLine;
			}
			continue;
		}
		oldW+=(int)Math.ceil(widths[0]);
		// The last character flushes whatever is left as a final, unscaled line.
		if(i==count-1){
			++mRealLine;
			AlignedFont font=new AlignedFont(mText.substring(start, count), 0, (mFontHeight+LINE_SPACE)*mRealLine+1, 1);
            mStringVector.addElement(font); 
			continue;
		}
	}
	 
  }
  /**
   * Places characters one by one, spreading the spare width over the gaps between them. With
   * mWidth 300, textWidth 280 and 5 characters, each of the 4 gaps gets 5 extra pixels.
   */
  protected void setFontData(int start,int end,float textWidth){
      
    float fontSpace=0;  											 			 							            
    float charCount=end-start;
    if(charCount!=0){
          
	      fontSpace=(mWidth-textWidth)*1.0f/(charCount-1);
    }
    float[] widths=null;
    float w=0;
    String fontStr="";
    
    for(int j=0;j<charCount;j++){
       
        widths=new float[1];
        fontStr=mText.substring(start+j, start+j+1);
        AlignedFont font=new AlignedFont(fontStr, w, (mFontHeight+LINE_SPACE)*mRealLine+1, 1);
        mStringVector.addElement(font); 
        mPaint.getTextWidths(fontStr, widths);
        w+=widths[0]+fontSpace;
    }

  }
  /**
   * The scale applies only to x, and every line starts at x 0, so each line stretches from the
   * left edge. save and restore keep one line's scale from affecting the next.
   */
  private void DrawText(Canvas canvas){
	  for(int i=0;i<mStringVector.size();i++){
		
		  AlignedFont font=mStringVector.elementAt(i); 
		  canvas.save();
		  canvas.scale(font.getScaleX(), 1f);
		  canvas.drawText(font.getFontStr(), font.getPosx(), font.getPosy(),mPaint); 
		  canvas.restore();
	  }
  }
 
  /**
   * Color and size are reapplied on every draw, because setTextColor and setTextSize only store
   * the fields.
   */
  protected void onDraw(Canvas canvas) {
	    mPaint.setColor(mColor);
	    mPaint.setTextSize(mTextSize);
		if(!mIsDrawDone){
			getTextInfo();
			changeHeight();
			mIsDrawDone = true;
		}
	  DrawText(canvas);
	  }

    private void getFontHeight(){
        Paint.FontMetrics fm=mPaint.getFontMetrics();
        // The height runs from the font's top to its descent, rounded up, plus 2 pixels of
        // padding.
        mFontHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);                       // 计算文字高度
    }
	/**
	 * Layout and resizing wait until the next onDraw and reuse the width already set by mesure.
	 */
	public void setText(String text){
		mIsDrawDone = false;
		mDrawCount = 1;
		mText = text;
		invalidate();

	}
	public String getText(){
		return mText;
	}

	/**
	 * Resizes the view to the measured width and the height of the laid-out lines.
	 */
	private void changeHeight(){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		params.width = mWidth;
		params.height = getRectHeight();
		setLayoutParams(params);
	}

	@Override
	public int getRectHeight() {
		// With mFontHeight 30, text size 26 and 3 line slots, this gives 40 * 3 + 4 = 124.
		return (int) ((mFontHeight + LINE_SPACE) *  mRealLine) + (int)(mFontHeight - mTextSize);
	}

	@Override
	public void onclickListener(String url, ArrayList<String> imageArry) {

	}

	/**
	 * Adds the tops of this view, its parent and its grandparent, giving its offset within the
	 * grandparent's parent.
	 */
	protected void initTop() {
		mTop = getTop();
		if(getParent() != null){
			mTop += ((View)getParent()).getTop();
			
			if(getParent().getParent() != null){
				
				mTop += ((View)getParent().getParent()).getTop();
			}
		}
	}

    /**
     * Changes only how the text is drawn; the lines are not laid out again.
     */
    public void setTextColor(int color){
    	mColor = color;
    	mDrawCount = 1;
    	invalidate();
    }
    /**
     * Font size changes glyph widths, so the lines are laid out again on the next draw.
     */
    public void setTextSize(float size){
    	mIsDrawDone = false;
		mDrawCount = 1;
		mTextSize = size;
		invalidate();
    }
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 return super.onTouchEvent(event);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

    /**
     * True only when the whole string is one character from the listed punctuation set; the
     * pattern is compiled on every call.
     */
    public boolean checkPunctuation(String content) {
    	    	
    	boolean flag=false;
    	try{ 
    		Pattern p = Pattern.compile("[,.;?\\\\/…'\"`|，。；？、·‘“”：:，．；？＇＂＼｀／｜——》＞>!！！）)]"); 
    		Matcher m = p.matcher(content);
    		flag=m.matches(); 
    	}catch(Exception e){

    	}
    	return flag;
    	
    }
    
    /**
     * True only for a single ASCII letter, digit, CJK ideograph in the range 一 to 龥, or an ASCII
     * or ideographic space. getTextInfo uses it to decide whether an overflowing character may
     * begin the next line.
     */
    private boolean checkInput(String content) {
    	boolean flag=false;
    	try{ 
    		Pattern p = Pattern.compile("[a-zA-Z0-9一-龥　 ]"); 
    		Matcher m = p.matcher(content);
    		flag=m.matches(); 
    	}catch(Exception e){

    	}
    	return flag;
    }

	@Override
	public void requestBitmap(boolean requestForDiskLru) {
		
	}

	/**
	 * The layout flag stays set, so the view draws nothing until setText or setTextSize forces a
	 * new layout.
	 */
	@Override
	public void release() {
		if(mStringVector != null){
			mStringVector.clear();
		}
		
	}

	@Override
	public void changeTextSize(int size) {
		setTextSize(size);
	}

	@Override
	public void changeTheme(int theme) {
		// Theme values other than these two keep the current color, but the view is still redrawn.
		if (theme == PiScrollView.THEME_WHITE) {
    		mColor = getResources().getColor(R.color.detail_content_color_day);
		} else if (theme == PiScrollView.THEME_BLACK) {
			mColor = getResources().getColor(R.color.detail_content_color_night);
		}
		setTextColor(mColor);
	}

	@Override
	public void mesure(int width) {
		// Only the first call with a nonzero width does the layout; later widths are ignored.
		if(mWidth == 0){
			mWidth = width;
			getTextInfo();
			changeHeight();
		}
	}

}
