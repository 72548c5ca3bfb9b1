/*
 * Hosts the Unity player and ties third-party SDKs to its lifecycle. Creation records the activity
 * in a static slot and initialises the ad and analytics managers. Every resume configures Tenjin
 * with a manifest API key, connects, and requests attribution, whose fields are copied into
 * analytics user properties. Window attachment checks for a display cutout on API 23 and later.
 * Custom Tenjin events and the AppLovin consent flow are public methods for callers.
 */
package com.zalnorix.unitylibs;

import android.os.Build;
import android.os.Bundle;

import com.applovin.sdk.AppLovinCmpError;
import com.applovin.sdk.AppLovinCmpService;
import com.applovin.sdk.AppLovinSdk;
import com.zalnorix.unitylibs.ads.AdsManager;
import com.zalnorix.unitylibs.analytics.ThinkingAnalyticsManager;
import com.zalnorix.unitylibs.tools.DeviceUtil;
import com.zalnorix.unitylibs.tools.NotchUtil;
import com.tenjin.android.AttributionInfoCallback;
import com.tenjin.android.TenjinSDK;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZalnoRixActivity extends UnityPlayerActivity {

	String TAG="ZalnoRix";
	private static ZalnoRixActivity _instance;
	public TenjinSDK tenjinSDK;
	public static ZalnoRixActivity instance()
	{
		return _instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the managers run; instance() returns null until the first onCreate, then the
		// most recently created activity.
		_instance=this;
		AdsManager.Init(this);
		ThinkingAnalyticsManager.Init(this);
    }
	@Override
	protected void onPause() {
		super.onPause();
		DeviceUtil.DebugLog(TAG,"onPause: ZalnoRixActivity");
	}
	@Override
	protected void onResume() {
		super.onResume();
		DeviceUtil.DebugLog(TAG,"onResume: ZalnoRixActivity");

		// Runs on every resume, not only the first, so Tenjin is fetched, connected and queried
		// for attribution each time the activity returns to the foreground.
		startTenjinSDK();
	}


	private void startTenjinSDK(){
		// The key comes from the manifest meta-data entry named Tenjin_ApiKey.
		tenjinSDK=TenjinSDK.getInstance(this, DeviceUtil.readMetaStringFromManifest("Tenjin_ApiKey"));
		tenjinSDK.setAppStore(TenjinSDK.AppStoreType.googleplay);
		tenjinSDK.connect();

		AttributionInfoCallback thetenjinSDKCallback=new AttributionInfoCallback(){
			@Override
			public void onSuccess(Map<String, String> params) {
				JSONObject attributesJson = new JSONObject();
				JSONObject firstAttributesJson=new JSONObject();
				try{
					// Each key is copied only when present: {ad_network: x, campaign_id: 7} yields
					// {AD_NETWORK: x, CAMPAIGN_ID: 7} here and {First_AD_NETWORK: x} in the second
					// object, while an empty map sends two empty objects.
					if (params.containsKey("advertising_id"))
					{
						DeviceUtil.DebugLog("Tenjin归因","ATTR_PARAM_ADVERTISING_ID:"+params.get("advertising_id"));
						attributesJson.put("ADVERTISING_ID",params.get("advertising_id"));
					}
					if (params.containsKey("ad_network"))
					{
						DeviceUtil.DebugLog("Tenjin归因","ATTR_PARAM_AD_NETWORK:"+params.get("ad_network"));
						attributesJson.put("AD_NETWORK",params.get("ad_network"));
						firstAttributesJson.put("First_AD_NETWORK",params.get("ad_network"));
					}
					if (params.containsKey("campaign_id"))
					{
						DeviceUtil.DebugLog("Tenjin归因","ATTR_PARAM_CAMPAIGN_ID:"+params.get("campaign_id"));
						attributesJson.put("CAMPAIGN_ID",params.get("campaign_id"));
					}
					if (params.containsKey("campaign_name"))
					{
						DeviceUtil.DebugLog("Tenjin归因","ATTR_PARAM_CAMPAIGN_NAME:"+params.get("campaign_name"));
						attributesJson.put("CAMPAIGN_NAME",params.get("campaign_name"));
					}
					if (params.containsKey("site_id"))
					{
						DeviceUtil.DebugLog("Tenjin归因","ATTR_PARAM_SITE_ID:"+params.get("site_id"));
						attributesJson.put("SITE_ID",params.get("site_id"));
					}
					if (params.containsKey("creative_name"))
					{
						DeviceUtil.DebugLog("Tenjin归因","ATTR_PARAM_CREATIVE_NAME:"+params.get("creative_name"));
						attributesJson.put("CREATIVE_NAME",params.get("creative_name"));
					}
					ThinkingAnalyticsManager.SetUserProperties(attributesJson);
					// The second object goes through SetUserPropertiesOnce rather than
					// SetUserProperties.
					ThinkingAnalyticsManager.SetUserPropertiesOnce(firstAttributesJson);
				}catch (JSONException e){

					// If a put throws, the remaining keys and both property calls are skipped.
					e.printStackTrace();

				}
			}
		};

		tenjinSDK.getAttributionInfo(thetenjinSDKCallback);
	}

	/**
	 * Needs onResume to have run, because tenjinSDK is assigned only in startTenjinSDK.
	 */
	public void OnTenjinCustomEvent(String customName)
	{
		tenjinSDK.eventWithName(customName);
		DeviceUtil.DebugLog("tenjin","customevent:"+customName);

	}

	@Override
	protected void onStart() {
		super.onStart();
        DeviceUtil.DebugLog(TAG,"onStart: ZalnoRixActivity");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DeviceUtil.DebugLog(TAG,"onDestroy: ZalnoRixActivity");
	}
	@Override
	protected void onStop() {
		super.onStop();
		DeviceUtil.DebugLog(TAG,"onStop: ZalnoRixActivity");
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		//检测刘海屏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Root window insets need API 23 and an attached decor view, hence this hook and the
			// version test; the result goes to the static DeviceUtil field and to
			// NotchUtil.saveScreen.
			DeviceUtil.isNotchScreen =  NotchUtil.IsNotchScreen(this,getWindow().getDecorView().getRootWindowInsets());
			NotchUtil.saveScreen(this,DeviceUtil.isNotchScreen);
			DeviceUtil.DebugLog(TAG,"onAttachedToWindow: "+DeviceUtil.isNotchScreen);
		}
	}
	public void showAppLovinConsentFlow() {
		AppLovinSdk.getInstance(this)
				.getCmpService()
				.showCmpForExistingUser( this, new AppLovinCmpService.OnCompletedListener() {
                    @Override
                    public void onCompleted(AppLovinCmpError error) {
                    }
                });
	}
}
