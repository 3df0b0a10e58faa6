/*
 * Runs AnnoUIControllerMgr under Robolectric against ShadowAnnoUIControllerMgr, which keeps one
 * Engine of plain state per native handle in a static map. Before each test the map is cleared,
 * the shared controller is bound to handle 7, and three users are put on that engine's roster.
 * Each test then drives public calls and checks either what the Engine recorded or what the
 * controller parsed back from the engine's answers. The last tests cover a controller with no
 * handle, one after release, an engine with an empty roster, an engine whose answers do not parse,
 * and avatar requests for a crowd of 22 users.
 */
package com.belrozo.annotate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Pair;

import com.belrozo.annotate.protos.AnnotationProtos.AnnoUserInfo;
import com.belrozo.annotate.protos.AnnotationProtos.AnnoWbPageInfo;
import com.belrozo.annotate.protos.AnnotationProtos.CDCTextSelStyles;
import com.belrozo.annotate.protos.AnnotationProtos.CloudWBUser;
import com.belrozo.engine.ShadowAnnoUIControllerMgr;
import com.belrozo.engine.ShadowAnnoUIControllerMgr.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnnoUIControllerMgrTest {
    private static final long HANDLE = 7;
    /**
     * JUnit builds a fresh test instance for each test method, so each test gets its own
     * controller; the engines live in a static map, which is why bind clears them.
     */
    private final AnnoUIControllerMgr mgr = new AnnoUIControllerMgr();
    private Engine engine;

    @Before
    public void bind() {
        // This must run first: without it pages, history and styles from an earlier test would
        // still be under handle 7, and the roster would grow by three users per test.
        ShadowAnnoUIControllerMgr.reset();
        mgr.setUIControllerApi(HANDLE);
        engine = ShadowAnnoUIControllerMgr.engine(HANDLE);
        // Roster order fixes the indices the tests use: u1 is index 0, which the engine treats as
        // the local user, u2 is 1 and u3 is 2; all start with role 1.
        engine.addUser("u1", "https://avatars/u1.png", 1);
        engine.addUser("u2", "https://avatars/u2.png", 1);
        engine.addUser("u3", "https://avatars/u3.png", 1);
    }

    /**
     * Builds the whiteboard-sharing entries (id and role) that the DAS requests carry.
     */
    private static CloudWBUser wbUser(String id, int role) {
        return CloudWBUser.newBuilder().setId(id).setRole(role).build();
    }

    /**
     * Keeps roster order, so the result can be compared with List.equals.
     */
    private static List<String> ids(List<AnnoUserInfo> users) {
        List<String> ids = new ArrayList<>();
        users.forEach(user -> ids.add(user.getId()));
        return ids;
    }

    /**
     * The first newPage adds page 2 to the engine's initial page 1. After release through the
     * IAnnoModule interface, a second newPage never reaches the engine and getPageList answers
     * empty, so the engine still holds only pages 1 and 2.
     */
    @Test
    public void bindAndRelease() {
        mgr.newPage();
        assertEquals(2, mgr.getPageList().length);
        // Assigning to the interface type checks at compile time that the controller is an
        // IAnnoModule.
        ZmAnnotationInstance.IAnnoModule module = mgr;
        module.release();
        mgr.newPage();
        assertEquals(0, mgr.getPageList().length);
        assertEquals(List.of(1L, 2L), engine.pages);
    }

    /**
     * The engine moves each chosen tool to the front and drops its older entry: 3 gives [3], then
     * 5 gives [5, 3], then 3 again gives [3, 5].
     */
    @Test
    public void toolKeepsRecentShapesNewestFirst() {
        mgr.setAnnoTool(3);
        mgr.setAnnoTool(5);
        mgr.setAnnoTool(3);
        assertArrayEquals(new long[] {3, 5}, mgr.getRecentlyShapes());
    }

    /**
     * Before any style is sent the test expects null. Afterwards the color comes back through the
     * rich-text feature code that the engine maps onto CDCTextSelStyles.color.
     */
    @Test
    public void selectionAttributesForMenu() {
        assertNull(mgr.getObjectAttributeForMenu(1));
        mgr.setTextColor(0xff0000);
        assertEquals(0xff0000, mgr.getObjectAttributeForMenu(1).getColor());
    }

    /**
     * Each of the seven calls goes through Engine.edit, so history holds them in call order.
     */
    @Test
    public void arrangeObjects() {
        mgr.bringForward();
        mgr.sendBackward();
        mgr.bringToFront();
        mgr.sendToBack();
        mgr.group();
        mgr.unGroup();
        mgr.delete();
        assertEquals(List.of("bringForward", "sendBackward", "bringToFront", "sendToBack", "group", "unGroup",
                "delete"), engine.history);
    }

    /**
     * The first paste comes before any copy, and the engine ignores it because the clipboard flag
     * is still false. duplicate and the later paste make history [duplicate, paste]. The two undos
     * move paste and then duplicate onto redo, giving redo [paste, duplicate]. redo takes back the
     * last one, duplicate, which leaves history [duplicate] and redo [paste].
     */
    @Test
    public void undoRedoDuplicateCopyPaste() {
        mgr.paste();
        mgr.duplicate();
        mgr.copy();
        mgr.paste();
        assertEquals(List.of("duplicate", "paste"), engine.history);
        mgr.undo();
        mgr.undo();
        mgr.redo();
        assertEquals(List.of("duplicate"), engine.history);
        assertEquals(List.of("paste"), engine.redo);
    }

    /**
     * The engine starts with page 1 current; newPage makes page 2 current (status 2).
     * switchPage(1) makes 1 current again, and loadWbPage(5) lists 5 without switching, so the
     * entries are 1 (status 2), 2 and 5 (status 1); the unknown page 9 gives 0. Deleting page 1 at
     * index 0, while it is current, makes pages.get(max(0, -1)) = page 2 current. A snapshot is
     * recorded only for a listed page, so the one for deleted page 1 is dropped.
     */
    @Test
    public void pages() {
        mgr.newPage();
        assertArrayEquals(new long[] {1, 2}, mgr.getPageList());
        assertEquals(2, mgr.getWbPageStatus(2));
        mgr.switchPage(1);
        mgr.loadWbPage(5);
        List<AnnoWbPageInfo> info = mgr.getPageInfoList();
        assertEquals(3, info.size());
        assertEquals(5, info.get(2).getPageId());
        assertEquals(2, info.get(0).getStatus());
        assertEquals(1, mgr.getWbPageStatus(5));
        assertEquals(0, mgr.getWbPageStatus(9));
        mgr.deletePage(1);
        assertArrayEquals(new long[] {2, 5}, mgr.getPageList());
        assertEquals(2, mgr.getWbPageStatus(2));
        mgr.getPageSnapshot(5);
        mgr.getPageSnapshot(1);
        assertEquals(List.of(5L), engine.snapshots);
    }

    /**
     * The engine zooms in steps of 25 from 100: 125, then 150, then back to 125; resetScale
     * returns it to 100.
     */
    @Test
    public void zoom() {
        mgr.zoomIn();
        mgr.zoomIn();
        assertEquals(150, engine.zoom);
        mgr.zoomOut();
        assertEquals(125, engine.zoom);
        mgr.resetScale();
        assertEquals(100, engine.zoom);
    }

    /**
     * Comparing the whole styles map also proves that no other style entry was recorded.
     */
    @Test
    public void penColorAndWidth() {
        mgr.setColor(0x112233);
        mgr.setMultiColor(0x445566);
        mgr.setPenWidth(4);
        assertEquals(Map.of("setColor", 0x112233, "setMultiColor", 0x445566, "setPenWidth", 4), engine.styles);
    }

    /**
     * u1 is roster index 0, which the engine answers as the current user; its role 1 comes from
     * addUser.
     */
    @Test
    public void currentUser() {
        assertEquals("u1", mgr.getCurrentUserInfo().getId());
        assertEquals("u1", mgr.getCDCUser().getUser().getId());
        assertEquals(1, mgr.getCDCUser().getRole());
    }

    /**
     * A return of 0 is the engine's success code. setDCSUserRole changes only user 0, while
     * setDCSUserRoleAll rewrites every roster entry.
     */
    @Test
    public void roles() {
        assertEquals(0, mgr.setDCSUserRole(2));
        assertEquals(2, mgr.getCDCUser().getRole());
        assertEquals(0, mgr.setDCSUserRoleAll(3));
        engine.roster.forEach(user -> assertEquals(3, user.role));
    }

    /**
     * Index 3 is past the three users, so the engine answers null and so does the controller. The
     * count and ids come back in roster order. With false no avatar is requested. The query is a
     * case-insensitive substring match, so "U2" finds only u2.
     */
    @Test
    public void roster() {
        assertEquals("u2", mgr.getDCSUser(1).getId());
        assertEquals("https://avatars/u2.png", mgr.getDCSUser(1).getAvatar());
        assertNull(mgr.getDCSUser(3));
        Pair<Integer, List<AnnoUserInfo>> all = mgr.getAllDCSUsers(false);
        assertEquals(3, (int) all.first);
        assertEquals(List.of("u1", "u2", "u3"), ids(all.second));
        assertTrue(engine.avatarRequests.isEmpty());
        mgr.asyncQueryUsers("U2");
        assertEquals(List.of("u2"), engine.queryResult);
    }

    /**
     * Following u2 gives status 1, and stopping gives 0. summonAllUsers makes every user except
     * index 0 a follower, giving status 2. Once stopViewportSharing empties the followers, the
     * test expects a null list and status 0.
     */
    @Test
    public void followAndViewportSharing() {
        mgr.followUser(1);
        assertEquals("u2", mgr.getFollowingUser().getId());
        assertEquals(1, mgr.getFollowStatus());
        mgr.stopFollowing();
        assertNull(mgr.getFollowingUser());
        assertEquals(0, mgr.getFollowStatus());
        mgr.summonAllUsers(false);
        assertEquals(2, mgr.getFollowStatus());
        mgr.stopViewportSharing();
        assertNull(mgr.getFollowersList());
        assertEquals(0, mgr.getFollowStatus());
    }

    /**
     * summonUser(2) adds u3. summonAllUsers then replaces the followers with the roster minus
     * index 0, which is u2 and u3 in roster order, and it records the optional flag.
     */
    @Test
    public void summon() {
        mgr.summonUser(2);
        assertEquals(List.of("u3"), ids(mgr.getFollowersList()));
        mgr.summonAllUsers(true);
        assertEquals(List.of("u2", "u3"), ids(mgr.getFollowersList()));
        assertTrue(engine.summonOptional);
    }

    @Test
    public void outOfMemory() {
        mgr.setOutOfMemory(true);
        assertTrue(engine.outOfMemory);
    }

    @Test
    public void settings() {
        assertFalse(mgr.getExportSetting());
        engine.exportSetting = true;
        engine.cloudSavingSetting = true;
        assertTrue(mgr.getExportSetting());
        assertTrue(mgr.getCloudSavingSetting());
        assertFalse(mgr.isProfileAvatarVisible());
    }

    @Test
    public void indicator() {
        mgr.setIndicatorVisibility(true);
        assertTrue(mgr.isIndicatorVisible());
        mgr.setIndicatorVisibility(false);
        assertFalse(mgr.isIndicatorVisible());
    }

    /**
     * The engine tests each flag against the scope with a bitwise and: 0b101 shares a bit with
     * 0b001 and with 0b100, but none with 0b010.
     */
    @Test
    public void shareLinkScope() {
        mgr.asyncRequestShareLink(0b101, 2);
        assertTrue(mgr.getShareScopeOptions(0b001));
        assertFalse(mgr.getShareScopeOptions(0b010));
        assertTrue(mgr.getShareScopeOptions(0b100));
        assertEquals(2, engine.shareRole);
    }

    /**
     * ZmAnnotateGlobalInst is process-wide and is not cleared by reset, so this test uses ids that
     * no other test uses. Answering the request writes a path for avatar-a. Two fetches for
     * avatar-b add only one request.
     */
    @Test
    public void avatars() {
        mgr.asyncRequestUserAvatar("avatar-a", "https://avatars/a.png");
        assertNotNull(ZmAnnotateGlobalInst.getInstance().getAvatarPath("avatar-a"));
        AnnoUserInfo b = AnnoUserInfo.newBuilder().setId("avatar-b").setAvatar("https://avatars/b.png").build();
        mgr.fetchDCSUserInfo(b);
        mgr.fetchDCSUserInfo(b);
        assertEquals(List.of("avatar-a", "avatar-b"), engine.avatarRequests);
    }

    /**
     * The users travel as RequestShareParams bytes, and the engine keeps id to role in insertion
     * order.
     */
    @Test
    public void requestSharing() {
        mgr.asyncRequestSharing(List.of(wbUser("a", 1), wbUser("b", 2)));
        assertEquals(Map.of("a", 1, "b", 2), engine.dasUsers);
    }

    /**
     * After a (role 1) and b (role 2) are shared, a is removed. The role change replaces only ids
     * already present, so b becomes 3 and c is never added. The list request then copies what
     * remains.
     */
    @Test
    public void whiteboardUsers() {
        mgr.asyncRequestSharing(List.of(wbUser("a", 1), wbUser("b", 2)));
        mgr.asyncRequestDASUserRemove(List.of(wbUser("a", 1)));
        mgr.asyncRequestChangingDASUserRole(List.of(wbUser("b", 3), wbUser("c", 3)));
        mgr.asyncRequestDASUserList();
        assertEquals(Map.of("b", 3), engine.dasUserList);
    }

    /**
     * The engine deletes only when the title matches the last one set, so "Other" leaves deleted
     * false.
     */
    @Test
    public void whiteboardTitleAndDelete() {
        mgr.setTitle("Plan");
        mgr.asyncRequestDeleteWhiteboard("Other");
        assertFalse(engine.deleted);
        mgr.asyncRequestDeleteWhiteboard("Plan");
        assertTrue(engine.deleted);
    }

    /**
     * Each text setter sends one feature code and value, and the engine's switch maps the codes
     * back onto message fields. Full equality therefore shows that every setter reached a distinct
     * known code. It also relies on the shape fields staying 0 because no shape setter ran.
     * setTextEraser takes no argument, yet it comes back as eraser true.
     */
    @Test
    public void richTextStyles() {
        mgr.setTextColor(1);
        mgr.setTextBgColor(2);
        mgr.setTextFontSize(3);
        mgr.setTextIndent(4);
        mgr.setTextBulledList(5);
        mgr.setTextAlignmentHorizontal(6);
        mgr.setTextAlignmentVertical(7);
        mgr.setTextOrientation(8);
        mgr.setTextItalic(true);
        mgr.setTextOutline(true);
        mgr.setTextStrikeout(true);
        mgr.setTextUnderline(true);
        mgr.setTextSuperScript(9);
        mgr.setTextSubScript(10);
        mgr.setTextEmboss(11);
        mgr.setTextShadow(12);
        mgr.setTextBold(true);
        mgr.setTextEraser();
        CDCTextSelStyles expected = CDCTextSelStyles.newBuilder().setColor(1).setBgColor(2).setFontSize(3).setIndent(4)
                .setBulledList(5).setAlignmentHorizontal(6).setAlignmentVertical(7).setOrientation(8).setItalic(true)
                .setOutline(true).setStrikeout(true).setUnderline(true).setSuperScript(9).setSubScript(10)
                .setEmboss(11).setShadow(12).setBold(true).setEraser(true).build();
        assertEquals(expected, mgr.getObjectAttributeForMenu(1));
        // Sending bold again overwrites the stored value for that feature code rather than adding
        // a second one.
        mgr.setTextBold(false);
        assertFalse(mgr.getObjectAttributeForMenu(1).getBold());
    }

    /**
     * Shape transparency lands both in the shared AnnoDataMgr and in the engine's styles. The
     * mask-2 answer reads the three shape fields from those styles, and the CDC shape color is
     * keyed by shape id 7.
     */
    @Test
    public void shapeStyles() {
        mgr.setShapeTransparency(40);
        mgr.setShapeColor(0x0000ff);
        mgr.setShapeOutlineColor(0x00ff00);
        mgr.setCDCShapeColor(7, 0x123456);
        assertEquals(40, AnnoUtil.getAnnoDataMgr().getShapeTransparency());
        CDCTextSelStyles styles = mgr.getObjectAttributeForMenu(2);
        assertEquals(40, styles.getShapeTransparency());
        assertEquals(0x0000ff, styles.getShapeColor());
        assertEquals(0x00ff00, styles.getShapeOutlineColor());
        assertEquals(0x123456, (int) engine.styles.get("setCDCShapeColor:7"));
    }

    @Test
    public void scribble() {
        mgr.setScribbleColor(5);
        mgr.setScribbleThickness(3);
        assertEquals(Map.of("setScribbleColor", 5, "setScribbleThickness", 3), engine.styles);
    }

    @Test
    public void lineStyle() {
        mgr.setLineColor(1);
        mgr.setLineType(2);
        mgr.setLineDash(3);
        mgr.setLineHeadStart(4);
        mgr.setLineHeadEnd(5);
        mgr.setLineThickness(6);
        assertEquals(Map.of("setLineColor", 1, "setLineType", 2, "setLineDash", 3, "setLineHeadStart", 4,
                "setLineHeadEnd", 5, "setLineThickness", 6), engine.styles);
    }

    /**
     * The engine records each note boolean as 1 or 0, so true gives 1 and false gives 0.
     */
    @Test
    public void noteText() {
        mgr.setNoteTextFontSize(14);
        mgr.setNoteTextBold(true);
        mgr.setNoteTextItalic(false);
        mgr.setNoteTextUnderline(true);
        mgr.setNoteTextAlignment(2);
        mgr.setNoteBackgroundColor(0xffff00);
        assertEquals(Map.of("setNoteTextFontSize", 14, "setNoteTextBold", 1, "setNoteTextItalic", 0,
                "setNoteTextUnderline", 1, "setNoteTextAlignment", 2, "setNoteBackgroundColor", 0xffff00),
                engine.styles);
    }

    @Test
    public void makePermanent() {
        mgr.makePermanent();
        assertEquals(List.of("makePermanent"), engine.history);
    }

    /**
     * The reported size comes from the params bytes, not from the bitmap's own 64 by 48 pixels.
     * The bitmap itself reaches the engine as the same object.
     */
    @Test
    public void contentCaptured() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        mgr.wbContentCaptured(bitmap, 640, 480);
        assertEquals(640, engine.capturedWidth);
        assertEquals(480, engine.capturedHeight);
        assertSame(bitmap, engine.captured);
    }

    /**
     * After newPage the pages are [1, 2]. export(1) adds {1, 1} and {1, 2}, and exportById(2, 2)
     * adds {2, 2}. Page 9 is not listed, so its export is ignored, which leaves three entries.
     */
    @Test
    public void export() {
        mgr.newPage();
        mgr.export(1);
        mgr.exportById(2, 2);
        mgr.exportById(2, 9);
        assertEquals(3, engine.exports.size());
        assertArrayEquals(new long[] {1, 1}, engine.exports.get(0));
        assertArrayEquals(new long[] {1, 2}, engine.exports.get(1));
        assertArrayEquals(new long[] {2, 2}, engine.exports.get(2));
    }

    /**
     * These are the getters that parse a protobuf answer; each of them must give null here.
     */
    private static void assertNoParsedAnswers(AnnoUIControllerMgr mgr) {
        assertNull(mgr.getObjectAttributeForMenu(1));
        assertNull(mgr.getCurrentUserInfo());
        assertNull(mgr.getCDCUser());
        assertNull(mgr.getDCSUser(0));
        assertNull(mgr.getFollowingUser());
        assertNull(mgr.getFollowersList());
        assertNull(mgr.getAllDCSUsers(true));
        assertNull(mgr.getPageInfoList());
    }

    /**
     * Adds the getters that answer plain values, and the defaults expected from them: null shapes,
     * an empty page array, 0 and false.
     */
    private static void assertNoHandleAnswers(AnnoUIControllerMgr mgr) {
        assertNoParsedAnswers(mgr);
        assertNull(mgr.getRecentlyShapes());
        assertEquals(0, mgr.getPageList().length);
        assertEquals(0, mgr.setDCSUserRole(2));
        assertEquals(0, mgr.setDCSUserRoleAll(2));
        assertEquals(0, mgr.getWbPageStatus(1));
        assertEquals(0, mgr.getFollowStatus());
        assertFalse(mgr.getShareScopeOptions(1));
        assertFalse(mgr.getExportSetting());
        assertFalse(mgr.isIndicatorVisible());
    }

    /**
     * The unbound controller never got a handle. The null list and the style calls must not throw,
     * and nothing may land under handle 0. engine(0) creates an empty Engine if none exists, so an
     * empty richText shows that none of the calls stored anything.
     */
    @Test
    public void withoutHandleNothingReachesTheEngine() {
        AnnoUIControllerMgr unbound = new AnnoUIControllerMgr();
        assertNoHandleAnswers(unbound);
        unbound.asyncRequestDASUserRemove(null);
        unbound.setTextBulledList(3);
        unbound.setTextEraser();
        assertTrue(ShadowAnnoUIControllerMgr.engine(0).richText.isEmpty());

        // These values are set on the bound engine before release, so the defaults checked after
        // release cannot come from the engine.
        engine.exportSetting = true;
        mgr.setIndicatorVisibility(true);
        mgr.setAnnoTool(3);
        // AnnoDataMgr is static and keeps 40 from shapeStyles, so this sets a known baseline: it
        // must still be 10 after the released controller's setShapeTransparency(90).
        AnnoUtil.getAnnoDataMgr().setShapeTransparency(10);
        mgr.release();
        assertNoHandleAnswers(mgr);
        mgr.setShapeTransparency(90);
        mgr.newPage();
        mgr.setDCSUserRoleAll(2);
        mgr.fetchDCSUserInfo(AnnoUserInfo.newBuilder().setId("gone").setAvatar("https://avatars/gone.png").build());
        assertEquals(10, AnnoUtil.getAnnoDataMgr().getShapeTransparency());
        assertNull(engine.styles.get("setShapeTransparency"));
        assertEquals(List.of(1L), engine.pages);
        assertEquals(1, engine.roster.get(1).role);
        assertTrue(engine.avatarRequests.isEmpty());
    }

    /**
     * Handle 8 gets no users. The current user is absent, and the user and follower lists have
     * zero entries. No style has been sent, and the test expects null for every one of these
     * answers.
     */
    @Test
    public void emptyEngineAnswersGiveNull() {
        AnnoUIControllerMgr fresh = new AnnoUIControllerMgr();
        fresh.setUIControllerApi(8);
        assertNull(fresh.getCurrentUserInfo());
        assertNull(fresh.getCDCUser());
        assertNull(fresh.getAllDCSUsers(true));
        assertNull(fresh.getFollowersList());
        assertNull(fresh.getObjectAttributeForMenu(1));
    }

    /** An engine whose answers are not valid messages. */
    @Implements(className = "com.belrozo.annotate.AnnoUIControllerMgr", isInAndroidSdk = false)
    public static class BrokenEngine extends ShadowAnnoUIControllerMgr {
        /**
         * All eight overrides return these bytes; the tests expect each parsing getter to turn the
         * failed parse into null rather than throw.
         */
        private static final byte[] BROKEN = {(byte) 0xff};

        @Implementation
        protected byte[] getObjectAttributeForMenuImpl(long h, int objectMask) {
            return BROKEN;
        }

        @Implementation
        protected byte[] getCurrentUserInfoImpl(long h) {
            return BROKEN;
        }

        @Implementation
        protected byte[] getCurrentUserImpl(long h) {
            return BROKEN;
        }

        @Implementation
        protected byte[] getDCSUserImpl(long h, long index) {
            return BROKEN;
        }

        @Implementation
        protected byte[] getFollowingUserImpl(long h) {
            return BROKEN;
        }

        @Implementation
        protected byte[] getFollowersListImpl(long h) {
            return BROKEN;
        }

        @Implementation
        protected byte[] getAllDCSUsersImpl(long h) {
            return BROKEN;
        }

        @Implementation
        protected byte[] getPageInfoListImpl(long h) {
            return BROKEN;
        }
    }

    @Test
    @Config(shadows = BrokenEngine.class)
    public void invalidEngineAnswersGiveNull() {
        assertNoParsedAnswers(mgr);
    }

    /**
     * Of the 22 users, crowd-1 has an empty avatar URL. Without the flag nothing is requested.
     * With it, all 22 users are returned, but only the first 20 by roster order are requested,
     * minus crowd-1: that makes 19 requests, crowd-0 and crowd-2 to crowd-19.
     */
    @Test
    public void avatarsForAtMostTwentyUsers() {
        AnnoUIControllerMgr crowd = new AnnoUIControllerMgr();
        crowd.setUIControllerApi(9);
        Engine many = ShadowAnnoUIControllerMgr.engine(9);
        for (int i = 0; i < 22; i++) {
            many.addUser("crowd-" + i, i == 1 ? "" : "https://avatars/" + i + ".png", 1);
        }
        crowd.getAllDCSUsers(false);
        assertTrue(many.avatarRequests.isEmpty());
        Pair<Integer, List<AnnoUserInfo>> all = crowd.getAllDCSUsers(true);
        assertEquals(22, (int) all.first);
        assertEquals(22, all.second.size());
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            if (i != 1) {
                expected.add("crowd-" + i);
            }
        }
        assertEquals(expected, many.avatarRequests);
    }

    /**
     * One user has no id and the other has no URL; neither may produce an avatar request.
     */
    @Test
    public void fetchUserInfoSkipsMissingIdOrUrl() {
        mgr.fetchDCSUserInfo(AnnoUserInfo.newBuilder().setAvatar("https://avatars/x.png").build());
        mgr.fetchDCSUserInfo(AnnoUserInfo.newBuilder().setId("no-url").build());
        assertTrue(engine.avatarRequests.isEmpty());
    }
}
