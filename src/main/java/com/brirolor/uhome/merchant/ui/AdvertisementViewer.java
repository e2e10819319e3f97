/*
 * Full-screen viewer for an ad image. The image comes from the "imgPath" file path if that extra
 * is present, otherwise from the "imgResId" resource, decoded through BitmapUtils with the same
 * size argument in each loader. It is shown centred on a translucent black background. Load
 * errors, including OutOfMemoryError, are logged and yield null, and then no content view is set.
 * A touch release, a key release or a pause closes the screen.
 */
package com.brirolor.uhome.merchant.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.brirolor.util.BitmapUtils;

/**
 * <p>
 * 文件名称：AdvertisementViewer.java
 * </p>
 * <p>
 * 文件描述：广告查看，<br/>
 * 其中提供对广告图像的加载和显示
 * </p>
 * 
 * 
 */
public class AdvertisementViewer extends Activity
{

	private final AdvertisementViewer ME = this;
	private final String TAG = getClass().getSimpleName();

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String imgPath = intent.getStringExtra("imgPath");
		Bitmap bm;
		// Defaults to -1 when the extra is absent; it is used only when imgPath is null.
		int imgresId = intent.getIntExtra("imgResId", -1);

		// A path takes priority when both extras are supplied.
		if (imgPath == null)
		{
			bm = getAdvBitmapByResId(imgresId);
		}
		else
		{
			bm = getAdvBitmapByPath(imgPath);
		}
		if (bm != null)
		{
			ImageView imgAdvDetail = new ImageView(ME);
			// Alpha 153 of 255 gives about 60% opaque black behind the image.
			imgAdvDetail.setBackgroundColor(Color.argb(153, 0, 0, 0));
			imgAdvDetail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			imgAdvDetail.setImageBitmap(bm);
			setContentView(imgAdvDetail);
		}
	}

	/**
	 * 根据图片字节数据流加载广告图像
	 * 
	 * @param data
	 * @return
	 */
	public Bitmap getAdvBitmapByByteArray(byte[] data)
	{
		// Null data skips decoding and returns null.
		Bitmap bitmapAdv = null;
		if (data != null)
		{
			try
			{
				bitmapAdv = BitmapUtils.createScaledBitmap(data, 921600);
			}
			catch (Exception e)
			{
				Log.w(TAG, "加载图片出错! " + e.toString());
			}
			catch (OutOfMemoryError e)
			{
				// OutOfMemoryError is an Error, not an Exception, so it needs its own catch;
				// catching it lets an oversized image give null instead of crashing.
				Log.w(TAG, "加载图片出现内存溢出! " + e.toString());
			}
		}
		return bitmapAdv;
	}

	/**
	 * 根据图片资源ID加载广告图像
	 * 
	 * @param resId
	 * @return
	 */
	public Bitmap getAdvBitmapByResId(int resId)
	{
		// onCreate passes -1 here when no resource id was given; any Exception from the load is
		// logged and null is returned.
		Bitmap bitmapAdv = null;
		try
		{
			bitmapAdv = BitmapUtils.createScaledBitmap(getResources(), resId, 921600);
		}
		catch (Exception e)
		{
			Log.w(TAG, "加载图片出错! " + e.toString());
		}
		catch (OutOfMemoryError e)
		{
			Log.w(TAG, "加载图片出现内存溢出! " + e.toString());
		}
		return bitmapAdv;
	}

	/**
	 * 根据图片路径加载广告图像
	 * 
	 * @param imagePath
	 * @return
	 */
	public Bitmap getAdvBitmapByPath(String imagePath)
	{
		Bitmap bitmapAdv = null;
		try
		{
			bitmapAdv = BitmapUtils.createScaledBitmap(imagePath, 921600);
		}
		catch (Exception e)
		{
			Log.w(TAG, "加载图片出错! " + e.toString());
		}
		catch (OutOfMemoryError e)
		{
			Log.w(TAG, "加载图片出现内存溢出! " + e.toString());
		}
		return bitmapAdv;
	}

	/*
	 * (non-Javadoc)
	 * 触摸屏幕，关闭广告显示窗口
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A finger lift closes the screen and reports the event handled; other actions go to the
		// default handling.
		boolean ret = true;
		if (MotionEvent.ACTION_UP == event.getAction())
		{
			finish();
		}
		else
		{
			ret = super.onTouchEvent(event);
		}
		return ret;
	}

	/*
	 * (non-Javadoc)
	 * 按键事件，关闭广告显示窗口
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean ret = true;
		// Any key release closes the ad.
		if (KeyEvent.ACTION_UP == event.getAction())
		{
			finish();
		}
		else
		{
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	/*
	 * (non-Javadoc)
	 * Pause 时关闭广告
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		// Leaving the screen, for example to another app, closes it, so the ad is not shown again
		// on return.
		finish();
	}
}
