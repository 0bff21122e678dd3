/*
 * Request parameters for an upload, adding four string fields with accessors to HttpInput: the
 * Aurora ID, the open token, the image file name with its full path, and the image suffix, all
 * stored exactly as the setters receive them.
 */
package com.prinorio.aurora.avatar.command.input;

public class UploadImageHttpInput extends HttpInput{
	public String getAuroraId() {
		return auroraId;
	}
	public void setAuroraId(String auroraId) {
		this.auroraId = auroraId;
	}
	public String getOpenToken() {
		return openToken;
	}
	public void setOpenToken(String openToken) {
		this.openToken = openToken;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getSuffix() {
		return suffix;
	}
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	String auroraId;     // Aurora Id
	String openToken;	//openToken

	String imagePath;    // 包括完整路径的图片文件名称
	String suffix;    // 图片后缀
}
