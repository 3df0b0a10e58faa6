/*
 * Wraps a native annotation and whiteboard UI controller, held as a long handle, for Java callers.
 * Most public methods check that the handle is non-zero and then call a private native method with
 * the handle as the first argument. Simple commands pass primitives straight through. Structured
 * requests are built as AnnotationProtos messages and serialized to byte arrays, and structured
 * results come back as byte arrays that are parsed into AnnotationProtos types. With no handle,
 * most methods do nothing and return a neutral value such as null, false, 0 or an empty array. The
 * handle is set by setUIControllerApi and cleared by release, so calls only reach native code
 * between those two.
 */
package com.belrozo.annotate;

import android.graphics.Bitmap;
import android.util.Pair;

import com.belrozo.annotate.protos.AnnotationProtos;

import java.util.List;

import us.google.protobuf.InvalidProtocolBufferException;
import us.zoom.core.helper.ZMLog;
import us.zoom.proguard.ox2;

/**
 * Implements IAnnoModule. release is the override of that contract and drops the native handle,
 * after which the guarded wrappers become no-ops.
 */
public class AnnoUIControllerMgr implements ZmAnnotationInstance.IAnnoModule {
    private static final String TAG = "AnnoUIControllerMgr";
    /**
     * Native controller handle, where 0 means none. It is volatile so that a value written by
     * setUIControllerApi or release on one thread is seen by the unsynchronized wrappers on other
     * threads, each of which reads it at call time.
     */
    private volatile long mUIControllerApi = 0;

    public AnnoUIControllerMgr() {
    }

    @Override
    public synchronized void release() {
        ZMLog.d(TAG, "release: mUIControllerApi " + mUIControllerApi);
        // Only the Java copy of the handle is zeroed here. Nothing in this method frees native
        // memory.
        mUIControllerApi = 0;
    }

    /**
     * Synchronized together with release and wbContentCaptured, so a capture cannot see the handle
     * change between its check and its native call. The value is stored as given, and 0 acts the
     * same as release.
     */
    public synchronized void setUIControllerApi(long UIControllerApi) {
        ZMLog.d(TAG, "setUIControllerApi() called with: UIControllerApi = [" + UIControllerApi + "]");
        mUIControllerApi = UIControllerApi;
    }

    /**
     * The tool type is forwarded unchanged. No range check is done on the Java side.
     */
    public void setAnnoTool(int toolType) {
        ZMLog.i(TAG, "setAnnoTool toolType=%s", toolType);
        if (mUIControllerApi != 0) {
            setAnnoToolImpl(mUIControllerApi, toolType);
        }
    }

    /**
     * Returns null when there is no handle, when native gives null or zero-length bytes, or when
     * the bytes are not a valid CDCTextSelStyles. The parse error is dropped without logging,
     * unlike in the user getters further down.
     */
    public AnnotationProtos.CDCTextSelStyles getObjectAttributeForMenu(int objectMask) {
        if (mUIControllerApi != 0) {
            byte[] data = getObjectAttributeForMenuImpl(mUIControllerApi, objectMask);
            if (data != null && data.length != 0) {
                try {
                    return AnnotationProtos.CDCTextSelStyles.parseFrom(data);
                } catch (InvalidProtocolBufferException e) {
                    // ignore
                }
            }
        }
        return null;
    }

    /**
     * The z-order, grouping, edit, page and zoom commands that follow each log their name and
     * forward only the handle. None of them report a result to the caller.
     */
    public void bringForward() {
        ZMLog.i(TAG, "bringForward");
        if (mUIControllerApi != 0) {
            bringForwardImpl(mUIControllerApi);
        }
    }

    public void sendBackward() {
        ZMLog.i(TAG, "sendBackward");
        if (mUIControllerApi != 0) {
            sendBackwardImpl(mUIControllerApi);
        }
    }

    public void bringToFront() {
        ZMLog.i(TAG, "bringToFront");
        if (mUIControllerApi != 0) {
            bringToFrontImpl(mUIControllerApi);
        }
    }

    public void sendToBack() {
        ZMLog.i(TAG, "sendToBack");
        if (mUIControllerApi != 0) {
            sendToBackImpl(mUIControllerApi);
        }
    }

    public void group() {
        ZMLog.i(TAG, "group");
        if (mUIControllerApi != 0) {
            groupImpl(mUIControllerApi);
        }
    }

    public void unGroup() {
        ZMLog.i(TAG, "unGroup");
        if (mUIControllerApi != 0) {
            unGroupImpl(mUIControllerApi);
        }
    }

    public void delete() {
        ZMLog.i(TAG, "delete");
        if (mUIControllerApi != 0) {
            deleteImpl(mUIControllerApi);
        }
    }

    public void newPage() {
        ZMLog.i(TAG, "newPage");
        if (mUIControllerApi != 0) {
            newPageImpl(mUIControllerApi);
        }
    }

    /**
     * Unlike its neighbours, this call is not logged. pageID reaches native code unchanged.
     */
    public void switchPage(long pageID) {
        if (mUIControllerApi != 0) {
            switchPageImpl(mUIControllerApi, pageID);
        }
    }

    public void zoomIn() {
        ZMLog.i(TAG, "zoomIn");
        if (mUIControllerApi != 0) {
            zoomInImpl(mUIControllerApi);
        }
    }

    public void zoomOut() {
        ZMLog.i(TAG, "zoomOut");
        if (mUIControllerApi != 0) {
            zoomOutImpl(mUIControllerApi);
        }
    }

    public void resetScale() {
        ZMLog.i(TAG, "resetScale");
        if (mUIControllerApi != 0) {
            resetScaleImpl(mUIControllerApi);
        }
    }

    public void undo() {
        ZMLog.i(TAG, "undo");
        if (mUIControllerApi != 0) {
            undoImpl(mUIControllerApi);
        }
    }

    public void redo() {
        ZMLog.i(TAG, "redo");
        if (mUIControllerApi != 0) {
            redoImpl(mUIControllerApi);
        }
    }

