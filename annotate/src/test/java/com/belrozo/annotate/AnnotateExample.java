package com.belrozo.annotate;

import android.util.Pair;

import com.belrozo.annotate.protos.AnnotationProtos.AnnoUserInfo;
import com.belrozo.engine.ShadowAnnoUIControllerMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Starts the library as the meeting side would: binds a controller to a handle, puts two users on
 * the engine's roster, runs a few calls and prints what they answer. Run it with
 * mvn -B verify -Dtest=AnnotateExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotateExample {
    @Test
    public void run() {
        long handle = 42;
        AnnoUIControllerMgr mgr = new AnnoUIControllerMgr();
        mgr.setUIControllerApi(handle);
        ShadowAnnoUIControllerMgr.engine(handle).addUser("alice", "https://avatars.example/alice.png", 1);
        ShadowAnnoUIControllerMgr.engine(handle).addUser("bob", "https://avatars.example/bob.png", 2);

        mgr.newPage();
        System.out.println("pages: " + Arrays.toString(mgr.getPageList()));

        mgr.setTextFontSize(18);
        mgr.setTextBold(true);
        System.out.println("selection styles: " + mgr.getObjectAttributeForMenu(1).toString().replace('\n', ' '));

        Pair<Integer, List<AnnoUserInfo>> users = mgr.getAllDCSUsers(true);
        System.out.println("users: " + users.first);
        for (AnnoUserInfo user : users.second) {
            System.out.println("  " + user.getId() + " avatar " + user.getAvatar() + " saved as "
                    + ZmAnnotateGlobalInst.getInstance().getAvatarPath(user.getId()));
        }

        mgr.asyncRequestShareLink(0b01, 1);
        System.out.println("share scope 0b01: " + mgr.getShareScopeOptions(0b01)
                + ", scope 0b10: " + mgr.getShareScopeOptions(0b10));

        mgr.release();
        System.out.println("after release, pages: " + Arrays.toString(mgr.getPageList()));
    }
}
