/*
 * Stand-in for the native annotation engine, a renderer that is not rebuilt here. It is a
 * Robolectric shadow of AnnoUIControllerMgr that implements each native ...Impl method a public
 * call reaches on plain state kept per handle, and answers from what was sent before. It draws
 * nothing. The meeting side (the example and tests) puts users on a roster and sets the settings
 * flags through engine(handle); the other fields record what the calls did.
 */
package com.belrozo.engine;

import android.graphics.Bitmap;

import com.belrozo.annotate.protos.AnnotationProtos.AnnoUserInfo;
import com.belrozo.annotate.protos.AnnotationProtos.AnnoUserInfoList;
import com.belrozo.annotate.protos.AnnotationProtos.AnnoWbPageInfo;
import com.belrozo.annotate.protos.AnnotationProtos.AnnoWbPageInfoList;
import com.belrozo.annotate.protos.AnnotationProtos.CDCTextSelStyles;
import com.belrozo.annotate.protos.AnnotationProtos.CloudWBUser;
import com.belrozo.annotate.protos.AnnotationProtos.RequestAvatarParams;
import com.belrozo.annotate.protos.AnnotationProtos.RequestChangingDASUserRoleParams;
import com.belrozo.annotate.protos.AnnotationProtos.RequestDASUserRemoveParams;
import com.belrozo.annotate.protos.AnnotationProtos.RequestShareLinkParams;
import com.belrozo.annotate.protos.AnnotationProtos.RequestShareParams;
import com.belrozo.annotate.protos.AnnotationProtos.UserInfoAndPrivilege;
import com.belrozo.annotate.protos.AnnotationProtos.WbContentCapturedParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import us.google.protobuf.InvalidProtocolBufferException;
import us.google.protobuf.Parser;

@Implements(className = "com.belrozo.annotate.AnnoUIControllerMgr", isInAndroidSdk = false)
public class ShadowAnnoUIControllerMgr {
    private static final Map<Long, Engine> ENGINES = new HashMap<>();

    public static class User {
        public final String id;
        public final String avatar;
        public int role;

        User(String id, String avatar, int role) {
            this.id = id;
            this.avatar = avatar;
            this.role = role;
        }
    }

    /** One native controller. A new whiteboard has one page; the first user added is the local user. */
    public static class Engine {
        public final List<Long> pages = new ArrayList<>(List.of(1L));
        public long currentPage = 1;
        private long nextPageId = 2;
        public final List<User> roster = new ArrayList<>();
        public User following;
        public final List<User> followers = new ArrayList<>();
        public boolean summonOptional;
        public boolean outOfMemory, exportSetting, cloudSavingSetting, profileAvatarVisible, indicatorVisible;
        public int shareScope, shareRole;
        public final List<String> queryResult = new ArrayList<>();
        public final List<String> avatarRequests = new ArrayList<>();
        public final Map<String, Integer> dasUsers = new LinkedHashMap<>();
        public Map<String, Integer> dasUserList;
        public String title;
        public boolean deleted;
        public final LinkedList<Long> recentShapes = new LinkedList<>();
        /** Rich-text feature code to value, as setRichTextAttributeImpl got them. */
        public final Map<Integer, Integer> richText = new HashMap<>();
        /** Value of each other style setter, by the public method's name. */
        public final Map<String, Integer> styles = new HashMap<>();
        /** Edits that undo can take back, oldest first, and those that redo can bring again. */
        public final List<String> history = new ArrayList<>();
        public final List<String> redo = new ArrayList<>();
        public boolean clipboard;
        public int zoom = 100;
        public final List<Long> snapshots = new ArrayList<>();
        /** Exported pages as {format, pageId}. */
        public final List<long[]> exports = new ArrayList<>();
        public int capturedWidth, capturedHeight;
        public Bitmap captured;

        public void addUser(String id, String avatar, int role) {
            roster.add(new User(id, avatar, role));
        }

        void edit(String command) {
            history.add(command);
            redo.clear();
        }

        User user(long index) {
            return index >= 0 && index < roster.size() ? roster.get((int) index) : null;
        }
    }

    public static Engine engine(long handle) {
        return ENGINES.computeIfAbsent(handle, h -> new Engine());
    }

    /** Drops every handle's state; tests call it before each test. */
    public static void reset() {
        ENGINES.clear();
    }

