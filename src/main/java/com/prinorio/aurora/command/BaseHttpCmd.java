/*
 * Wraps the avatar SDK's HTTP command so Aurora commands run on the shared Aurora pool and report
 * through an Aurora HttpResult. The constructor gives the parent a result object of the parent's
 * own type and keeps the caller's result beside it. When send() returns, sendAsync copies the
 * status and ret across, while parseResult fills the caller's result from the reply JSON.
 */
package com.prinorio.aurora.command;

import com.prinorio.aurora.command.input.HttpInput;
import com.prinorio.aurora.command.result.HttpResult;
import com.prinorio.aurora.util.net.AuroraHttpThreadPool;

import org.json.JSONObject;

/**
 * Http命令基类 <br/>
 * The request is the avatar SDK's (same method/url info, input fields as parameters, ret from the
 * JSON reply); here it runs on the Aurora thread pool and fills an Aurora HttpResult, whose own
 * fields come from parseGeneralResult.
 */
public abstract class BaseHttpCmd extends com.prinorio.aurora.avatar.command.BaseHttpCmd {

    /** 命令结果 */
    protected HttpResult mHttpResult;

    public BaseHttpCmd(HttpInput input, HttpResult result) {
        // The parent writes into its own result type, so the Aurora result cannot be handed up
        // directly.
        super(input, new com.prinorio.aurora.avatar.command.result.HttpResult());
        mHttpResult = result;
        // -1 stays when no response arrives, as in the Aurora result.
        mResult.setHttpStatus(result.getHttpStatus());
    }

    /**
     * Sends on a pool thread and calls back there. ret is the reply's "ret", or -1 when no JSON
     * reply arrived.
     */
    public void sendAsync(final HttpCmdCallback callback) {
        AuroraHttpThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // The status and ret copies below run only after send() has returned on this pool
                // thread.
                send();
                mHttpResult.setHttpStatus(mResult.getHttpStatus());
                // ret as the avatar command read it: -1 without a usable JSON reply, 0 for a reply
                // without ret.
                mHttpResult.setRet(mResult.getRet());
                // A null callback is allowed; the outcome then stays only in mHttpResult.
                if (callback != null) {
                    callback.onFinished(mHttpResult);
                }
            }
        });
    }

    @Override
    protected void parseResult(JSONObject resultObject) {
        // Reply fields go to the caller's Aurora result, not to mResult.
        mHttpResult.parseGeneralResult(resultObject);
    }

    /**
     * 命令完成回调
     */
    public interface HttpCmdCallback {
        void onFinished(HttpResult ret);
    }
}
