/*
 * Extends the app handler with Facebook and two Google Play billing managers plus optional
 * Lithient and AppsFlyer tracking. Lifecycle callbacks call super first, then forward to the
 * Facebook manager; activity results also reach both billing managers. All tracking is gated by
 * traceable, read from manifest meta-data in initAppInfo, which must run before any lifecycle or
 * tracking call. The Lithient tracker is created in onStart and stopped in onStop, so its track
 * methods rely on onStart having run; AppsFlyer is configured in onCreate just before install
 * tracking.
 */
package com.braroza;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.braroza.contant.KLConstant;
import com.braroza.openapi.AbsBraroZaApi;
import com.lithient.apptracker.LithientAppTrackerTracker;
import com.lithient.apptracker.LithientTracker;

import java.util.Map;

public class KLOverseaAppHandler extends KLAppHandler {

	/**
	 * One instance of each manager per handler; the getters return these same objects.
	 */
	KLFaceBookMgr mFaceBookMgr = new KLFaceBookMgr();
	KLGooglePlayMgr mGooglePlayMgr = new KLGooglePlayMgr();
	KLGooglePlayBuyMgr mGooglePlayBuyMgr = new KLGooglePlayBuyMgr();
	/**
	 * Set from manifest meta-data in initAppInfo. Every tracking method unboxes it, so none may
	 * run before that. A missing key, or no meta-data at all, reads as false.
	 */
	Boolean traceable;

	public KLFaceBookMgr getFaceBookMgr() {
		return mFaceBookMgr;
	}

	public KLGooglePlayMgr getGooglePlayMgr() {
		return mGooglePlayMgr;
	}

	@Override
	public void initAppInfo(Application context, AbsBraroZaApi.BraroZaAppInfo appInfo, KLConstant.SDKType type) {
		super.initAppInfo(context, appInfo, type);
		try {
			ApplicationInfo applicationInfo= context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		    // If the package lookup throws, traceable stays null.
		    traceable= applicationInfo.metaData != null && applicationInfo.metaData.getBoolean("com.braroza.oversea.traceable");
		} catch (PackageManager.NameNotFoundException e) {

		}
	}

	public KLGooglePlayBuyMgr getGooglePlayBuyMgr() {
		return mGooglePlayBuyMgr;
	}

	@Override
	public void onCreate(Activity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		
		// Sets the key and currency before install tracking sends its first event.
		appsFlyerInit();
		
		appsFlyerInstall(context);
		
		mFaceBookMgr.onCreate(context, savedInstanceState);
	}

	@Override
	public void onResume(Activity context) {
		super.onResume(context);
		mFaceBookMgr.onResume(context);
	}

	@Override
	public void onStart(Activity context) {
		super.onStart(context);
		lithientInit(context);
		mFaceBookMgr.onStart(context);
	}

	@Override
	public void onStop(Activity context) {
		super.onStop(context);
		lithientStop();
		mFaceBookMgr.onStop(context);
	}

	@Override
	public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
		super.onActivityResult(context, requestCode, resultCode, data);
		mFaceBookMgr.onActivityResult(context, requestCode, resultCode, data);
		// Every result reaches both billing managers, each deciding from the request code.
		mGooglePlayMgr.onActivityResult(requestCode, resultCode, data);
		mGooglePlayBuyMgr.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Activity context, Bundle outState) {
		super.onSaveInstanceState(context, outState);
		mFaceBookMgr.onSaveInstanceState(context, outState);
	}

	/**
	 * Null until lithientInit runs with traceable true; each onStart replaces it.
	 */
	LithientTracker tracker;
	public void lithientInit(Activity context){
		if(traceable){
			tracker = LithientAppTrackerTracker.getTracker(context.getApplicationContext(), 302);
		}
	}
	
	public void lithientStop(){
		if(traceable){
			// Relies on the tracker created in onStart.
			tracker.stop();
		}
	}
	
	public void lithitentTrackSignUp(){
		if(traceable){
			// sign-up event
			tracker.track(6);
		}
	}
	
	/**
	 * Same event as the no-argument overload, with registration metadata attached.
	 */
	public void lithitentTrackSignUp(Map<String, Object> regMeta){
		if(traceable){
			tracker.track(6, regMeta);
		}
	}
	public void lithientTrackSale(){
		if(traceable){
			// sale event
			tracker.track(4);
		}
	}
	/**
	 * Same sale event as the no-argument overload, with sale metadata attached.
	 */
	public void lithientTrackSale(Map<String, Object> saleMeta){
		if(traceable){
			tracker.track(4, saleMeta);
		}
	}
	public void lithientTrackOpen(){
		if(traceable){
			System.out.println("in open");
			tracker.trackOpen();
		}
		
	}
	
	public void appsFlyerInit(){
		
		if(traceable){
		
			AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_KEY");
			// Default currency; the three-argument appsFlyerPurchase overwrites it for all later
			// events.
			AppsFlyerLib.setCurrencyCode("USD");
		
		}
	}
	
	public void appsFlyerInstall(Activity context){
		
		if(traceable){

			AppsFlyerLib.sendTracking(context.getApplicationContext());	
		
		}

	}
	
	public void appsFlyerRegist(Activity context){
		
		if(traceable){
	
			// Sent with an empty event value.
			AppsFlyerLib.sendTrackingWithEvent(context.getApplicationContext(), "registration", "");
			
		}
		
		
	}
	
	public void appsFlyerPurchase(Activity context){
		
		if(traceable){
			
			// Sends no amount; the three-argument overload carries one.
			AppsFlyerLib.sendTrackingWithEvent(context.getApplicationContext(), "purchase", "");
			
		}
			
	}
	
	public void appsFlyerPurchase(Activity context,String currencyCode,String sum){
		
		if(traceable){
				
			// Set globally before sending, so it also applies to later purchase events; sum
			// becomes the event value.
			AppsFlyerLib.setCurrencyCode(currencyCode);
			
			AppsFlyerLib.sendTrackingWithEvent(context.getApplicationContext(), "purchase", sum);
			
		}
			
	}
	public void appsFlyerCustomEvent(Activity context,String key,String value){
		
		if(traceable){
			
			// Key and value are passed unchanged as event name and value.
			AppsFlyerLib.sendTrackingWithEvent(context.getApplicationContext(), key, value);
			
		}
		
		
	}
}
