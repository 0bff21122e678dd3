/*
 * Result of a getinfos request: a map from key to ModifyInfo, where each entry has its own status
 * code and last-modified time, on top of the codes in HttpResult.
 */
package com.prinorio.aurora.avatar.command.result;

import java.util.HashMap;

public class GetInfosHttpResult extends HttpResult {
    /**
     * Null until setHashMap is called, since no default map is created.
     */
    HashMap<String, ModifyInfo> hashMap;

    public HashMap<String, ModifyInfo> getHashMap() {
        return hashMap;
    }
    public void setHashMap(HashMap<String, ModifyInfo> hashMap) {
        this.hashMap = hashMap;
    }
    /**
     * Per-key entry; its ret is separate from the outer HttpResult ret.
     */
    public static class ModifyInfo {
        int ret;
        long LastModified;
        public int getRet() {
            return ret;
        }
        public void setRet(int ret) {
            this.ret = ret;
        }
        public long getLastModified() {
            return LastModified;
        }
        public void setLastModified(long lastModified) {
            LastModified = lastModified;
        }
    }
}
