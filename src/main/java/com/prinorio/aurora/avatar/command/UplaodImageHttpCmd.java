/*
 * Uploads one local image as a multipart POST to URL_UPLOAD, with the user id and token as form
 * fields. It then records the server's ret, LastModified and url on the result.
 * injectionHttpCmdInfo returns null because send is overridden and builds its request itself.
 */
package com.prinorio.aurora.avatar.command;

import com.prinorio.aurora.avatar.command.input.UploadImageHttpInput;
import com.prinorio.aurora.avatar.command.result.UploadImageResult;
import com.prinorio.aurora.avatar.constant.AvtUrlDef;
import com.prinorio.aurora.avatar.util.log.AvtLog;
import com.prinorio.aurora.avatar.util.net.HttpHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UplaodImageHttpCmd extends BaseHttpCmd
{
    
    public UplaodImageHttpCmd(UploadImageHttpInput input, UploadImageResult result)
    {
        super(input, result);
    }
    
    @Override
    protected HttpCmdInfo injectionHttpCmdInfo()
    {
        return null;
    }
    
    @Override
    public void send()
    {
        UploadImageHttpInput input = (UploadImageHttpInput) mInput;
        
        String[] imagePaths = new String[] { input.getImagePath() };
        Map<String, String> params = new HashMap<String, String>();
        params.put("auroraId", input.getAuroraId());
        params.put("openToken", input.getOpenToken());
        // suffix is sent only when it is non-null and non-empty; otherwise the field is left out
        // entirely.
        if (input.getSuffix() != null && !input.getSuffix().isEmpty())
        {
            params.put("suffix", input.getSuffix());
        }
        
        AvtLog.d("Http POST, UplaodImage, url=" + AvtUrlDef.URL_UPLOAD + ", imagePaths=" + Arrays.toString(imagePaths));
        String res = HttpHelper.doMultipartPostImages(AvtUrlDef.URL_UPLOAD, params, imagePaths);
        AvtLog.d("Http response, UplaodImage, response=" + res);
        
        // A null response leaves the result untouched, with no status or ret set here; any
        // non-null body is recorded as status 200.
        if (res != null)
        {
            UploadImageResult result = (UploadImageResult) mResult;
            result.setHttpStatus(200);
            
            try
            {
                // 注意：这里首先将res的结果装换为JSONObject类型
                final JSONObject jsonObject = new JSONObject(res);
                
                // Missing fields fall back to 0 for ret and LastModified and to an empty string
                // for url; a body that is not valid JSON keeps status 200 but sets none of these.
                result.setRet(jsonObject.optInt("ret"));
                result.setLastModified(jsonObject.optLong("LastModified"));
                result.setUrl(jsonObject.optString("url"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
