/*
 * Callback with one method, onLogout, taking a status code.
 */
package com.prinorio.aurora.openapi;

/**
 * 对外抛出的总的接口
 */
public interface AuroraListener {
    public void onLogout(int ret);
}
