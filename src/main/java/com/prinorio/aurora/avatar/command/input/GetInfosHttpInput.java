/*
 * Holds the Keys string for a getinfos request, adding one field and its accessors to HttpInput.
 */
package com.prinorio.aurora.avatar.command.input;

public class GetInfosHttpInput extends HttpInput {
    /** 头像图片Key */
    String Keys;

    public String getKeys() {
        return Keys;
    }

    public void setKeys(String keys) {
        Keys = keys;
    }


}
