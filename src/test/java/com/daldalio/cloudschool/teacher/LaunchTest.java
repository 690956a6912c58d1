package com.daldalio.cloudschool.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.daldalio.cloudschool.teacher.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchShowsAgreement() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertNull(app.getIwxapi());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        View content = activity.findViewById(android.R.id.content);
        View agree = content.findViewById(R.id.tv_confirm);
        assertNotNull(agree);
        WebView webView = activity.getWebView();
        ShadowWebView shadow = shadowOf(webView);
        System.out.println("url=" + shadow.getLastLoadedUrl());
        System.out.println("ua=" + webView.getSettings().getUserAgentString());
        agree.performClick();
        assertNotNull(app.getIwxapi());
        assertTrue(shadow.getLastLoadedUrl().startsWith("https://school.example//app/teacher/"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashLayout).getVisibility());
    }
}
