/*
 * Paints a square viewfinder beneath the layout's children. The centred square's side is 90% of
 * the screen's shorter side, tiled background fills the four strips around it, and a 10 px border
 * is drawn just inside its edge. A hat image, turned a quarter turn, hangs off the square's left
 * side. The square's size comes from PhoneInfo, so PhoneInfo.init must run before the first draw
 * or the square shrinks to zero.
 */
package com.lanveria.ddzcamera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lanveria.ddzcamera.R;
import com.lanveria.ddzcamera.utils.PhoneInfo;

public class CameraLinearLayout extends LinearLayout {
	
	private Drawable mFrameDrawable;
	private Drawable mFrameOutBgDrawable;
	private Drawable mHatDrawable;
	public final int FRAMEWIDTH = 240;
	protected int FRAMESTRENGTH = 10;
	Context mContext;
	int mPhoneWidth, mPhoneHeight;

	public CameraLinearLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}
		
	public CameraLinearLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
		init();
	}

    /**初始化canvas所需要的其他值*/
	private void init() {
		// LinearLayout skips onDraw by default; without this nothing below would appear.
		setWillNotDraw(false);	
		mHatDrawable = mContext.getResources().getDrawable(R.drawable.camera_hat);
		mFrameOutBgDrawable = mContext.getResources().getDrawable(R.drawable.frameoutbg);
		((BitmapDrawable)mFrameOutBgDrawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		mFrameOutBgDrawable.setDither(true);
		mFrameDrawable = mContext.getResources().getDrawable(R.drawable.frame_point);
		
		//rotate -90
		Bitmap hatbitmap = drawable2bitmap(mHatDrawable);
		mHatDrawable = rotate(hatbitmap, -90);
		// Out of memory, rotate hands back the source itself, which the hat then still draws.
		if(hatbitmap != null && ((BitmapDrawable)mHatDrawable).getBitmap() != hatbitmap){
			hatbitmap.recycle();
		}

	}
	
	public int dipTopx(Context context, float dpValue){   
	    final float scale = context.getResources().getDisplayMetrics().density;   
	    return (int) (dpValue * scale + 0.5f);   
	}
	
	/**完成画canvas的操作*/
	@Override
	protected void onDraw(Canvas canvas) {
		int floatWidth = (int) (PhoneInfo.getNarrowSideSize() * 0.9f);
		int floatHeight = floatWidth;
		// Example: a shorter side of 1080 in a 1080x1920 view gives a 972 px square at left 54,
		// top 474.
		int floatLeft = (getWidth() - floatWidth) / 2;
		int floatTop = (getHeight() - floatHeight) / 2;
   
		//带底边全屏背景的外边框
		mFrameOutBgDrawable.setBounds(0 , 0 ,  floatLeft , getHeight());
		mFrameOutBgDrawable.draw(canvas);
		
		mFrameOutBgDrawable.setBounds(floatLeft , 0 , floatLeft  + floatWidth  , floatTop);
		mFrameOutBgDrawable.draw(canvas);
		
		mFrameOutBgDrawable.setBounds(floatLeft , floatTop + floatWidth , floatLeft + floatWidth , getHeight());
		mFrameOutBgDrawable.draw(canvas);
		
		mFrameOutBgDrawable.setBounds(floatLeft + floatWidth , 0 , getWidth() , getHeight());
		mFrameOutBgDrawable.draw(canvas);

		//上面
		mFrameDrawable.setBounds(floatLeft , floatTop , 
				floatLeft + floatWidth, FRAMESTRENGTH + floatTop);
		mFrameDrawable.draw(canvas);
		//左面
		mFrameDrawable.setBounds(floatLeft ,floatTop ,
				FRAMESTRENGTH + floatLeft , floatTop + floatWidth);
		mFrameDrawable.draw(canvas);
		//右面
		mFrameDrawable.setBounds(floatLeft + floatWidth - FRAMESTRENGTH,
				floatTop , floatLeft + floatWidth , floatTop + floatWidth);
		mFrameDrawable.draw(canvas);
		//下面
		mFrameDrawable.setBounds(floatLeft , floatTop + floatWidth - FRAMESTRENGTH ,
				floatLeft + floatWidth , floatTop + floatWidth );
		mFrameDrawable.draw(canvas);
	
		//画帽子
		mHatDrawable.setBounds(floatLeft - (int)(floatWidth * 0.4f), floatTop + dipTopx(mContext,20) , 
				dipTopx(mContext,40)+ floatLeft,  floatTop + floatHeight - dipTopx(mContext,20));
		mHatDrawable.draw(canvas);
	}
	
	public Drawable rotate(Bitmap bmp, int degree){
		Matrix matrix = new Matrix();
		matrix.setRotate(degree);
		Bitmap nbmp = null;
		boolean recycled = false;
		try{
			// createBitmap may hand back bmp itself when the matrix leaves it unchanged, so the
			// source is recycled only when a new bitmap came back.
			nbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			//回收
    		if(nbmp != bmp){
    			bmp.recycle();
    			recycled = true;
    		}else{//不能回收bmp象，否做现在的nbmp两不知
    			recycled = false; 
    		}
		}catch(OutOfMemoryError e){
			if(recycled){
				nbmp.recycle();
			}
			nbmp = bmp;
			if(nbmp != bmp){
				bmp.recycle();
			}
		}finally{
			//回收
    		if(!recycled){
    			if(nbmp != bmp){
        			bmp.recycle();
        			recycled = true;
        		}else{//不能回收bmp象，否做现在的nbmp两不知
        			recycled = false; 
        		}
    		}
		}
		return new BitmapDrawable(nbmp);
	}
	
	public Bitmap drawable2bitmap(Drawable drawable){
		// The bitmap takes the drawable's intrinsic size, which must be positive or createBitmap
		// throws. Setting the bounds also changes the drawable's own bounds.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
