/*
 * Covers the first-run agreement dialog and what follows from the user's choice. Each test uses
 * AppTestSupport.launch without a stored agreement, so MainActivity shows the dialog. Confirming
 * it makes App.getIwxapi non-null, removes the dialog and leaves the splash visible until the
 * WebView client reports a finished page. Cancelling it finishes the activity and leaves getIwxapi
 * null. Both tests rely on state App keeps between launches in the same test.
 */
package com.daldalio.cloudschool.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.daldalio.cloudschool.teacher.ui.main.MainActivity;
import com.daldalio.cloudschool.teacher.ui.web.BaseWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 1, and the app's start: launches App and MainActivity as Android does, accepts the agreement
 * by tapping agree, and prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchAgreeThenLaterLaunchSkipsDialog() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertNull(app.getIwxapi());
        // launch is used rather than launchAgreed, so nothing is stored yet and the agreement
        // dialog is built.
        MainActivity activity = AppTestSupport.launch().get();

        TextView content = activity.findViewById(R.id.tv_content);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // The dialog text carries exactly two tappable links. Tapping the first must open
        // BaseWebActivity on the user protocol page, passed as the EXTRA_WEB_URL string extra.
        assertEquals(2, links.length);
        links[0].onClick(content);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://school.example//app/simple/#/protocal-user", started.getStringExtra("EXTRA_WEB_URL"));

        activity.findViewById(R.id.tv_confirm).performClick();
        // Accepting is what creates this object; before the tap it was null.
        assertNotNull(app.getIwxapi());
        // tv_content belongs to the dialog, so its absence shows the dialog has been dismissed.
        assertNull(activity.findViewById(R.id.tv_content));
        View splash = activity.findViewById(R.id.splashLayout);
        assertEquals(View.VISIBLE, splash.getVisibility());
        WebView webView = activity.getWebView();
        // The page never really loads under Robolectric, so onPageFinished is called by hand; that
        // call is what hides the splash.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://school.example//app/teacher/#/home/");
        assertEquals(View.GONE, splash.getVisibility());
        printScreen(activity);

        // A second launch in the same test finds the agreement that the confirm tap stored, so no
        // dialog is built.
        MainActivity second = AppTestSupport.launch().get();
        assertNull(second.findViewById(R.id.tv_content));
    }

    @Test
    public void refuseFinishes() {
        MainActivity activity = AppTestSupport.launch().get();
        activity.findViewById(R.id.tv_cancel).performClick();
        assertTrue(activity.isFinishing());
        // Refusing must not run the setup that confirm runs, so the object stays null.
        assertNull(((App) RuntimeEnvironment.getApplication()).getIwxapi());
    }

    /**
     * Prints the page URL, user agent, JS objects and toolbar state for a reader of the test
     * output. Its only check is that the activity is still running after the splash is gone.
     */
    private static void printScreen(MainActivity activity) {
        WebView webView = activity.getWebView();
        System.out.println("page url:   " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("user agent: " + webView.getSettings().getUserAgentString());
        System.out.println("JS objects: xgjapp=" + (shadowOf(webView).getJavascriptInterface("xgjapp") != null)
                + ", xgj=" + (shadowOf(webView).getJavascriptInterface("xgj") != null));
        System.out.println("splash:     " + visibility(activity.findViewById(R.id.splashLayout)));
        System.out.println("no network: " + visibility(activity.findViewById(R.id.layout_no_network)));
        System.out.println("toolbar:    back " + visibility(activity.findViewById(R.id.iv_back))
                + ", title \"" + ((TextView) activity.findViewById(R.id.tv_title)).getText()
                + "\", menu " + visibility(activity.findViewById(R.id.iv_menu)));
        assertFalse(activity.isFinishing());
    }

    private static String visibility(View view) {
        // Both INVISIBLE and GONE print as hidden.
        return view.getVisibility() == View.VISIBLE ? "visible" : "hidden";
    }
}
