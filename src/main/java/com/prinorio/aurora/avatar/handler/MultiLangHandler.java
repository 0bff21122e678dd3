/*
 * Supplies UI strings by integer ID in simplified Chinese, traditional Chinese or English. init
 * picks one language from AvtData's setting or the device locale and builds a new map from ID to
 * string. getString then looks IDs up, and throws AssertionError for an unknown ID or when called
 * before init.
 */
package com.prinorio.aurora.avatar.handler;

import android.annotation.SuppressLint;

import com.prinorio.aurora.avatar.constant.AvtConstant;
import com.prinorio.aurora.avatar.data.AvtData;

import java.util.HashMap;
import java.util.Locale;

public class MultiLangHandler {
    HashMap<Integer, String> mMapLang;

    /**
     * Counter used only to assign the IDs below; static initializers run in text order, so the IDs
     * are 0, 1, 2 and 3.
     */
    private static int ID_INCREMENT = 0;

    public static final int ID_STRING_SETTING_AVATAR = ID_INCREMENT ++;
    public static final int ID_STRING_ALBUM = ID_INCREMENT ++;
    public static final int ID_STRING_CAMERA = ID_INCREMENT ++;
    public static final int ID_STRING_CANCEL = ID_INCREMENT ++;

    /**
     * Rebuilds the map on each call, so calling it again after AvtData.setLang switches the
     * strings.
     */
    public void init() {
        String fixedLang = getFixedLanguage();

        // fixedLang is always en, zh_TW or zh_CN, so the last branch is the en case.
        if(fixedLang.equals(AvtConstant.LANG_ZH_CN)){
            initLangZH_CN();
        }else if(fixedLang.equals(AvtConstant.LANG_ZH_TW)){
            initLangZH_TW();
        }else {
            initLangEN();
        }
    }

    @SuppressLint("UseSparseArrays")
    private void initLangZH_CN() {
        HashMap<Integer, String> mapStr = new HashMap<Integer, String>();
        mapStr.put(ID_STRING_SETTING_AVATAR, "设置头像");
        mapStr.put(ID_STRING_ALBUM, "相册");
        mapStr.put(ID_STRING_CAMERA, "拍照");
        mapStr.put(ID_STRING_CANCEL, "取消");
        mMapLang = mapStr;
    }

    @SuppressLint("UseSparseArrays")
    private void initLangZH_TW() {
        HashMap<Integer, String> mapStr = new HashMap<Integer, String>();
        mapStr.put(ID_STRING_SETTING_AVATAR, "設置頭像");
        mapStr.put(ID_STRING_ALBUM, "相冊");
        mapStr.put(ID_STRING_CAMERA, "拍照");
        mapStr.put(ID_STRING_CANCEL, "取消");
        mMapLang = mapStr;
    }

    @SuppressLint("UseSparseArrays")
    private void initLangEN() {
        HashMap<Integer, String> mapStr = new HashMap<Integer, String>();
        mapStr.put(ID_STRING_SETTING_AVATAR, "Setting Avatar");
        mapStr.put(ID_STRING_CAMERA, "Camera");
        mapStr.put(ID_STRING_ALBUM, "Album");
        mapStr.put(ID_STRING_CANCEL, "Cancel");
        mMapLang = mapStr;
    }

    /**
     * AUTO uses the device locale without its script part, so "zh_CN_#Hans" is taken as "zh_CN".
     * Each supported entry is tried in order en, zh_TW, zh_CN, first as an exact match and then
     * against the part before "_". E.g. "zh_TW" gives zh_TW, "en_US" gives en, and "zh_HK" matches
     * neither and gives en.
     */
    private String getFixedLanguage(){
        String lang = AvtData.getLang();
        // A null language set through AvtData.setLang throws NullPointerException here.
        if(lang.equals(AvtConstant.LANG_AUTO)){
            lang = Locale.getDefault().toString().split("_#")[0];
        }
        // With no underscore, langParts[0] is the whole string, so "en" matches exactly on the
        // first pass.
        String []langParts = lang.split("_");
        String []supportList = {AvtConstant.LANG_EN, AvtConstant.LANG_ZH_TW, AvtConstant.LANG_ZH_CN};
        for(int i = 0; i < supportList.length; i++){
            // For each entry, the exact match is checked before the prefix; "zh" alone matches
            // neither Chinese entry and falls through to en.
            if(supportList[i].equals(lang)){
                return lang;
            }else if(supportList[i].equals(langParts[0])){
                return langParts[0];
            }
        }
        return AvtConstant.LANG_EN;
    }

    /**
     * IDs are the ID_STRING constants; the string comes from the language chosen at the last init.
     */
    public String getString(int idStr) {
        if (mMapLang != null) {
            String str = mMapLang.get(idStr);
            if (str != null) {
                return str;
            }
        }
        throw new AssertionError("The ID string not found.");
    }
}
