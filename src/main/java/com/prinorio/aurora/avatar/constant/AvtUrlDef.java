/*
 * Builds request URLs. The download URL is a fixed template with a ${key} placeholder. Upload and
 * getinfos put the server address chosen from AvtData's env in front of their paths. Those two are
 * fixed when the class initializes, so AvtData.setEnv must run before the class is first used.
 */
package com.prinorio.aurora.avatar.constant;

import com.prinorio.aurora.avatar.data.AvtData;

public class AvtUrlDef {
	
   /** Aurora ID 下载头像的URL */
   public static final String URL_DOWNLOAD_IMAGE = "http://image.avatar-storage.example/${key}.jpg";
	
   /** 上传头像图片 */
   public static final String URL_UPLOAD = getServerAddress() + "/upload.php";
   
   /** 获取头像图片文件是否有修改 */
   public static final String URL_GETINFOS = getServerAddress() + "/getinfos.php";

    /**
     * Null gives sandbox; any value other than dev, sandbox and cn gives the hk address.
     */
    private static String getServerAddress(){
        String env = AvtData.getEnv();
        if (env == null){
            env = AvtConstant.ENV_SANDBOX;
        }

        return env.equals(AvtConstant.ENV_DEV) ? AvtConstant.SERVER_ADDRESS_DEV :
                env.equals(AvtConstant.ENV_SANDBOX) ? AvtConstant.SERVER_ADDRESS_SANDBOX :
                        env.equals(AvtConstant.ENV_CN) ? AvtConstant.SERVER_ADDRESS_CN :
                                AvtConstant.SERVER_ADDRESS_HK;

    }
}
