/*
 * Exchanges a platform login (openId and openToken) for an Aurora session by sending a login
 * request with stored app, platform and device data. On a successful reply it stores the returned
 * Aurora id and the token in AuroraData and reports an AuroraUser to the listener. Otherwise it
 * reports LOGIN_FAILURE with a null user. The loading indicator shown at the start is hidden when
 * the reply arrives, whatever its result.
 */
package com.prinorio.aurora.adapters;

import android.app.Activity;

import com.prinorio.aurora.command.BaseHttpCmd;
import com.prinorio.aurora.command.LoginHttpCmd;
import com.prinorio.aurora.command.input.LoginHttpInput;
import com.prinorio.aurora.command.result.HttpResult;
import com.prinorio.aurora.command.result.LoginHttpResult;
import com.prinorio.aurora.common.AuroraCallbackHelper;
import com.prinorio.aurora.common.AuroraUiHelper;
import com.prinorio.aurora.constant.AuroraErrorCode;
import com.prinorio.aurora.constant.AuroraPlatformDef;
import com.prinorio.aurora.constant.AuroraSrvErrorCode;
import com.prinorio.aurora.data.AuroraData;
import com.prinorio.aurora.openapi.AuroraUser;
import com.prinorio.aurora.openapi.listener.OnLoginListener;
import com.prinorio.aurora.util.log.AuroraLog;

public class DefaultUserHandler {

    public void auroraLogin(Activity activity, final String openId, final String openToken, final OnLoginListener listener) {
        AuroraLog.d("auroraLogin call.");

        AuroraUiHelper.showLoading(activity, "");

        LoginHttpInput input = new LoginHttpInput();
        input.setAuroraAppId(AuroraData.getAuroraAppId());
        input.setOpenId(openId);
        input.setOpenToken(openToken);
        input.setPlatformId(AuroraData.getPlatformId());
        input.setUuid(AuroraData.getUuid());

        // The command writes the server's reply into this object; the callback reads the status
        // and Aurora id from it rather than from ret.
        final LoginHttpResult result = new LoginHttpResult();
        LoginHttpCmd cmd = new LoginHttpCmd(input, result);
        cmd.sendAsync(new BaseHttpCmd.HttpCmdCallback() {

            @Override
            public void onFinished(HttpResult ret) {
                AuroraUiHelper.hideLoading();
                // Success needs all three: a SUCCESS status, a non-empty Aurora id and a non-empty
                // openToken. For example, a SUCCESS reply with an empty Aurora id still counts as
                // a failure and stores nothing.
                if (result.getRet() == AuroraSrvErrorCode.SUCCESS && result.getAuroraId() != null && !result.getAuroraId().isEmpty() && openToken != null && !openToken.isEmpty()) {
                    AuroraData.setAuroraId(result.getAuroraId());
                    AuroraData.setOpenToken(openToken);

                    AuroraUser user = new AuroraUser();
                    user.setAuroraId(result.getAuroraId());
                    user.setOpenToken(openToken);
                    user.setPlatform(AuroraPlatformDef.platformIdToPlatformEnum(AuroraData.getPlatformId()));
                    AuroraCallbackHelper.callbackLogin(listener, AuroraErrorCode.LOGIN_SUCCESS, user);

                } else {
                    AuroraCallbackHelper.callbackLogin(listener, AuroraErrorCode.LOGIN_FAILURE, null);
                }
            }
        });
    }
}
