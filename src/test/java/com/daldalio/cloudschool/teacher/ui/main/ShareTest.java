/*
 * Drives the JavaScript bridge named "xgjapp" the way a page would, with no WeChat installed. The
 * first test sends share data and a menu request, then opens the share sheet from the menu icon
 * and taps each share target. The second test asks to open a mini program and reads the answer
 * sent back under the key given as "result".
 */
package com.daldalio.cloudschool.teacher.ui.main;

import static com.daldalio.cloudschool.teacher.AppTestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.daldalio.cloudschool.teacher.AppTestSupport;
import com.daldalio.cloudschool.teacher.R;
import com.daldalio.cloudschool.teacher.javascript.CsJavaScriptInterface;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 5: the page's share data and menu, the share sheet, and WeChat absent. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void menuOpensShareSheetAndSharingWithoutWeChatToasts() throws Exception {
        MainActivity activity = AppTestSupport.launchAgreed().get();
        CsJavaScriptInterface xgjapp = (CsJavaScriptInterface) AppTestSupport.bridge(activity, "xgjapp");
        View menu = activity.findViewById(R.id.iv_menu);
        // The icon starts hidden, so the later VISIBLE check shows that the showOptionMenu call
        // with show true took effect.
        assertEquals(View.GONE, menu.getVisibility());
        page(() -> xgjapp.updateAppMessageShareData("{\"result\":\"s\",\"title\":\"T\",\"desc\":\"D\","
                + "\"link\":\"https://school.example/a\",\"imgUrl\":\"https://school.example/i.png\"}"));
        page(() -> xgjapp.showOptionMenu("{\"result\":\"m\",\"show\":true}"));
        AppTestSupport.idle();
        assertEquals(View.VISIBLE, menu.getVisibility());
        String notInstalled = activity.getString(R.string.wechat_not_installed);
        // Each target runs the same round. The toast record is reset so the latest toast comes
        // from this round. The sheet is opened again through the menu because the tap removes it,
        // so the target view is gone afterwards.
        for (int target : new int[]{R.id.layout_friend, R.id.layout_timeline}) {
            ShadowToast.reset();
            menu.performClick();
            activity.findViewById(target).performClick();
            assertEquals(notInstalled, ShadowToast.getTextOfLatestToast());
            assertNull(activity.findViewById(target));
        }
    }

    @Test
    public void openMiniProgramWithoutWeChatAnswersFalse() throws Exception {
        MainActivity activity = AppTestSupport.launchAgreed().get();
        CsJavaScriptInterface xgjapp = (CsJavaScriptInterface) AppTestSupport.bridge(activity, "xgjapp");
        page(() -> xgjapp.openMiniProgram("{\"result\":\"mp\",\"userName\":\"gh_1\",\"path\":\"pages/a\"}"));
        AppTestSupport.idle();
        // "mp" matches the result value in the request. Exactly one answer must arrive, with code
        // 1 and data false.
        List<JsonObject> answers = AppTestSupport.answers(activity.getWebView(), "mp");
        assertEquals(1, answers.size());
        assertEquals(1, answers.get(0).get("code").getAsInt());
        assertFalse(answers.get(0).get("data").getAsBoolean());
    }
}
