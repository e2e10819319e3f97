/*
 * Downloads image bytes from a URL on a shared thread pool, keeps them in a static ImageCache, and
 * hands a scaled Bitmap to a callback. start builds one task and queues it. run looks in the cache
 * first; on a miss it downloads with retries and stores the bytes, then scales them with
 * BitmapUtils and calls finish. The pool, the retry count and the cache limits are static, so
 * every loader shares them, and initialize gives the cache its Context. cancelAll interrupts
 * running tasks and swaps in a new pool.
 */
package com.brirolor.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpEntity;

/**
 * 异步图片加载类
 */
public class ImageLoader implements Runnable {
    private static final String TAG = "ImageLoader";

    public static final String BITMAP_EXTRA = "droidfu:extra_bitmap";
    public static final int HANDLER_MESSAGE_ID = 0;

    private static final int DEFAULT_POOL_SIZE = 3;

    /**
     * run checks this on every loop pass; zero or less means a cache miss makes no request and
     * gets no callback.
     */
    private static int numAttempts = 3;
    private DownloadCallback mCallback;
    private String imageUrl;
    private String targetFilePath;
    private int scale;
    private Intent mIntent;
    private int mSize;

    private static List<Runnable> runnableList = new ArrayList<Runnable>();

    /**
     * Starts with 3 threads; setThreadPoolSize changes the core and the maximum size together.
     */
    private static ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(DEFAULT_POOL_SIZE);
    private static final ImageCache imageCache = new ImageCache();

    /**
     * 
     * @param url 图片地址
     */
    private ImageLoader(String url, DownloadCallback cb, int size) {
        mCallback = cb;
        imageUrl = url;
        mSize = size;
        Log.d(TAG, "Start download image. url=" + imageUrl);
    }

    private ImageLoader(Intent intent, DownloadCallback callback, int scale, String targetFilePath) {
        mCallback = callback;
        this.mIntent = intent;
        this.scale = scale;
        this.targetFilePath = targetFilePath;
        Log.d(TAG, "Start download image. url=" + imageUrl);
    }

    /**
     * 设置同时工作的线程池大小
     * 
     * @param size
     */
    public static void setThreadPoolSize(int size) {
        // Core and maximum are changed in an order that never leaves core above maximum, which
        // ThreadPoolExecutor rejects with IllegalArgumentException: going from 3 to 5 raises
        // maximum first, and going from 3 to 2 lowers core first.
        if (size > executor.getMaximumPoolSize()) {
            executor.setMaximumPoolSize(size);
            executor.setCorePoolSize(size);
        } else {
            executor.setCorePoolSize(size);
            executor.setMaximumPoolSize(size);
        }
    }

    /**
     * 设置图片加载失败后最大下载次数
     * 
     * @param number
     */
    public static void setMaxDownloadAttempts(int number) {
        numAttempts = number;
    }

    public static void setMaximumNumberOfImagesInMemory(int maximumNumberOfImagesInMemory) {
        ImageCache.firstLevelCacheSize = maximumNumberOfImagesInMemory;
    }

    public static int getMaximumNumberOfImagesInMemory() {
        return ImageCache.firstLevelCacheSize;
    }

    public static void initialize(Context context) {
        ImageCache.initialize(context);
    }

    /**
     * Returns at once, and the bitmap arrives later through cb. size is passed on to
     * BitmapUtils.createScaledBitmap.
     */
    public static void start(String imageUrl, int size, DownloadCallback cb) {
        ImageLoader loader = new ImageLoader(imageUrl, cb, size);
        executor.execute(loader);
    }

    /**
     * shutdownNow interrupts running downloads and drops queued ones. The new pool has the default
     * 3 threads, so a size set by setThreadPoolSize does not carry over.
     */
    public static void cancelAll() {
        if (executor != null) {
            executor.shutdownNow();
            executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(DEFAULT_POOL_SIZE);
        }
        else {
            executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(DEFAULT_POOL_SIZE);
        }
    }

    public static void clearCache() {
        imageCache.clear();

    }

    public static void clearSecondCache(Context context) {
        ImageCache.clearSecondCache(context);

    }

    @Override
    public void run() {

        // A cache hit skips the network. An empty array from the cache also skips it and ends with
        // no callback.
        byte[] byteArray = ImageLoader.imageCache.get(this.imageUrl);
        if (byteArray == null)
            for (int timesTried = 1; timesTried <= numAttempts; timesTried++) {
                boolean consumeEntity = false;
                HttpEntity httpEntity = null;
                HttpURLConnection urlConn = null;
                try {
                    URL url = new URL(imageUrl);
                    urlConn = (HttpURLConnection) url.openConnection();
                    urlConn.setConnectTimeout(15000);
                    urlConn.setReadTimeout(15000);
                    byte[] buffer = new byte[1024];

                    InputStream is = urlConn.getInputStream();
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    int len = 0;

                    // Copies the body 1024 bytes at a time until read returns -1, so the whole
                    // image is held in memory before it is cached.
                    while (true) {
                        len = is.read(buffer);
                        if (len == -1)
                            break;
                        data.write(buffer, 0, len);

                    }
                    data.flush();
                    data.close();
                    is.close();
                    byteArray = data.toByteArray();
                    // The put holds the cache's lock because several pool threads can store at
                    // once.
                    synchronized (ImageLoader.imageCache) {
                        ImageLoader.imageCache.put(this.imageUrl, byteArray);
                    }

                    break;
                }
                catch (Throwable e) {
                    // Any Throwable from a try leads here and then to the next try, such as a
                    // malformed URL or an HTTP error status that makes getInputStream throw.
                    try {
                        Thread.sleep(2000L);
                    }
                    catch (InterruptedException e1) {
                        // cancelAll stopped this download: no more tries and no callback.
                        return;
                    }
                    Log.d(TAG, "failed download image. url=" + imageUrl);
                }
                finally {
                    // Also closes the stream when a read failed.
                    if (urlConn != null)
                        urlConn.disconnect();
                    if (consumeEntity)
                        try {
                            httpEntity.consumeContent();
                        }
                        catch (IOException e) {

                        }
                }

            }
        // When every try failed, byteArray is still null and cb is never called.
        if ((byteArray != null) && (byteArray.length > 0)) {

            Bitmap resultBitmap = BitmapUtils.createScaledBitmap(byteArray, mSize);
            mCallback.finish(resultBitmap);
            Log.d(TAG, "finish download image. url=" + imageUrl);

        }

    }

    /**
     * finish is called on a pool thread, not the main thread.
     */
    public static interface DownloadCallback {
        void finish(Bitmap bitmap);
    }

}
