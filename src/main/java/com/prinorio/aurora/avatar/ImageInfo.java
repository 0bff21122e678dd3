/*
 * Serializable record of one cached image: a key, the local file path and two timestamps. The path
 * starts empty, so hasImage returns false until a non-empty path is set, and both times stay at -1
 * until their setters assign them.
 */
package com.prinorio.aurora.avatar;

import java.io.Serializable;

public class ImageInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    String key = "";
    String imagePathName = "";
    /**
     * Same long type as the LastModified values that the upload and info commands parse from
     * server JSON.
     */
    long lastModified = -1;
    long lastUpdateTime = -1;
    
    public String getKey()
    {
        return key;
    }
    
    public void setKey(String key)
    {
        this.key = key;
    }
    
    public String getImagePathName()
    {
        return imagePathName;
    }
    
    public void setImagePathName(String imagePathName)
    {
        this.imagePathName = imagePathName;
    }
    
    public long getLastModified()
    {
        return lastModified;
    }
    
    public void setLastModified(long lastModified)
    {
        this.lastModified = lastModified;
    }
    
    public long getLastUpdateTime()
    {
        return lastUpdateTime;
    }
    
    public void setLastUpdateTime(long lastUpdateTime)
    {
        this.lastUpdateTime = lastUpdateTime;
    }
    
    public boolean hasImage()
    {
        return imagePathName != null && !imagePathName.isEmpty();
    }
}
