/*
 * Asks the server for modification info on a list of keys with a POST to URL_GETINFOS and turns
 * the response into a map from key to ModifyInfo. A key gets an entry only if the input listed it
 * and the response contains it. Each entry is built from that key's nested ret and LastModified
 * fields.
 */
package com.prinorio.aurora.avatar.command;

import com.prinorio.aurora.avatar.command.input.GetInfosHttpInput;
import com.prinorio.aurora.avatar.command.result.GetInfosHttpResult;
import com.prinorio.aurora.avatar.constant.AvtUrlDef;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInfosHttpCmd extends BaseHttpCmd
{
    public GetInfosHttpCmd(GetInfosHttpInput input, GetInfosHttpResult result)
    {
        super(input, result);
    }
    
    @Override
    protected HttpCmdInfo injectionHttpCmdInfo()
    {
        HttpCmdInfo httpCmdInfo = new HttpCmdInfo();
        
        httpCmdInfo.setHttpMethod(HttpCmdInfo.HttpMethod.POST);
        httpCmdInfo.setUrl(AvtUrlDef.URL_GETINFOS);
        
        return httpCmdInfo;
    }
    
    @Override
    protected void parseResult(JSONObject resultObject)
    {
        GetInfosHttpResult result = (GetInfosHttpResult) mResult;
        
        // The map is built only when the ret already on the result is 0; otherwise no map is set.
        if (result.getRet() == 0)
        {
            GetInfosHttpInput input = (GetInfosHttpInput) mInput;
            HashMap<String, GetInfosHttpResult.ModifyInfo> hashMap = new HashMap<String, GetInfosHttpResult.ModifyInfo>();
            // The map is attached before it is filled, so a JSONException part-way through still
            // leaves the entries parsed so far.
            result.setHashMap(hashMap);
            
            try
            {
                // The input keys arrive as a JSON array string such as ["a","b"]; with the
                // response {"a":{"ret":0,"LastModified":123}} only a is mapped.
                JSONArray keys = new JSONArray(input.getKeys());
                
                for (int i = 0; i < keys.length(); i++)
                {
                    String key = keys.getString(i);
                    if (resultObject.has(key))
                    {
                        JSONObject modifyInfoObject = resultObject.optJSONObject(key);
                        GetInfosHttpResult.ModifyInfo modifyInfo = new GetInfosHttpResult.ModifyInfo();
                        // optInt and optLong return 0 when a field is missing.
                        modifyInfo.setRet(modifyInfoObject.optInt("ret"));
                        modifyInfo.setLastModified(modifyInfoObject.optLong("LastModified"));
                        hashMap.put(key, modifyInfo);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
