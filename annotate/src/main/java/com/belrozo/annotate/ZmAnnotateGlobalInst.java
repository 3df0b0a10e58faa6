package com.belrozo.annotate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide annotation state: the local path of each user's downloaded avatar, by user id. The
 * native engine records a path here when it answers an avatar request.
 */
public class ZmAnnotateGlobalInst {
    private static final ZmAnnotateGlobalInst sInstance = new ZmAnnotateGlobalInst();
    private final Map<String, String> mAvatarPaths = new ConcurrentHashMap<>();

    public static ZmAnnotateGlobalInst getInstance() {
        return sInstance;
    }

    /**
     * Returns null when no avatar has been downloaded for the user.
     */
    public String getAvatarPath(String userId) {
        return mAvatarPaths.get(userId);
    }

    public void setAvatarPath(String userId, String path) {
        mAvatarPaths.put(userId, path);
    }
}