    public void duplicate() {
        ZMLog.i(TAG, "duplicate");
        if (mUIControllerApi != 0) {
            duplicateImpl(mUIControllerApi);
        }
    }

    public void copy() {
        ZMLog.i(TAG, "copy");
        if (mUIControllerApi != 0) {
            copyImpl(mUIControllerApi);
        }
    }

    public void paste() {
        ZMLog.i(TAG, "paste");
        if (mUIControllerApi != 0) {
            pasteImpl(mUIControllerApi);
        }
    }

    /**
     * The color int is logged and forwarded as is, with no conversion on the Java side.
     */
    public void setColor(int color) {
        ZMLog.i(TAG, "setColor color=%s", color);
        if (mUIControllerApi != 0) {
            setColorImpl(mUIControllerApi, color);
        }
    }

    /**
     * Unlike setColor, the color value is not written to the log.
     */
    public void setMultiColor(int color) {
        ZMLog.i(TAG, "setMultiColor");
        if (mUIControllerApi != 0) {
            setMultiColorImpl(mUIControllerApi, color);
        }
    }

    public void setPenWidth(int width) {
        ZMLog.i(TAG, "setPenWidth thickness=%s", width);
        if (mUIControllerApi != 0) {
            setPenWidthImpl(mUIControllerApi, width);
        }
    }

    /**
     * There are three ways to get null: no handle, null or empty native bytes, or a parse failure,
     * which is logged as an error. Otherwise the parsed AnnoUserInfo is returned.
     */
    public AnnotationProtos.AnnoUserInfo getCurrentUserInfo() {
        ZMLog.i(TAG, "getCurrentUserInfo mUIControllerApi=%s", mUIControllerApi);
        if (mUIControllerApi == 0) {
            return null;
        }

        byte[] data = getCurrentUserInfoImpl(mUIControllerApi);
        if (data == null || data.length == 0) {
            return null;
        }

        AnnotationProtos.AnnoUserInfo out = null;
        try {
            out = AnnotationProtos.AnnoUserInfo.parseFrom(data);
            if (out == null) {
                ZMLog.i(TAG, "getCurrentUserInfo null");
            }
        } catch (InvalidProtocolBufferException e) {
            ZMLog.e(TAG, "getCurrentUserInfo, parse UserInfoAndPrivilege failed!");
        }
        return out;
    }

    /**
     * Returns the native result unchanged, or 0 without any native call when there is no handle.
     */
    public int setDCSUserRole(int role) {
        ZMLog.i(TAG, "setDCSUserRole role=%s", role);
        if (mUIControllerApi != 0) {
            return setDCSUserRoleImpl(mUIControllerApi, role);
        }
        return 0;
    }

    /**
     * index is forwarded unchanged. On success the id and avatar are written to the log in full.
     * The null cases match getCurrentUserInfo: no handle, empty bytes, or a parse failure.
     */
    public AnnotationProtos.AnnoUserInfo getDCSUser(long index) {
        ZMLog.i(TAG, "getDCSUser mUIControllerApi=%s userIndex=%s", mUIControllerApi, index);
        if (mUIControllerApi == 0) {
            return null;
        }

        byte[] data = getDCSUserImpl(mUIControllerApi, index);
        if (data == null || data.length == 0) {
            return null;
        }

        AnnotationProtos.AnnoUserInfo out = null;
        try {
            out = AnnotationProtos.AnnoUserInfo.parseFrom(data);
            if (out == null) {
                ZMLog.i(TAG, "getDCSUser null");
            } else {
                ZMLog.i(TAG, "getDCSUser getId=%s getAvatar=%s", out.getId(), out.getAvatar());
            }
        } catch (InvalidProtocolBufferException e) {
            ZMLog.e(TAG, "getDCSUser, parse AnnoUserInfo failed!");
        }
        return out;
    }

    /**
     * Same parse-and-log pattern as getDCSUser, but it takes no index and reads through
     * getFollowingUserImpl.
     */
    public AnnotationProtos.AnnoUserInfo getFollowingUser() {
        ZMLog.i(TAG, "getFollowingUser() called");
        if (mUIControllerApi == 0) {
            return null;
        }

        byte[] data = getFollowingUserImpl(mUIControllerApi);
        if (data == null || data.length == 0) {
            return null;
        }

        AnnotationProtos.AnnoUserInfo out = null;
        try {
            out = AnnotationProtos.AnnoUserInfo.parseFrom(data);
            if (out == null) {
                ZMLog.i(TAG, "getFollowingUser null");
            } else {
                ZMLog.i(TAG, "getFollowingUser getId=%s getAvatar=%s", out.getId(), out.getAvatar());
            }
        } catch (InvalidProtocolBufferException e) {
            ZMLog.e(TAG, "getFollowingUser, parse AnnoUserInfo failed!");
        }
        return out;
    }

    /**
     * Parses an AnnoUserInfoList and returns its user list. It returns null for no handle, null or
     * empty bytes, or a parse failure. Non-empty bytes that hold no users give an empty list
     * rather than null.
     */
    public List<AnnotationProtos.AnnoUserInfo> getFollowersList() {
        ZMLog.i(TAG, "getFollowersList mUIControllerApi=%s", mUIControllerApi);
        if (mUIControllerApi == 0) {
            return null;
        }

        byte[] data = getFollowersListImpl(mUIControllerApi);
        if (data == null || data.length == 0) {
            return null;
        }

        try {
            AnnotationProtos.AnnoUserInfoList list = AnnotationProtos.AnnoUserInfoList.parseFrom(data);
            if (list != null) {
                ZMLog.i(TAG, "getFollowersList user count=%d", list.getUserCount());
                return list.getUserList();
            }
        } catch (InvalidProtocolBufferException e) {
            // The error text names a different method, but this branch belongs to
            // getFollowersList.
            ZMLog.e(TAG, "getDCSUserAll, parse AnnoUserInfoList failed!");
        }
        return null;
    }

