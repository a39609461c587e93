/*
 * Application entry point. It stores the application context in a static field, initializes
 * Frontia, prepares the location client and configures the image loader when the process starts.
 * When the location listener gets a non-null fix, it unregisters itself and stops the client. It
 * then asks the server to turn the coordinates into an address, which is kept in mAddress and
 * saved to preferences. getContext returns null until onCreate has run.
 */
package com.telberex.ishare.model;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.Logger;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;
import com.youku.player.YoukuPlayerBaseApplication;

import java.util.HashMap;

import org.apache.http.Header;

public class MyApplication extends YoukuPlayerBaseApplication {
	private static final int LOCATION_SCAN_SPAN = 2000;
	private static Context mContext;
	/**
	 * Set only by getVersion, so it stays null until getVersion succeeds. The location callback
	 * reads it.
	 */
	private static String packageName; // 包名

	/**
	 * Starts empty and is replaced as a whole by each non-empty reverse-lookup response. It is
	 * static so any class can read the last known address.
	 */
	public static HashMap<String, String> mAddress = new HashMap<String, String>();
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// 保存上下文
		mContext = getApplicationContext();
		
		// Runs after mContext is stored. The location client and the image loader configuration
		// both read that static field, so assigning it later would hand them null.
		FrontiaApplication.initFrontiaApplication(mContext);
		//地理位置配置初始化
		initLocation();
		//图片加载器初始化
		initConfig();
	}

	/**
	 * Returns null, as do the next two overrides, so the player base class gets no caching
	 * activities and no download path.
	 */
	@Override
	public Class<? extends Activity> getCachingActivityClass() {
		return null;
	}

	@Override
	public Class<? extends Activity> getCachedActivityClass() {
		return null;
	}

	@Override
	public String configDownloadPath() {
		return null;
	}

	public static Context getContext() {
		return mContext;
	}
	
	/**
     * Sets up the Baidu location client and registers the location listener.
     */
	public void initLocation() {
		mLocationClient = new LocationClient(mContext); 
		myListener = new OnLocationListener();  
		mLocationClient.registerLocationListener( myListener );
		// High-accuracy mode with a repeat interval. The listener stops the client after the first
		// non-null fix, so the interval matters only until then.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setScanSpan(LOCATION_SCAN_SPAN);//设置发起定位请求的间隔时间为2000ms 
		mLocationClient.setLocOption(option);
	}

	public void initConfig() {
		// Image Loader
		ImageOptionsHelper.initImageLoaderConfiguration(ImageOptionsHelper.mDefaultOptions);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		IShareClient.shutdownHttpClient();
	}
	/**
	 * Looks up the package named by the package_name string resource and returns its versionName.
	 * As a side effect it records that package's name in packageName. If the package is not found,
	 * it returns null and leaves packageName as it was. mContext must already be set.
	 */
	public static String getVersion() {  
        String version=null;  
        PackageManager manager = mContext.getPackageManager();  
        PackageInfo info;  
        try {
            info = manager.getPackageInfo(mContext.getString(R.string.package_name), 0);
            version = info.versionName;  
            packageName=info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();  
        }  
        return version;  
    } 
	
	/**
	 * 监听百度地图
	 */
	class OnLocationListener implements BDLocationListener{
		@Override
		public void onReceiveLocation(BDLocation location) {
			 if (location == null)
		            return ;
			 
			 // Stops after the first non-null location, so only one reverse lookup is sent each
			 // time the client is started.
			 mLocationClient.unRegisterLocationListener(myListener);
			 mLocationClient.stop();
		        Log.i("www","经度："+location.getLongitude());
		        Log.i("www","纬度："+location.getLatitude());
		        
		        // The path is built from this endpoint with longitude first and latitude second.
		        String url = StringUtil.getUrlPath("json_location/baidu_map_api", String.valueOf(location.getLongitude()), String
		        		.valueOf(location.getLatitude()));
		        IShareClient.get(
		        		url,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								// Decodes the body with the platform default charset. A null or
								// empty map leaves the previous mAddress in place.
								HashMap<String, String> hashMap = SaxJson.getMap4JsonObject(new String(responseBody));
								if(hashMap==null||(hashMap!=null&&hashMap.isEmpty())){//没有获取地理信息成功
									return;
								}
								// mAddress is replaced before the field check below, so a response
								// lacking province, city or district still becomes the current
								// address but is not saved.
								mAddress = hashMap;
								Logger.i(mAddress.toString());
								Log.i("www", "地理位置："+mAddress.toString());
								Log.i("www", "当前城市-----------"+mAddress.get("city"));
								//保存位置信息
								if(!"".equals(mAddress)&&mAddress!=null&&
										(!"".equals(mAddress.get("province"))&&mAddress.get("province")!=null)&&
										(!"".equals(mAddress.get("city"))&&mAddress.get("city")!=null)&&
										(!"".equals(mAddress.get("district"))&&mAddress.get("district")!=null)){
									if(!mAddress.get("city").equals("") &&
											!PreferencesUtil.getString(mContext, "city", "").equals(mAddress.get("city"))
											&& packageName != null&& packageName.equals("com.telberex.ishare")){
									}
									// Reached only when province, city and district are all
									// non-null and non-empty, so the three saved keys always come
									// from the same response.
									PreferencesUtil.saveString(mContext, "province", mAddress.get("province"));
									PreferencesUtil.saveString(mContext, "city", mAddress.get("city"));
									PreferencesUtil.saveString(mContext, "district", mAddress.get("district"));
								}
							}
							// Failures are ignored, leaving mAddress and the saved preferences
							// unchanged. The client was already stopped, so nothing retries here.
							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
							}
						});
			}
	}
	
	

}
