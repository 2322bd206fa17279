package me.albenia;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 全局共用的图片缓存
 */
public class ImageCacheInstance {
	private static ImageCacheInstance mInstance;
	private ImageLoader.ImageCache mImageCache;
	
	private ImageCacheInstance(){
		mImageCache = new ImageLoader.ImageCache() {
			// Counts entries, as in Frag_Network: at most 10 bitmaps, whatever their size.
			private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				mCache.put(url, bitmap);
			}

			@Override
			public Bitmap getBitmap(String url) {
				return mCache.get(url);
			}
		};
	}
	
	public static synchronized ImageCacheInstance getInstance(){
		if(mInstance == null){
			mInstance = new ImageCacheInstance();
		}
		return mInstance;
	}
	
	/**
	 * The one cache that every activity's ImageLoader shares.
	 */
	public ImageLoader.ImageCache getImageCache(){
		return mImageCache;
	}
}