    /**
     * For this call and the follow and summon calls below, the native status code is only logged,
     * and callers get no result.
     */
    public void stopViewportSharing() {
        ZMLog.d(TAG, "stopViewportSharing() called ");
        if (mUIControllerApi != 0) {
            ZMLog.d(TAG, "stopViewportSharing: ret=%s", stopViewportSharingImpl(mUIControllerApi));
        }
    }

    /**
     * index is passed straight to native code and is not checked against any roster size here.
     */
    public void followUser(long index) {
        ZMLog.d(TAG, "followUser() called userIndex=%s", index);
        if (mUIControllerApi != 0) {
            ZMLog.d(TAG, "followUser: ret=%s", followUserImpl(mUIControllerApi, index));
        }
    }

    public void stopFollowing() {
        ZMLog.d(TAG, "stopFollowing() called ");
        if (mUIControllerApi != 0) {
            ZMLog.d(TAG, "stopFollowing: ret=%s", stopFollowingImpl(mUIControllerApi));
        }
    }

    /**
     * The optional flag is forwarded unchanged. As with the other calls in this group, the
     * returned code is only logged.
     */
    public void summonAllUsers(boolean optional) {
        ZMLog.d(TAG, "summonAllUsers() called bOptional=%s", optional);
        if (mUIControllerApi != 0) {
            ZMLog.d(TAG, "summonAllUsers: ret=%s", summonAllUsersImpl(mUIControllerApi, optional));
        }
    }

    public void summonUser(long index) {
        ZMLog.d(TAG, "summonUser() called userIndex=%s", index);
        if (mUIControllerApi != 0) {
            ZMLog.d(TAG, "summonUser: ret=%s", summonUserImpl(mUIControllerApi, index));
        }
    }

    /**
     * Not logged. The flag is forwarded only while a handle is set.
     */
    public void setOutOfMemory(boolean isOutOfMemory) {
        if (mUIControllerApi != 0) {
            setOutOfMemoryImpl(mUIControllerApi, isOutOfMemory);
        }
    }

    /**
     * Gets all DCS users, optionally requesting avatars for the first 20 of them.
     * @return <number of roasters, user list>
     */
    public Pair<Integer, List<AnnotationProtos.AnnoUserInfo>> getAllDCSUsers(boolean needAvatar) {
        // Returns null for no handle, null or empty bytes, or a parse failure. Otherwise it always
        // returns a pair, whether or not avatars were requested.
        ZMLog.i(TAG, "getAllDCSUsersImpl mUIControllerApi=%s", mUIControllerApi);
        if (mUIControllerApi == 0) {
            return null;
        }

        byte[] data = getAllDCSUsersImpl(mUIControllerApi);
        if (data == null || data.length == 0) {
            return null;
        }

        try {
            AnnotationProtos.AnnoUserInfoList list = AnnotationProtos.AnnoUserInfoList.parseFrom(data);
            if (list != null) {
                ZMLog.i(TAG, "getAllDCSUsers user count=%d", list.getUserCount());
                List<AnnotationProtos.AnnoUserInfo> roster = list.getUserList();
                // Avatar requests are made only when needAvatar is set and the roster has at least
                // one entry.
                if (needAvatar && roster != null && !roster.isEmpty()) {
                    // Only non-null users decrement the budget, and the decrement happens before
                    // the test. Starting at 20, the 20th non-null user brings the count to 0 and
                    // is still served, while the 21st makes it -1 and ends the loop. Users later
                    // skipped by the ox2.j check still use up their slot.
                    int count = 20;// only for 20 user
                    for (AnnotationProtos.AnnoUserInfo user : roster) {
                        if (user == null) {
                            continue;
                        }
                        count--;
                        if (count < 0) {
                            break;
                        }
                        String userId = user.getId();
                        String profileUrl = user.getAvatar();
                        // Id and URL are logged through ox2.p, not raw, unlike the logging in
                        // getDCSUser.
                        ZMLog.i(TAG, "getDCSUserAll userId=%s url=%s", ox2.p(userId), ox2.p(profileUrl));
                        // An avatar is requested only when ox2.j is false for both the id and the
                        // URL. Each request goes through asyncRequestUserAvatar, which checks the
                        // handle again.
                        if (!ox2.j(userId) && !ox2.j(profileUrl)) {
                            asyncRequestUserAvatar(userId, profileUrl);
                        }
                    }
                }
                // The first element is the message's own getNumberOfRoasters field and is not
                // computed from the roster. The second element is the full parsed roster, not just
                // the users whose avatars were requested.
                return new Pair<>(list.getNumberOfRoasters(), roster);
            }
        } catch (InvalidProtocolBufferException e) {
            ZMLog.e(TAG, "getDCSUserAll, parse AnnoUserInfoList failed!");
        }
        return null;
    }

    /**
     * Returns false when there is no handle, so a missing controller reads the same as a native
     * false.
     */
    public boolean getExportSetting() {
        ZMLog.i(TAG, "getExportSetting");
        if (mUIControllerApi == 0) {
            return false;
        }
        return getExportSettingImpl(mUIControllerApi);
    }

    /**
     * Returns false without a handle, the same as getExportSetting.
     */
    public boolean getCloudSavingSetting() {
        ZMLog.i(TAG, "getCloudSavingSetting");
        if (mUIControllerApi == 0) {
            return false;
        }
        return getCloudSavingSettingImpl(mUIControllerApi);
    }

    /**
     * The visibility flag is forwarded only while a handle is set. It is not logged.
     */
    public void setIndicatorVisibility(boolean show) {
        if (mUIControllerApi != 0) {
            setIndicatorVisibilityImpl(mUIControllerApi, show);
        }
    }

    /**
     * Returns false when there is no handle.
     */
    public boolean isIndicatorVisible() {
        if (mUIControllerApi != 0) {
            return isIndicatorVisibleImpl(mUIControllerApi);
        }
        return false;
    }

