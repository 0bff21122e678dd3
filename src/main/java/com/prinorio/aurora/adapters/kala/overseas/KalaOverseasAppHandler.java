/*
 * Sets up BraroZaApi at app start from AuroraData values and manifest meta-data, and later applies
 * a zone code taken from a JSON ext-data string.
 */
package com.prinorio.aurora.adapters.kala.overseas;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.braroza.openapi.AbsBraroZaApi;
import com.braroza.openapi.BraroZaApi;
import com.braroza.openapi.BraroZaConfig;
import com.prinorio.aurora.constant.AuroraPlatformDef;
import com.prinorio.aurora.data.AuroraData;
import com.prinorio.aurora.util.AuroraUtil;

import org.json.JSONObject;

public class KalaOverseasAppHandler {

	protected static final String META_NAME_KALA_COUNTRY = "com.prinorio.aurora.kala.COUNTRY";
	protected static final String META_NAME_KALA_LANG = "com.prinorio.aurora.kala.LANG";
	protected static final String EXT_DATA_ZONE_CODE = "zoneCode";

	public void appInit(Context context) {
		// The platform id is stored first, so later Aurora requests such as login and order
		// creation carry the Kala overseas id.
		AuroraData.setPlatformId(AuroraPlatformDef.PLATFORM_ID_KALA_OVERSEAS);

		AbsBraroZaApi.BraroZaAppInfo appInfo = new AbsBraroZaApi.BraroZaAppInfo();
		appInfo.setAppId(Integer.valueOf(AuroraData.getAppId()));
		appInfo.setClientKey(AuroraData.getAppKey());
		BraroZaApi.getInstance();
		BraroZaApi.init((Application) context.getApplicationContext(), appInfo);
		// The config is read from the instance only after init, and country and language come from
		// the two meta-data entries named above.
		BraroZaConfig braroZaConfig = BraroZaApi.getInstance().getConfig();
		braroZaConfig.setDebug(true);
		braroZaConfig.setCountry(AuroraUtil.getMetaDataValue(context, META_NAME_KALA_COUNTRY));
		braroZaConfig.setEvn(AuroraData.getEnv());
		braroZaConfig.setLanguage(AuroraUtil.getMetaDataValue(context, META_NAME_KALA_LANG));
	}

	/**
	 * extData must be a JSON object string, and a null or malformed string is caught, printed and
	 * ignored. A string without zoneCode leaves the config unchanged, while {"zoneCode":"A"} sets
	 * the zone code to "A".
	 */
	public void setExtData(Activity activity, String extData) {
		try {
			JSONObject extDataJson = new JSONObject(extData);
			if (extDataJson.has(EXT_DATA_ZONE_CODE)) {
				BraroZaApi.getInstance().getConfig().setZoneCode(extDataJson.optString(EXT_DATA_ZONE_CODE));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