    private static <T> T parse(Parser<T> parser, byte[] data) {
        try {
            return parser.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static AnnoUserInfo info(User user) {
        return AnnoUserInfo.newBuilder().setId(user.id).setAvatar(user.avatar).build();
    }

    private static byte[] infoBytes(User user) {
        return user == null ? null : info(user).toByteArray();
    }

    private static byte[] listBytes(List<User> users) {
        AnnoUserInfoList.Builder list = AnnoUserInfoList.newBuilder().setNumberOfRoasters(users.size());
        for (User user : users) {
            list.addUser(info(user));
        }
        return list.build().toByteArray();
    }

    // Tool and selection styles.

    @Implementation
    protected void setAnnoToolImpl(long h, int toolType) {
        LinkedList<Long> recent = engine(h).recentShapes;
        recent.remove(Long.valueOf(toolType));
        recent.addFirst((long) toolType);
    }

    @Implementation
    protected long[] getRecentlyShapesImpl(long h) {
        return engine(h).recentShapes.stream().mapToLong(Long::longValue).toArray();
    }

    @Implementation
    protected void setRichTextAttributeImpl(long h, int feature, int value) {
        engine(h).richText.put(feature, value);
    }

    @Implementation
    protected byte[] getObjectAttributeForMenuImpl(long h, int objectMask) {
        Engine e = engine(h);
        CDCTextSelStyles.Builder b = CDCTextSelStyles.newBuilder();
        for (Map.Entry<Integer, Integer> attribute : e.richText.entrySet()) {
            int v = attribute.getValue();
            switch (attribute.getKey()) {
                case 0: b.setEraser(v != 0); break;
                case 2: b.setColor(v); break;
                case 3: b.setBgColor(v); break;
                case 4: b.setFontSize(v); break;
                case 6: b.setIndent(v); break;
                case 7: b.setBulledList(v); break;
                case 8: b.setAlignmentHorizontal(v); break;
                case 9: b.setAlignmentVertical(v); break;
                case 10: b.setOrientation(v); break;
                case 200: b.setItalic(v != 0); break;
                case 201: b.setOutline(v != 0); break;
                case 202: b.setStrikeout(v != 0); break;
                case 203: b.setUnderline(v != 0); break;
                case 204: b.setSuperScript(v); break;
                case 205: b.setSubScript(v); break;
                case 206: b.setEmboss(v); break;
                case 207: b.setShadow(v); break;
                case 208: b.setBold(v != 0); break;
                default: break;
            }
        }
        b.setShapeTransparency(e.styles.getOrDefault("setShapeTransparency", 0));
        b.setShapeColor(e.styles.getOrDefault("setShapeColor", 0));
        b.setShapeOutlineColor(e.styles.getOrDefault("setShapeOutlineColor", 0));
        return b.build().toByteArray();
    }

    private static void style(long h, String setter, int value) {
        engine(h).styles.put(setter, value);
    }

    @Implementation
    protected void setColorImpl(long h, int color) {
        style(h, "setColor", color);
    }

    @Implementation
    protected void setMultiColorImpl(long h, int color) {
        style(h, "setMultiColor", color);
    }

    @Implementation
    protected void setPenWidthImpl(long h, int width) {
        style(h, "setPenWidth", width);
    }

    @Implementation
    protected void setShapeTransparencyImpl(long h, int transparency) {
        style(h, "setShapeTransparency", transparency);
    }

    @Implementation
    protected void setShapeColorImpl(long h, int color) {
        style(h, "setShapeColor", color);
    }

    @Implementation
    protected void setShapeOutlineColorImpl(long h, int color) {
        style(h, "setShapeOutlineColor", color);
    }

    @Implementation
    protected void setCDCShapeColorImpl(long h, int shapeId, int color) {
        style(h, "setCDCShapeColor:" + shapeId, color);
    }

    @Implementation
    protected void setScribbleColorImpl(long h, int color) {
        style(h, "setScribbleColor", color);
    }

    @Implementation
    protected void setScribbleThicknessImpl(long h, int thickness) {
        style(h, "setScribbleThickness", thickness);
    }

    @Implementation
    protected void setLineColorImpl(long h, int color) {
        style(h, "setLineColor", color);
    }

    @Implementation
    protected void setLineTypeImpl(long h, int lineType) {
        style(h, "setLineType", lineType);
    }

    @Implementation
    protected void setLineDashImpl(long h, int lineDash) {
        style(h, "setLineDash", lineDash);
    }

    @Implementation
    protected void setLineHeadStartImpl(long h, int lineHeadStart) {
        style(h, "setLineHeadStart", lineHeadStart);
    }

    @Implementation
    protected void setLineHeadEndImpl(long h, int lineHeadEnd) {
        style(h, "setLineHeadEnd", lineHeadEnd);
    }

    @Implementation
    protected void setLineThicknessImpl(long h, int lineThickness) {
        style(h, "setLineThickness", lineThickness);
    }

    @Implementation
    protected void setNoteTextFontSizeImpl(long h, int fontSize) {
        style(h, "setNoteTextFontSize", fontSize);
    }

    @Implementation
    protected void setNoteTextBoldImpl(long h, boolean bold) {
        style(h, "setNoteTextBold", bold ? 1 : 0);
    }

    @Implementation
    protected void setNoteTextItalicImpl(long h, boolean italic) {
        style(h, "setNoteTextItalic", italic ? 1 : 0);
    }

    @Implementation
    protected void setNoteTextUnderlineImpl(long h, boolean underline) {
        style(h, "setNoteTextUnderline", underline ? 1 : 0);
    }

    @Implementation
    protected void setNoteTextAlignmentImpl(long h, int align) {
        style(h, "setNoteTextAlignment", align);
    }

    @Implementation
    protected void setNoteBackgroundColorImpl(long h, int bgColor) {
        style(h, "setNoteBackgroundColor", bgColor);
    }

    // Edits: each one can be undone and redone; paste needs a copy first.

    @Implementation
    protected void bringForwardImpl(long h) {
        engine(h).edit("bringForward");
    }

    @Implementation
    protected void sendBackwardImpl(long h) {
        engine(h).edit("sendBackward");
    }

    @Implementation
    protected void bringToFrontImpl(long h) {
        engine(h).edit("bringToFront");
    }

    @Implementation
    protected void sendToBackImpl(long h) {
        engine(h).edit("sendToBack");
    }

    @Implementation
    protected void groupImpl(long h) {
        engine(h).edit("group");
    }

    @Implementation
    protected void unGroupImpl(long h) {
        engine(h).edit("unGroup");
    }

    @Implementation
    protected void deleteImpl(long h) {
        engine(h).edit("delete");
    }

    @Implementation
    protected void duplicateImpl(long h) {
        engine(h).edit("duplicate");
    }

    @Implementation
    protected void copyImpl(long h) {
        engine(h).clipboard = true;
    }

    @Implementation
    protected void pasteImpl(long h) {
        if (engine(h).clipboard) {
            engine(h).edit("paste");
        }
    }

    @Implementation
    protected int makePermanentImpl(long h) {
        engine(h).edit("makePermanent");
        return 0;
    }

    @Implementation
    protected void undoImpl(long h) {
        List<String> history = engine(h).history;
        if (!history.isEmpty()) {
            engine(h).redo.add(history.remove(history.size() - 1));
        }
    }

    @Implementation
    protected void redoImpl(long h) {
        List<String> redo = engine(h).redo;
        if (!redo.isEmpty()) {
            engine(h).history.add(redo.remove(redo.size() - 1));
        }
    }

    @Implementation
    protected void zoomInImpl(long h) {
        engine(h).zoom += 25;
    }

    @Implementation
    protected void zoomOutImpl(long h) {
        engine(h).zoom = Math.max(25, engine(h).zoom - 25);
    }

    @Implementation
    protected void resetScaleImpl(long h) {
        engine(h).zoom = 100;
    }

    // Pages: status 0 for an unknown page, 1 for a listed one, 2 for the current one.

    @Implementation
    protected void newPageImpl(long h) {
        Engine e = engine(h);
        e.currentPage = e.nextPageId++;
        e.pages.add(e.currentPage);
    }

    @Implementation
    protected void switchPageImpl(long h, long pageId) {
        if (engine(h).pages.contains(pageId)) {
            engine(h).currentPage = pageId;
        }
    }

    /** Brings a page that another user made into the list, without switching to it. */
    @Implementation
    protected void loadWbPageImpl(long h, long pageId) {
        Engine e = engine(h);
        if (!e.pages.contains(pageId)) {
            e.pages.add(pageId);
            e.nextPageId = Math.max(e.nextPageId, pageId + 1);
        }
    }

    /** The last page stays; deleting the current page makes the one before it current. */
    @Implementation
    protected void deletePageImpl(long h, long pageId) {
        Engine e = engine(h);
        int index = e.pages.indexOf(pageId);
        if (index < 0 || e.pages.size() == 1) {
            return;
        }
        e.pages.remove(index);
        if (e.currentPage == pageId) {
            e.currentPage = e.pages.get(Math.max(0, index - 1));
        }
    }

    @Implementation
    protected long[] getPageListImpl(long h) {
        return engine(h).pages.stream().mapToLong(Long::longValue).toArray();
    }

    @Implementation
    protected int getWbPageStatusImpl(long h, long pageId) {
        Engine e = engine(h);
        return !e.pages.contains(pageId) ? 0 : e.currentPage == pageId ? 2 : 1;
    }

    @Implementation
    protected byte[] getPageInfoListImpl(long h) {
        AnnoWbPageInfoList.Builder list = AnnoWbPageInfoList.newBuilder();
        for (long pageId : engine(h).pages) {
            list.addPageInfo(AnnoWbPageInfo.newBuilder().setPageId(pageId).setStatus(getWbPageStatusImpl(h, pageId)));
        }
        return list.build().toByteArray();
    }

    @Implementation
    protected void getPageSnapshotImpl(long h, long pageId) {
        if (engine(h).pages.contains(pageId)) {
            engine(h).snapshots.add(pageId);
        }
    }

    @Implementation
    protected void exportImpl(long h, int format) {
        for (long pageId : engine(h).pages) {
            engine(h).exports.add(new long[] {format, pageId});
        }
    }

    @Implementation
    protected void exportByIdImpl(long h, int format, long pageId) {
        if (engine(h).pages.contains(pageId)) {
            engine(h).exports.add(new long[] {format, pageId});
        }
    }

    @Implementation
    protected void wbContentCapturedImpl(long h, byte[] params, Bitmap bitmap) {
        WbContentCapturedParams size = parse(WbContentCapturedParams.parser(), params);
        Engine e = engine(h);
        e.capturedWidth = size.getWidth();
        e.capturedHeight = size.getHeight();
        e.captured = bitmap;
    }

    @Implementation
    protected void setTitleImpl(long h, String title) {
        engine(h).title = title;
    }

    @Implementation
    protected int asyncRequestDeleteWhiteboardImpl(long h, String docTitle) {
        Engine e = engine(h);
        if (e.title == null || !e.title.equals(docTitle)) {
            return -1;
        }
        e.deleted = true;
        return 0;
    }

    // Users, roles, following and summoning.

    @Implementation
    protected byte[] getCurrentUserInfoImpl(long h) {
        return infoBytes(engine(h).user(0));
    }

    @Implementation
    protected byte[] getCurrentUserImpl(long h) {
        User self = engine(h).user(0);
        return self == null ? null
                : UserInfoAndPrivilege.newBuilder().setUser(info(self)).setRole(self.role).build().toByteArray();
    }

    @Implementation
    protected int setDCSUserRoleImpl(long h, int role) {
        User self = engine(h).user(0);
        if (self == null) {
            return -1;
        }
        self.role = role;
        return 0;
    }

    @Implementation
    protected int setDCSUserRoleAllImpl(long h, int role) {
        for (User user : engine(h).roster) {
            user.role = role;
        }
        return 0;
    }

    @Implementation
    protected byte[] getDCSUserImpl(long h, long index) {
        return infoBytes(engine(h).user(index));
    }

    @Implementation
    protected byte[] getAllDCSUsersImpl(long h) {
        return listBytes(engine(h).roster);
    }

    @Implementation
    protected int asyncQueryUsersImpl(long h, String filter) {
        Engine e = engine(h);
        e.queryResult.clear();
        for (User user : e.roster) {
            if (user.id.toLowerCase().contains(filter.toLowerCase())) {
                e.queryResult.add(user.id);
            }
        }
        return 0;
    }

    @Implementation
    protected int followUserImpl(long h, long index) {
        User user = engine(h).user(index);
        if (user == null) {
            return -1;
        }
        engine(h).following = user;
        return 0;
    }

    @Implementation
    protected byte[] getFollowingUserImpl(long h) {
        return infoBytes(engine(h).following);
    }

    @Implementation
    protected int stopFollowingImpl(long h) {
        engine(h).following = null;
        return 0;
    }

    /** 1 while following someone, 2 while others follow this user's viewport, else 0. */
    @Implementation
    protected int getFollowStatusImpl(long h) {
        Engine e = engine(h);
        return e.following != null ? 1 : e.followers.isEmpty() ? 0 : 2;
    }

    @Implementation
    protected byte[] getFollowersListImpl(long h) {
        return listBytes(engine(h).followers);
    }

    @Implementation
    protected int stopViewportSharingImpl(long h) {
        engine(h).followers.clear();
        return 0;
    }

    @Implementation
    protected int summonAllUsersImpl(long h, boolean optional) {
        Engine e = engine(h);
        e.summonOptional = optional;
        e.followers.clear();
        e.followers.addAll(e.roster.subList(Math.min(1, e.roster.size()), e.roster.size()));
        return 0;
    }

    @Implementation
    protected int summonUserImpl(long h, long index) {
        User user = engine(h).user(index);
        if (user == null) {
            return -1;
        }
        if (!engine(h).followers.contains(user)) {
            engine(h).followers.add(user);
        }
        return 0;
    }

    // Avatars: the answer records the downloaded path in ZmAnnotateGlobalInst, as the native side
    // calls back into Java by name.

    @Implementation
    protected int asyncRequestUserAvatarImpl(long h, byte[] params) {
        RequestAvatarParams request = parse(RequestAvatarParams.parser(), params);
        engine(h).avatarRequests.add(request.getUserId());
        String path = "avatars/" + request.getUserId() + "-" + Integer.toHexString(request.getAvatar().hashCode());
        try {
            Class<?> global = Class.forName("com.belrozo.annotate.ZmAnnotateGlobalInst");
            Object instance = global.getMethod("getInstance").invoke(null);
            global.getMethod("setAvatarPath", String.class, String.class).invoke(instance, request.getUserId(), path);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return 0;
    }

    // Settings, indicator, share link and whiteboard (DAS) users.

    @Implementation
    protected void setOutOfMemoryImpl(long h, boolean isOutOfMemory) {
        engine(h).outOfMemory = isOutOfMemory;
    }

    @Implementation
    protected boolean getExportSettingImpl(long h) {
        return engine(h).exportSetting;
    }

    @Implementation
    protected boolean getCloudSavingSettingImpl(long h) {
        return engine(h).cloudSavingSetting;
    }

    @Implementation
    protected boolean isProfileAvatarVisibleImpl(long h) {
        return engine(h).profileAvatarVisible;
    }

    @Implementation
    protected void setIndicatorVisibilityImpl(long h, boolean show) {
        engine(h).indicatorVisible = show;
    }

    @Implementation
    protected boolean isIndicatorVisibleImpl(long h) {
        return engine(h).indicatorVisible;
    }

    @Implementation
    protected int asyncRequestShareLinkImpl(long h, byte[] data) {
        RequestShareLinkParams request = parse(RequestShareLinkParams.parser(), data);
        engine(h).shareScope = request.getScope();
        engine(h).shareRole = request.getRole();
        return 0;
    }

    /** True when the scope of the last share-link request holds the flag. */
    @Implementation
    protected boolean getShareScopeOptionsImpl(long h, int flag) {
        return (engine(h).shareScope & flag) != 0;
    }

    @Implementation
    protected int asyncRequestSharingImpl(long h, byte[] params) {
        for (CloudWBUser user : parse(RequestShareParams.parser(), params).getUsersList()) {
            engine(h).dasUsers.put(user.getId(), user.getRole());
        }
        return 0;
    }

    @Implementation
    protected int asyncRequestDASUserRemoveImpl(long h, byte[] params) {
        for (CloudWBUser user : parse(RequestDASUserRemoveParams.parser(), params).getUsersList()) {
            engine(h).dasUsers.remove(user.getId());
        }
        return 0;
    }

    @Implementation
    protected int asyncRequestChangingDASUserRoleImpl(long h, byte[] params) {
        for (CloudWBUser user : parse(RequestChangingDASUserRoleParams.parser(), params).getUsersList()) {
            engine(h).dasUsers.replace(user.getId(), user.getRole());
        }
        return 0;
    }

    @Implementation
    protected int asyncRequestDASUserListImpl(long h) {
        engine(h).dasUserList = new LinkedHashMap<>(engine(h).dasUsers);
        return 0;
    }
}
