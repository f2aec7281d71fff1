/*
 * Configures the shared Universal Image Loader instance once and wraps its display calls with
 * trimmed URIs and preset option sets. init must run before any display method, because
 * imageLoader and the option fields are assigned only in initImageLoader.
 */
package com.bravedor.reader.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bravedor.reader.R;

public class ImageLoaderUtils {

	public static ImageLoader imageLoader;
	public static DisplayImageOptions defaultOptions;
	private static DisplayImageOptions roundedOptions;
	private static DisplayImageOptions diskCacheOptions;
	
	public static void init(Context context) {
		initImageLoader(context);
	}

	/**
	 * A null URI returns without touching the view. The displayDefault and displayRounded variants
	 * trim without this check, so they need a non-null URI.
	 */
	public static void displayImage(String uri, ImageView imageView) {
		if(uri == null)
			return;
		uri = uri.trim();
		imageLoader.displayImage(uri, imageView);
	}
	
	public static void displayImageWithOptions(String uri, ImageView imageView, DisplayImageOptions options){
		if(uri == null)
			return;
		uri = uri.trim();
		imageLoader.displayImage(uri, imageView, options);
	}

	private static void initImageLoader(Context context) {

		// Shows the placeholder for empty URIs, while loading and on failure, and rounds corners
		// with RoundedBitmapDisplayer at radius 10.
		roundedOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnLoading(R.drawable.empty_photo).showImageOnFail(R.drawable.empty_photo).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();
		
		// These options become the configuration's defaults, used by displayImage calls that pass
		// no options.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.empty_photo).showImageOnFail(R.drawable.empty_photo).cacheInMemory(true).cacheOnDisk(true).build();
		
		diskCacheOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		
		defaultOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.empty_photo).cacheInMemory(true).cacheOnDisk(true).build();
		
		// The memory cache gets a quarter of the maximum heap, for example 64 MB when maxMemory is
		// 256 MB.
		final int MEM_CACHE_SIZE = (int) Math.round(0.25 * Runtime.getRuntime().maxMemory());

		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(options).memoryCacheSize(MEM_CACHE_SIZE).build();
		// ImageLoader is a singleton, so the init call here configures the same instance that
		// imageLoader then holds.
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
	}

	public static void displayDefaultImage(String imageURL, ImageView imageView) {
		imageURL = imageURL.trim();
		imageLoader.displayImage(imageURL, imageView, defaultOptions);
	}

	public static void displayDefaultImageWithOptions(String uri, ImageView imageView, DisplayImageOptions options) {
		uri = uri.trim();
		imageLoader.displayImage(uri, imageView, options);
	}

	public static void displayRoundedImage(String uri, ImageView photo) {
		uri = uri.trim();
		imageLoader.displayImage(uri, photo, roundedOptions);

	}
}