    /**
     * The filter string is logged whole and passed unchanged. The native return code only reaches
     * the log.
     */
    public void asyncQueryUsers(String filter) {
        ZMLog.d(TAG, "asyncQueryUsers() called with: filter = [" + filter + "]");
        if (mUIControllerApi != 0) {
            ZMLog.d(TAG, "asyncQueryUsers: ret " + asyncQueryUsersImpl(mUIControllerApi, filter));
        }
    }

    /**
     * Native query entry point, declared here next to its only wrapper. It takes the filter string
     * directly rather than a serialized message.
     */
    private native int asyncQueryUsersImpl(long uiControllerApi, String filter);

    /**
     * Same contract as setDCSUserRole. It returns the native result, or 0 with no call when there
     * is no handle.
     */
    public int setDCSUserRoleAll(int role) {
        ZMLog.d(TAG, "setDCSUserRoleAll() called with: role = [" + role + "]");
        if (mUIControllerApi != 0) {
            return setDCSUserRoleAllImpl(mUIControllerApi, role);
        }
        return 0;
    }

    /**
     * flag goes into the message's scope field and role into its role field. Both are serialized
     * together into one byte array, and the native return code is ignored.
     */
    public void asyncRequestShareLink(int flag, int role) {
        ZMLog.i(TAG, "asyncRequestShareLink newRole=%s", role);
        if (mUIControllerApi != 0) {
            AnnotationProtos.RequestShareLinkParams.Builder builder =
                    AnnotationProtos.RequestShareLinkParams.newBuilder();
            builder.setScope(flag);
            builder.setRole(role);
            byte[] params = builder.build().toByteArray();
            asyncRequestShareLinkImpl(mUIControllerApi, params);
        }
    }

    /**
     * Unlike asyncRequestShareLink, flag is passed as a raw int, not wrapped in a message. The
     * result is logged and returned, and false comes back with no handle.
     */
    public boolean getShareScopeOptions(int flag) {
        ZMLog.d(TAG, "getShareScopeOptions() called scope=%s", flag);
        if (mUIControllerApi != 0) {
            boolean scopeOptions = getShareScopeOptionsImpl(mUIControllerApi, flag);
            ZMLog.d(TAG, "getShareScopeOptions: ret=%s", scopeOptions);
            return scopeOptions;
        }
        return false;
    }

    /**
     * userId and url are set on a RequestAvatarParams builder. Generated protobuf setters throw
     * NullPointerException on null strings, so both must be non-null once a handle is set. The
     * native return code is ignored.
     */
    public void asyncRequestUserAvatar(String userId, String url) {
        ZMLog.i(TAG, "asyncRequestUserAvatar userID=%s avatar=%s", userId, url);
        if (mUIControllerApi != 0) {
            AnnotationProtos.RequestAvatarParams.Builder builder =
                    AnnotationProtos.RequestAvatarParams.newBuilder();
            builder.setUserId(userId);
            builder.setAvatar(url);
            byte[] params = builder.build().toByteArray();
            asyncRequestUserAvatarImpl(mUIControllerApi, params);
        }
    }

    /**
     * userInfo must be non-null because it is dereferenced before any check. The method returns
     * early when ox2.j is true for the id or the URL. It then returns early when ox2.j is false
     * for the avatar path that ZmAnnotateGlobalInst already holds for that user. Only past both
     * checks does it call asyncRequestUserAvatar, which also needs a handle.
     */
    public void fetchDCSUserInfo(AnnotationProtos.AnnoUserInfo userInfo) {
        String userId = userInfo.getId();
        String url = userInfo.getAvatar();
        ZMLog.i(TAG, "fetchDCSUserInfo userId=%s url=%s", ox2.p(userId), ox2.p(url));
        if (ox2.j(userId) || ox2.j(url)) {
            return;
        }

        String previousUrl = ZmAnnotateGlobalInst.getInstance().getAvatarPath(userId);
        if (!ox2.j(previousUrl)) {
            return;
        }

        asyncRequestUserAvatar(userId, url);
    }

    /**
     * userList must be non-null even when there is no handle, because its size is logged before
     * the check. Each CloudWBUser is appended in order to RequestShareParams. An empty list still
     * results in a native call.
     */
    public void asyncRequestSharing(List<AnnotationProtos.CloudWBUser> userList) {
        ZMLog.i(TAG, "asyncRequestSharing users.size=%s", userList.size());
        if (mUIControllerApi != 0) {
            AnnotationProtos.RequestShareParams.Builder builder =
                    AnnotationProtos.RequestShareParams.newBuilder();
            for (AnnotationProtos.CloudWBUser item : userList) {
                builder.addUsers(item);
            }
            byte[] params = builder.build().toByteArray();
            asyncRequestSharingImpl(mUIControllerApi, params);
        }
    }

    /**
     * Unlike asyncRequestSharing, the list is only read inside the handle check, so a null list
     * with no handle just returns. The users are appended in list order.
     */
    public void asyncRequestDASUserRemove(List<AnnotationProtos.CloudWBUser> userList) {
        ZMLog.i(TAG, "asyncRequestDASUserRemove");
        if (mUIControllerApi != 0) {
            AnnotationProtos.RequestDASUserRemoveParams.Builder builder =
                    AnnotationProtos.RequestDASUserRemoveParams.newBuilder();
            for (AnnotationProtos.CloudWBUser item : userList) {
                builder.addUsers(item);
            }
            byte[] params = builder.build().toByteArray();
            asyncRequestDASUserRemoveImpl(mUIControllerApi, params);
        }
    }

    /**
     * Takes no parameters. The native return code is only logged.
     */
    public void asyncRequestDASUserList() {
        ZMLog.i(TAG, "asyncRequestDASUserList");
        if (mUIControllerApi != 0) {
            ZMLog.d(TAG, "asyncRequestDASUserList: ret" + asyncRequestDASUserListImpl(mUIControllerApi));
        }
    }

