/*
 * Opens BaseWebActivity through its static start(), then checks the loaded page, the title bar and
 * back handling. The intent that start() fires from a plain activity is captured and used to build
 * the activity. The page is reached through the BaseWebFragment placed in webContainer.
 */
package com.daldalio.cloudschool.teacher.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.daldalio.cloudschool.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseWebActivityTest {

    /**
     * The URL keeps its double slash and its "#" part, because the loaded URL must equal it
     * exactly.
     */
    private static final String URL = "https://school.example//app/simple/#/protocal-user";

    @Test
    public void showsUrlTakesTitleAndBackWalksHistoryThenCloses() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BaseWebActivity.start(caller, URL);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        BaseWebActivity activity = Robolectric.buildActivity(BaseWebActivity.class, intent).setup().get();
        BaseWebFragment fragment = (BaseWebFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.webContainer);
        WebView webView = fragment.getWebView();
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_back).getVisibility());

        TextView title = activity.findViewById(R.id.tv_title);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "用户协议");
        assertEquals("用户协议", title.getText().toString());
        // A setTitle call made after a page title has arrived still replaces the text in the title
        // view.
        activity.setTitle("班级");
        assertEquals("班级", title.getText().toString());

        // Three history entries leave two steps back. The back press and the back icon each use
        // one goBack. The third back press finds no earlier page and finishes the activity.
        for (String page : new String[]{URL, URL + "2", URL + "3"}) {
            shadowOf(webView).pushEntryToHistory(page);
        }
        activity.onBackPressed();
        activity.findViewById(R.id.iv_back).performClick();
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
