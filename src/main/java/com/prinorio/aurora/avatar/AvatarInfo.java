/*
 * Serializable holder that pairs a user id with the local paths of that user's full-size avatar
 * and thumbnail. The paths start as empty strings, so a new instance reports neither image, and
 * hasAvatar and hasThumbnail treat null and empty paths alike as absent.
 */
package com.prinorio.aurora.avatar;

import java.io.Serializable;

public class AvatarInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * These fields are package-private, so classes in this package can set them without going
     * through the setters.
     */
    String auroraId = "";
    String avatarPathName = "";
    String thumbnailPathName = "";
    
    public String getAuroraId()
    {
        return auroraId;
    }
    
    public void setAuroraId(String auroraId)
    {
        this.auroraId = auroraId;
    }
    
    public String getAvatarPathName()
    {
        return avatarPathName;
    }
    
    public void setAvatarPathName(String avatarPathName)
    {
        this.avatarPathName = avatarPathName;
    }
    
    public String getThumbnailPathName()
    {
        return thumbnailPathName;
    }
    
    public void setThumbnailPathName(String thumbnailPathName)
    {
        this.thumbnailPathName = thumbnailPathName;
    }
    
    public boolean hasAvatar()
    {
        return avatarPathName != null && !avatarPathName.isEmpty();
    }
    
    public boolean hasThumbnail()
    {
        return thumbnailPathName != null && !thumbnailPathName.isEmpty();
    }
}