    /**
     * Same build pattern as asyncRequestSharing, including the size log before the handle check
     * that needs a non-null list. Users are added to RequestChangingDASUserRoleParams in order.
     */
    public void asyncRequestChangingDASUserRole(List<AnnotationProtos.CloudWBUser> userList) {
        ZMLog.i(TAG, "asyncRequestChangingDASUserRole users.size=%s", userList.size());
        if (mUIControllerApi != 0) {
            AnnotationProtos.RequestChangingDASUserRoleParams.Builder builder =
                    AnnotationProtos.RequestChangingDASUserRoleParams.newBuilder();
            for (AnnotationProtos.CloudWBUser item : userList) {
                builder.addUsers(item);
            }
            byte[] params = builder.build().toByteArray();
            asyncRequestChangingDASUserRoleImpl(mUIControllerApi, params);
        }
    }

    /**
     * Returns the native status for pageId, or 0 when there is no handle.
     */
    public int getWbPageStatus(long pageId) {
        if (mUIControllerApi != 0) {
            return getWbPageStatusImpl(mUIControllerApi, pageId);
        }
        return 0;
    }

    /**
     * Returns false when there is no handle.
     */
    public boolean isProfileAvatarVisible() {
        ZMLog.i(TAG, "isProfileAvatarVisible");
        if (mUIControllerApi == 0) {
            return false;
        }
        return isProfileAvatarVisibleImpl(mUIControllerApi);
    }

    /**
     * The title string is passed directly, not inside a message. The native return code is written
     * to the log.
     */
    public void asyncRequestDeleteWhiteboard(String docTitle) {
        ZMLog.d(TAG, "asyncRequestDeleteWhiteboard() : docTitle =" + docTitle);
        if (mUIControllerApi != 0) {
            ZMLog.d(TAG, "asyncRequestDeleteWhiteboard: ret " + asyncRequestDeleteWhiteboardImpl(mUIControllerApi, docTitle));
        }
    }
    
    /**
     * The title is logged and forwarded unchanged.
     */
    public void setTitle(String docTitle) {
        ZMLog.i(TAG, "setTitle docTitle=%s", docTitle);
        if (mUIControllerApi != 0) {
            setTitleImpl(mUIControllerApi, docTitle);
        }
    }

    public void setTextEraser() {
        if (mUIControllerApi != 0) {
            setRichTextAttributeImpl(mUIControllerApi, 0, 1);
        }
    }

    /**
     * Each rich-text setter funnels into setRichTextAttributeImpl with a fixed feature code
     * followed by the value. The codes are the native side's and are not interpreted here.
     */
    public void setTextColor(int color) {
        if (mUIControllerApi != 0) {
            setRichTextAttributeImpl(mUIControllerApi, 2, color);
        }
    }

    public void setTextBgColor(int color) {
        if (mUIControllerApi != 0) {
            setRichTextAttributeImpl(mUIControllerApi, 3, color);
        }
    }

    /**
     * The font size is sent unchanged under its feature code.
     */
    public void setTextFontSize(int fontSize) {
        if (mUIControllerApi != 0) {
            setRichTextAttributeImpl(mUIControllerApi, 4, fontSize);
        }
    }

    public void setTextIndent(int indent) {
        if (mUIControllerApi != 0) {
            setRichTextAttributeImpl(mUIControllerApi, 6, indent);
        }
    }

    public void setTextBulledList(int bulledList) {
        if (mUIControllerApi != 0) {
            setRichTextAttributeImpl(mUIControllerApi, 7, bulledList);
        }
    }

    /**
     * Horizontal and vertical alignment use separate feature codes. The alignment value itself is
     * passed through unchanged.
     */
    public void setTextAlignmentHorizontal(int textAlignment) {
        if (mUIControllerApi != 0) {
            setRichTextAttributeImpl(mUIControllerApi, 8, textAlignment);
        }
    }

    public void setTextAlignmentVertical(int textAlignment) {
        if (mUIControllerApi != 0) {
            setRichTextAttributeImpl(mUIControllerApi, 9, textAlignment);
        }
    }

    public void setTextOrientation(int orientation) {
        if (mUIControllerApi != 0) {
            setRichTextAttributeImpl(mUIControllerApi, 10, orientation);
        }
    }

    /**
     * Boolean styles are sent as 1 for true and 0 for false under their feature code. For example,
     * turning italic on sends the pair (200, 1), and turning it off sends (200, 0).
     */
    public void setTextItalic(boolean italic) {
        if (mUIControllerApi != 0) {
            if (italic) {
                setRichTextAttributeImpl(mUIControllerApi, 200, 1);
            } else {
                setRichTextAttributeImpl(mUIControllerApi, 200, 0);
            }
        }
    }

    /**
     * Same 1/0 mapping as italic, under its own code.
     */
    public void setTextBold(boolean bold) {
        if (mUIControllerApi != 0) {
            if (bold) {
                setRichTextAttributeImpl(mUIControllerApi, 208, 1);
            } else {
                setRichTextAttributeImpl(mUIControllerApi, 208, 0);
            }
        }
    }

    public void setTextOutline(boolean outline) {
        if (mUIControllerApi != 0) {
            if (outline) {
                setRichTextAttributeImpl(mUIControllerApi, 201, 1);
            } else {
                setRichTextAttributeImpl(mUIControllerApi, 201, 0);
            }
        }
    }

    public void setTextStrikeout(boolean strikeout) {
        if (mUIControllerApi != 0) {
            if (strikeout) {
                setRichTextAttributeImpl(mUIControllerApi, 202, 1);
            } else {
                setRichTextAttributeImpl(mUIControllerApi, 202, 0);
            }
        }
    }

    public void setTextUnderline(boolean underline) {
        if (mUIControllerApi != 0) {
            if (underline) {
                setRichTextAttributeImpl(mUIControllerApi, 203, 1);
            } else {
                setRichTextAttributeImpl(mUIControllerApi, 203, 0);
            }
        }
    }

    /**
     * Unlike the boolean styles, the superscript value is an int passed through as is, with no 0/1
     * mapping.
     */
    public void setTextSuperScript(int superScript) {
        if (mUIControllerApi != 0) {
            setRichTextAttributeImpl(mUIControllerApi, 204, superScript);
        }
    }

