/*
 * Builds the shared Universal Image Loader display profiles once, in the static initializer, and
 * sets up the global ImageLoader. Each profile is a public static field that callers pick per kind
 * of image. Several profiles add a pre-processor that rounds or frames the decoded bitmap.
 * initImageLoaderConfiguration has to run before any image is displayed, and
 * MyApplication.initConfig calls it at startup. The profiles already exist by then, because first
 * use of the class runs the static block.
 */
package com.telberex.ishare.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.telberex.ishare.common.R;
import com.telberex.ishare.util.BitmapUtil;
import com.telberex.ishare.util.FileUtil;

public class ImageOptionsHelper {
	public static DisplayImageOptions mDefaultOptions = null;
	public static DisplayImageOptions mHeadImageOptions = null;
	public static DisplayImageOptions mLikeHeadImageOptions = null;
	public static DisplayImageOptions mHeadMoreImageOptions = null;
	public static DisplayImageOptions mBigGoodsImageOptions = null;
	public static DisplayImageOptions mSmallGoodsImageOptions = null;
	public static DisplayImageOptions mRoundImageOptions = null;

	static {
		// Runs when the class loads, so mDefaultOptions is already built when MyApplication passes
		// it to initImageLoaderConfiguration.
		initDefaultOptions();
		initHeadImageOptions();
		initLikeHeadImageOptions();
		initHeadMoreImageOptions();
		initBigGoodsImageOptions();
		initSmallGoodsImageOptions();
		initRoundImageOptions();
	}

	// Image Loader
	public static void initImageLoaderConfiguration(DisplayImageOptions options) {
		// The configuration keeps decoded images for the memory cache within 480x800. It uses
		// three loader threads at one step below normal priority and a 5 MB LRU-limited memory
		// cache holding one size per image URI. It also sets a 50 MB disk cache with files named
		// by hash code. The given options become the default for display calls that pass none.
		FileUtil.getBitmapCacheFile();
		// init config
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				MyApplication.getContext())
				.memoryCacheExtraOptions(480, 800).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LRULimitedMemoryCache(5 * 1024 * 1024))
				.memoryCacheSize(5 * 1024 * 1024) // 5M
				.diskCacheSize(50 * 1024 * 1024) // 50M
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(
						new BaseImageDownloader(MyApplication.getContext()))
				.defaultDisplayImageOptions(options).writeDebugLogs().build();

		// The loader is a process-wide singleton, and the library ignores a second init unless the
		// loader is destroyed first.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * RGB_565 uses 2 bytes per pixel instead of 4. IN_SAMPLE_INT downsamples by a whole-number
	 * factor, so large images take less memory.
	 */
	private static void initDefaultOptions() {
		mDefaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	/**
	 * Adds a photo stub shown while loading. resetViewBeforeLoading clears a reused view so it
	 * does not keep showing the previous image.
	 */
	private static void initHeadImageOptions() {
		mHeadImageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc(true).cacheInMemory(true)
				.showStubImage(R.drawable.user_photo_loading)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.resetViewBeforeLoading(true)
				.build();
	}

	/**
	 * Same settings as the head profile, plus the helper's one-argument rounding. The
	 * pre-processor runs before memory caching, so the cached bitmap is already rounded.
	 */
	private static void initLikeHeadImageOptions() {
		mLikeHeadImageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc(true).cacheInMemory(true)
				.showStubImage(R.drawable.user_photo_loading)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.resetViewBeforeLoading(true)
				.preProcessor(new ImageProcessHelper(){

					@Override
					public Bitmap process(Bitmap source) {
						return getRoundedCornerBitmap(source);
					}
				})
				.build();
	}

	private static void initHeadMoreImageOptions() {
		mHeadMoreImageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc(true).cacheInMemory(true)
				.showStubImage(R.drawable.user_photo_loading)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.resetViewBeforeLoading(true)
				.preProcessor(new ImageProcessHelper(){

					@Override
					public Bitmap process(Bitmap source) {
						// The frame drawable is decoded again for every processed image. It is
						// mixed with the source, and the result gets 5 dp corners converted to
						// pixels.
						Bitmap forePic = BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.more_head_frame);
						int round = BitmapUtil.dip2px(MyApplication.getContext(), 5.0f);
						return getRoundedCornerBitmap(BitmapUtil.mixBitmap(forePic, source), round);
					}
				})
				.build();
	}

	/**
	 * Goods stub with 5 dp rounded corners, for goods pictures shown with softened edges.
	 */
	private static void initRoundImageOptions() {
		mRoundImageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc(true).cacheInMemory(true)
				.showStubImage(R.drawable.goods_loading)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.resetViewBeforeLoading(true)
				.preProcessor(new ImageProcessHelper(){

					@Override
					public Bitmap process(Bitmap source) {
						return getRoundedCornerBitmap(source, BitmapUtil.dip2px(MyApplication.getContext(), 5.0f));
					}
				})
				.build();
	}

	/**
	 * Keeps full ARGB_8888 color and alpha, and sets no scale type, so the library's default
	 * scaling applies. The view is not reset before loading.
	 */
	private static void initBigGoodsImageOptions() {
		mBigGoodsImageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc(true).cacheInMemory(true)
				.showStubImage(R.drawable.goods_loading)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
	}

	/**
	 * Small stub and the memory-saving RGB_565 setting, with no pre-processing.
	 */
	private static void initSmallGoodsImageOptions() {
		mSmallGoodsImageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc(true).cacheInMemory(true)
				.showStubImage(R.drawable.goods_loading_small)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}
}
