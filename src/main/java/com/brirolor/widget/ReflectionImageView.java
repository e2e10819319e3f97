/*
 * Custom View that paints a bitmap at an 8-pixel inset from the top-left corner. setImageBitmap
 * stores the bitmap and forces a redraw. Two private helpers hold the reflection work:
 * createBitmap scales a bitmap to fit the view with room below for the gap and the shadow.
 * drawBitmap paints a flipped copy and fades it with a white-alpha gradient.
 */
package com.brirolor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ReflectionImageView extends View {
	private Bitmap mBitmap;
	private int padding = 8;
	/**
	 * Pixels between the image area and its reflection.
	 */
	final int reflectionGap = 4;
	/**
	 * Height in pixels of the faded reflection strip.
	 */
	final int shadowHeight = 40;

	public ReflectionImageView(Context context) {
		super(context);
		setFocusable(true);
	}

	public ReflectionImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
	}

	public ReflectionImageView(Context context, AttributeSet attrs) {
		// Delegates with defStyle 0, so all three constructors make the view focusable.
		this(context, attrs, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Skips drawing with no bitmap or a recycled one, since a canvas cannot draw a recycled
		// bitmap.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			Paint mPaint = new Paint();
			mPaint.setAntiAlias(true);

			// 原始图片原始矩阵：
			canvas.drawBitmap(mBitmap, padding, padding, mPaint);
		}
	}

	/**
	 * 设置图片Bitmap
	 */
	public void setImageBitmap(Bitmap bm) {
		mBitmap = bm;
		invalidate();
	}

	/** 重设图片的大小 */
	private void createBitmap(Bitmap bm) {
		float mWidth = getMeasuredWidth() - padding * 2;
		// With a measured size of 200 by 300, the target is 184 wide and 300-8-1-4-40 = 247 high.
		float mHeight = getMeasuredHeight() - padding - 1 - reflectionGap - shadowHeight;

		Matrix matrix = new Matrix();
		// 比例缩放
		matrix.preScale(mWidth / bm.getWidth(), mHeight / bm.getHeight());
		// The last argument true turns on filtering while scaling.
		mBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}

	/** 画出倒影 */
	private void drawBitmap(Canvas canvas) {

		canvas.translate(padding, padding);

		float mWidth = getMeasuredWidth() - padding * 2;
		float mHeight = getMeasuredHeight() - padding - 1;
		mHeight = mHeight - reflectionGap - shadowHeight;
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// 倒影图片的绘制：
		canvas.translate(0, mHeight + reflectionGap);
		Matrix matrix = new Matrix();
		// Scale (1, -1) flips around y = 0, so the bitmap is drawn upward from the current origin
		// rather than downward.
		matrix.preScale(1, -1);
		canvas.drawBitmap(mBitmap, matrix, mPaint);
		mPaint.reset();

		// 建立一个线性渐变
		LinearGradient shader = new LinearGradient(0, 0, 0, shadowHeight, 0x70ffffff, 0x00ffffff, Shader.TileMode.MIRROR);
		// 把渐变赋於画笔
		mPaint.setShader(shader);
		// 效果叠加
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// 画倒影的效果
		canvas.drawRect(0, 0, mWidth, shadowHeight, mPaint);
	}
}