    public void setTextSubScript(int subScript) {
        if (mUIControllerApi != 0) {
            setRichTextAttributeImpl(mUIControllerApi, 205, subScript);
        }
    }

    public void setTextEmboss(int emboss) {
        if (mUIControllerApi != 0) {
            setRichTextAttributeImpl(mUIControllerApi, 206, emboss);
        }
    }

    public void setTextShadow(int shadow) {
        if (mUIControllerApi != 0) {
            setRichTextAttributeImpl(mUIControllerApi, 207, shadow);
        }
    }

    public void setTextLink(String textLink) {
    }

    /**
     * Besides the native call, the value is copied into AnnoDataMgr when AnnoUtil returns one. The
     * copy is skipped when there is no handle, so the two are only ever updated together.
     */
    public void setShapeTransparency(int transparency) {
        if (mUIControllerApi != 0) {
            setShapeTransparencyImpl(mUIControllerApi, transparency);
            AnnoDataMgr annoDataMgr = AnnoUtil.getAnnoDataMgr();
            if (annoDataMgr != null) {
                annoDataMgr.setShapeTransparency(transparency);
            }
        }
    }

    /**
     * The shape, scribble and line setters below each have their own native entry point. Values
     * are forwarded without clamping.
     */
    public void setShapeColor(int color) {
        if (mUIControllerApi != 0) {
            setShapeColorImpl(mUIControllerApi, color);
        }
    }

    public void setScribbleColor(int color) {
        if (mUIControllerApi != 0) {
            setScribbleColorImpl(mUIControllerApi, color);
        }
    }

    public void setScribbleThickness(int thickness) {
        if (mUIControllerApi != 0) {
            setScribbleThicknessImpl(mUIControllerApi, thickness);
        }
    }

    /**
     * Line color, type, dash, arrow heads and thickness are set independently, and their order
     * does not matter on the Java side.
     */
    public void setLineColor(int color) {
        if (mUIControllerApi != 0) {
            setLineColorImpl(mUIControllerApi, color);
        }
    }

    public void setLineType(int type) {
        if (mUIControllerApi != 0) {
            setLineTypeImpl(mUIControllerApi, type);
        }
    }

    public void setLineDash(int lineDash) {
        if (mUIControllerApi != 0) {
            setLineDashImpl(mUIControllerApi, lineDash);
        }
    }

    public void setLineHeadStart(int lineHeadStart) {
        if (mUIControllerApi != 0) {
            setLineHeadStartImpl(mUIControllerApi, lineHeadStart);
        }
    }

    public void setLineHeadEnd(int lineHeadEnd) {
        if (mUIControllerApi != 0) {
            setLineHeadEndImpl(mUIControllerApi, lineHeadEnd);
        }
    }

    public void setLineThickness(int lineThickness) {
        if (mUIControllerApi != 0) {
            setLineThicknessImpl(mUIControllerApi, lineThickness);
        }
    }

    public void setShapeOutlineColor(int shapeOutlineColor) {
        if (mUIControllerApi != 0) {
            setShapeOutlineColorImpl(mUIControllerApi, shapeOutlineColor);
        }
    }

    /**
     * Note text setters use dedicated native calls rather than the rich-text feature codes.
     * Boolean flags are passed as booleans, not as 1/0.
     */
    public void setNoteTextFontSize(int fontSize) {
        if (mUIControllerApi != 0) {
            setNoteTextFontSizeImpl(mUIControllerApi, fontSize);
        }
    }

    public void setNoteTextBold(boolean bold) {
        if (mUIControllerApi != 0) {
            setNoteTextBoldImpl(mUIControllerApi, bold);
        }
    }

    public void setNoteTextItalic(boolean italic) {
        if (mUIControllerApi != 0) {
            setNoteTextItalicImpl(mUIControllerApi, italic);
        }
    }

    public void setNoteTextUnderline(boolean underline) {
        if (mUIControllerApi != 0) {
            setNoteTextUnderlineImpl(mUIControllerApi, underline);
        }
    }

    public void setNoteTextAlignment(int align) {
        if (mUIControllerApi != 0) {
            setNoteTextAlignmentImpl(mUIControllerApi, align);
        }
    }

    /**
     * The background color int is forwarded unchanged.
     */
    public void setNoteBackgroundColor(int bgColor) {
        if (mUIControllerApi != 0) {
            setNoteBackgroundColorImpl(mUIControllerApi, bgColor);
        }
    }

    /**
     * The color is forwarded unchanged for the shape with that id.
     */
    public void setCDCShapeColor(int shapeId, int color) {
        if (mUIControllerApi != 0) {
            setCDCShapeColorImpl(mUIControllerApi, shapeId, color);
        }
    }

    /**
     * makePermanentImpl returns an int, which is dropped here.
     */
    public void makePermanent() {
        ZMLog.d(TAG, "makePermanent: ");
        if (mUIControllerApi != 0) {
            makePermanentImpl(mUIControllerApi);
        }
    }

    /**
     * Logs and returns the native follow status, or 0 when there is no handle.
     */
    public int getFollowStatus() {
        ZMLog.d(TAG, "getFollowStatus() called ");
        if (mUIControllerApi != 0) {
            int ret = getFollowStatusImpl(mUIControllerApi);
            ZMLog.d(TAG, "getFollowStatus: ret=%s", ret);
            return ret;
        }
        return 0;
    }

    /**
     * Returns the native array directly, or null when there is no handle.
     */
    public long[] getRecentlyShapes() {
        if (mUIControllerApi != 0) {
            return getRecentlyShapesImpl(mUIControllerApi);
        }
        return null;
    }

    /**
     * No result is returned here. pageId is passed unchanged to the snapshot request.
     */
    public void getPageSnapshot(long pageId) {
        ZMLog.i(TAG, "getPageSnapshot pageNum=%s", pageId);
        if (mUIControllerApi != 0) {
            getPageSnapshotImpl(mUIControllerApi, pageId);
        }
    }

