/*
 * Callback with two methods, onLogout and onBindAccount, each taking a status code.
 */
package com.prinorio.aurora.openapi.listener;

/**
 * 对外抛出的总的接口
 */
public interface AuroraListener {
    public void onLogout(int ret);
    public void onBindAccount(int ret);
}
