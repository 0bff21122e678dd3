/*
 * Callback that receives the user's remaining coin count as an int.
 */
package com.braroza.openapi.listener;

/**
 * 获取用户剩余相关回调
 */
public abstract class GetLeftCoinListener {
    public abstract void onGetLeftCoin(int leftCoin);
}