    /**
     * maxWidth and maxHeight travel inside a WbContentCapturedParams message, while the Bitmap is
     * passed to native as a separate object. Being synchronized, the method runs entirely before
     * or after any setUIControllerApi or release call.
     */
    public synchronized void wbContentCaptured(Bitmap bitmap, int maxWidth, int maxHeight) {
        ZMLog.d(TAG, "wbContentCaptured: mUIControllerApi " + mUIControllerApi);
        if (mUIControllerApi != 0) {
            AnnotationProtos.WbContentCapturedParams.Builder builder =
                    AnnotationProtos.WbContentCapturedParams.newBuilder();
            builder.setWidth(maxWidth).setHeight(maxHeight);
            byte[] params = builder.build().toByteArray();
            wbContentCapturedImpl(mUIControllerApi, params, bitmap);
        }
    }

    /**
     * Returns an empty array rather than null when there is no handle, unlike getPageInfoList.
     */
    @Deprecated
    public long[] getPageList() {
        if (mUIControllerApi == 0) {
            return new long[0];
        }
        return getPageListImpl(mUIControllerApi);
    }

    /**
     * Parses an AnnoWbPageInfoList and returns its page info list. It returns null for no handle,
     * null or empty bytes, or a parse failure.
     */
    public List<AnnotationProtos.AnnoWbPageInfo> getPageInfoList() {
        ZMLog.i(TAG, "getPageInfoList mUIControllerApi=%s", mUIControllerApi);
        if (mUIControllerApi == 0) {
            return null;
        }

        byte[] data = getPageInfoListImpl(mUIControllerApi);
        if (data == null || data.length == 0) {
            return null;
        }

        try {
            AnnotationProtos.AnnoWbPageInfoList list = AnnotationProtos.AnnoWbPageInfoList.parseFrom(data);
            if (list != null) {
                return list.getPageInfoList();
            }
        } catch (InvalidProtocolBufferException e) {
            ZMLog.e(TAG, "getPageInfoList, parse AnnoWbPageInfoList failed!");
        }

        return null;
    }

    /**
     * Reads through getCurrentUserImpl, a different native call from the one getCurrentUserInfo
     * uses, and parses the bytes as UserInfoAndPrivilege instead of AnnoUserInfo.
     */
    public AnnotationProtos.UserInfoAndPrivilege getCDCUser() {
        ZMLog.i(TAG, "getCDCUser mUIControllerApi=%s", mUIControllerApi);
        if (mUIControllerApi == 0) {
            return null;
        }

        byte[] data = getCurrentUserImpl(mUIControllerApi);
        if (data == null || data.length == 0) {
            return null;
        }

        AnnotationProtos.UserInfoAndPrivilege out = null;
        try {
            out = AnnotationProtos.UserInfoAndPrivilege.parseFrom(data);
            if (out == null) {
                ZMLog.i(TAG, "getCDCUser null");
            }
        } catch (InvalidProtocolBufferException e) {
            ZMLog.e(TAG, "getCDCUser, parse UserInfoAndPrivilege failed!");
        }
        return out;
    }

    /**
     * pageId is logged and forwarded. No result comes back.
     */
    public void loadWbPage(long pageId) {
        ZMLog.i(TAG, "loadWbPage pageId=%s", pageId);
        if (mUIControllerApi != 0) {
            loadWbPageImpl(mUIControllerApi, pageId);
        }
    }

    /**
     * Same shape as loadWbPage: the page id is forwarded only while a handle is set.
     */
    public void deletePage(long pageId) {
        ZMLog.i(TAG, "deletePage pageId=%s", pageId);
        if (mUIControllerApi != 0) {
            deletePageImpl(mUIControllerApi, pageId);
        }
    }

    /**
     * format is logged together with the handle and forwarded unchanged.
     */
    public void export(int format) {
        ZMLog.i(TAG, "export saveType=%s mUIControllerApi=%s", format, mUIControllerApi);
        if (mUIControllerApi != 0) {
            exportImpl(mUIControllerApi, format);
        }
    }

    /**
     * Same as export but limited to one page. Both the format and pageId are forwarded unchanged.
     */
    public void exportById(int format, long pageId) {
        ZMLog.i(TAG, "exportById saveType=%s pageId=%s mUIControllerApi=%s", format, pageId, mUIControllerApi);
        if (mUIControllerApi != 0) {
            exportByIdImpl(mUIControllerApi, format, pageId);
        }
    }
    /**
     * Native entry points. The first argument is always the handle from mUIControllerApi. Where a
     * byte[] parameter appears, it is a serialized AnnotationProtos message built by a wrapper
     * above.
     */
    private native int asyncRequestUserAvatarImpl(long uiControllerApi, byte[] params);
    private native int asyncRequestSharingImpl(long uiControllerApi, byte[] params);
    private native int asyncRequestDASUserRemoveImpl(long uiControllerApi, byte[] params);
    private native int asyncRequestDASUserListImpl(long uiControllerApi);
    private native int asyncRequestChangingDASUserRoleImpl(long uiControllerApi, byte[] params);
    private native int asyncRequestDeleteWhiteboardImpl(long uiControllerApi, String docTitle);
    private native void setAnnoToolImpl(long uiControllerApi, int toolType);

    private native void bringForwardImpl(long uiControllerApi);

    private native void sendBackwardImpl(long uiControllerApi);

    private native void bringToFrontImpl(long uiControllerApi);

    private native void sendToBackImpl(long uiControllerApi);

    private native void groupImpl(long uiControllerApi);

    private native void unGroupImpl(long uiControllerApi);

    private native void deleteImpl(long uiControllerApi);

    private native void newPageImpl(long uiControllerApi);

    private native void switchPageImpl(long uiControllerApi, long pageID);

    private native void zoomInImpl(long uiControllerApi);

    private native void zoomOutImpl(long uiControllerApi);

    private native void resetScaleImpl(long uiControllerApi);

    private native void undoImpl(long uiControllerApi);

    private native void redoImpl(long uiControllerApi);

    private native void duplicateImpl(long uiControllerApi);

    private native void copyImpl(long uiControllerApi);

    private native void pasteImpl(long uiControllerApi);

    private native void setColorImpl(long uiControllerApi, int color);

    private native void setMultiColorImpl(long uiControllerApi, int color);

    private native void setPenWidthImpl(long uiControllerApi, int width);

    /**
     * The result bytes are parsed as AnnoUserInfo by getCurrentUserInfo.
     */
    private native byte[] getCurrentUserInfoImpl(long uiControllerApi);

    private native int setDCSUserRoleImpl(long uiControllerApi, int role);

    private native byte[] getDCSUserImpl(long uiControllerApi, long index);

    private native byte[] getFollowersListImpl(long uiControllerApi);

    private native int stopViewportSharingImpl(long uiControllerApi);

    private native int followUserImpl(long uiControllerApi, long index);

    private native int stopFollowingImpl(long uiControllerApi);

    private native int summonAllUsersImpl(long uiControllerApi, boolean optional);

    private native int summonUserImpl(long uiControllerApi, long index);

    private native void setOutOfMemoryImpl(long uiControllerApi, boolean isOutOfMemory);

    private native void setIndicatorVisibilityImpl(long uiControllerApi, boolean show);

    private native int setDCSUserRoleAllImpl(long uiControllerApi, int newUserRole);

    private native int asyncRequestShareLinkImpl(long uiControllerApi, byte[] data);

    private native boolean getShareScopeOptionsImpl(long uiControllerApi, int flag);

    /**
     * Shared by the rich-text setters. feature is the fixed code chosen by each setter, and value
     * is either the setting or a 1/0 flag.
     */
    private native void setRichTextAttributeImpl(long uiControllerApi, int feature, int value);

    private native void setShapeTransparencyImpl(long uiControllerApi, int transparency);

    private native void setShapeColorImpl(long uiControllerApi, int color);

    private native void setScribbleColorImpl(long uiControllerApi, int color);

    private native void setScribbleThicknessImpl(long uiControllerApi, int thickness);

    private native void setLineColorImpl(long uiControllerApi, int color);

    private native void setLineTypeImpl(long uiControllerApi, int lineType);

    private native void setLineDashImpl(long uiControllerApi, int lineDash);

    private native void setLineHeadStartImpl(long uiControllerApi, int lineHeadStart);

    private native void setLineHeadEndImpl(long uiControllerApi, int lineHeadEnd);

    private native void setLineThicknessImpl(long uiControllerApi, int lineThickness);

    private native void setShapeOutlineColorImpl(long uiControllerApi, int shapeOutlineColor);

    /**
     * The result bytes are parsed as CDCTextSelStyles by getObjectAttributeForMenu.
     */
    private native byte[] getObjectAttributeForMenuImpl(long uiControllerApi, int objectMask);

    private native void getAllFontSizeOptionsImpl(long uiControllerApi);

    private native void getAllColorPaletteImpl(long uiControllerApi);

    private native int makePermanentImpl(long uiControllerApi);

    private native void setNoteTextFontSizeImpl(long uiControllerApi, int fontSize);

    private native void setNoteTextBoldImpl(long uiControllerApi, boolean bold);

    private native void setNoteTextUnderlineImpl(long uiControllerApi, boolean underline);

    private native void setNoteTextItalicImpl(long uiControllerApi, boolean italic);

    private native void setNoteTextAlignmentImpl(long uiControllerApi, int align);

    /**
     * The result bytes are parsed as AnnoUserInfoList by getAllDCSUsers.
     */
    private native byte[] getAllDCSUsersImpl(long uiControllerApi);

    private native void setNoteBackgroundColorImpl(long uiControllerApi, int bgColor);

    private native void setCDCShapeColorImpl(long uiControllerApi, int shapeId, int color);

    private native byte[] getFollowingUserImpl(long uiControllerApi);

    private native int getFollowStatusImpl(long uiControllerApi);

    private native long[] getRecentlyShapesImpl(long uiControllerApi);

    private native void getPageSnapshotImpl(long uiControllerApi, long pageNum);

    /**
     * params carries the WbContentCapturedParams bytes with the width and height.
     */
    private native void wbContentCapturedImpl(long uiControllerApi, byte[] params, Bitmap bitmap);

    /**
     * The result bytes are parsed as AnnoWbPageInfoList by getPageInfoList.
     */
    private native byte[] getPageInfoListImpl(long uiControllerApi);

    /**
     * The result bytes are parsed as UserInfoAndPrivilege by getCDCUser.
     */
    private native byte[] getCurrentUserImpl(long uiControllerApi);

    private native void loadWbPageImpl(long uiControllerApi, long pageId);

    private native void deletePageImpl(long uiControllerApi, long pageId);

    private native void exportImpl(long uiControllerApi, int format);

    private native void exportByIdImpl(long uiControllerApi, int format, long pageId);

    private native long[] getPageListImpl(long uiControllerApi);

    private native int getMaxPageCountImpl(long uiControllerApi);

    private native int getWbPageStatusImpl(long uiControllerApi, long pageId);

    private native void setTitleImpl(long uiControllerApi, String title);

    private native void getPageSnapshotByIdImpl(long uiControllerApi, long pageId);

    private native boolean getExportSettingImpl(long uiControllerApi);

    private native boolean getCloudSavingSettingImpl(long uiControllerApi);

    private native boolean isIndicatorVisibleImpl(long uiControllerApi);

    private native boolean isProfileAvatarVisibleImpl(long uiControllerApi);

    private native void setTextAlignmentImpl(long uiControllerApi, int alignment);

    private native void setTextBoldImpl(long uiControllerApi, boolean bold);

    private native void setTextColorImpl(long uiControllerApi, int color);

    private native void setTextFontSizeImpl(long uiControllerApi, int fontSize);

    private native void setTextItalicImpl(long uiControllerApi, boolean italic);

    private native void setTextUnderlineImpl(long uiControllerApi, boolean underline);
}
