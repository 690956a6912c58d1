/*
 * Confirm popup whose content text gets tappable, link-colored spans over the 《用户协议》 and 《隐私政策》
 * markers. Tapping a marker opens the matching web page through BaseWebActivity, using the context
 * saved at construction. The spans are built when the popup content is set up, from the text
 * already in the content view or, if that is empty, from a string resource.
 */
package com.daldalio.cloudschool.teacher.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.impl.ConfirmPopupView;
import com.daldalio.cloudschool.teacher.R;
import com.daldalio.cloudschool.teacher.ui.web.BaseWebActivity;

public class ProtocolLinkDialog extends ConfirmPopupView {

    /**
     * Used to read resources and to start the web activity from span clicks.
     */
    private Context context;

    public ProtocolLinkDialog(Context context) {
        super(context, R.layout.layout_dialog_confirm_protocol);
        this.context = context;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        setAgreementClick(findViewById(R.id.tv_content));
    }

    private void setAgreementClick(TextView tvAgreement) {
        // If the content view is missing, nothing is changed.
        if (tvAgreement == null) {
            return;
        }
        String strAgreement = tvAgreement.getText().toString();
        if (TextUtils.isEmpty(strAgreement)) {
            strAgreement = context.getResources().getString(R.string.service_privacy_policy_txt);
        }
        // Both markers must be present. If either is missing, the text is shown plain with no
        // links; this also applies to the fallback resource text.
        if(!strAgreement.contains("《用户协议》")||!strAgreement.contains("《隐私政策》")){
            tvAgreement.setText(strAgreement);
            return;
        }
        //找到协议的位置 用户协议
        int agreementIndex = strAgreement.indexOf("《用户协议》");
        //隐私政策协议
        int privacyIndex = strAgreement.indexOf("《隐私政策》");

        // Two separate span objects are needed because one span instance can cover only one range
        // in a Spannable.
        ForegroundColorSpan agreementColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.textColorLink));
        ForegroundColorSpan privacyColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.textColorLink));

        //ClickableSpan 处理服务协议
        ClickableSpan clickableSpanAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startWebActivity("https://school.example//app/simple/#/protocal-user");
            }
        };
        //ClickableSpan 处理隐私政策协议
        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //隐私政策协议
                startWebActivity("https://school.example//app/simple/#/protocal-privacy");
            }
        };
        SpannableString spannableString = new SpannableString(strAgreement);
        // Each marker is six characters long (two brackets plus four characters), so the span
        // covers exactly the marker. indexOf finds only the first occurrence, so later repeats of
        // a marker stay plain.
        spannableString.setSpan(clickableSpanAgreement, agreementIndex, agreementIndex + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpanPrivacy, privacyIndex, privacyIndex + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(agreementColorSpan, agreementIndex, agreementIndex + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyColorSpan, privacyIndex, privacyIndex + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvAgreement.setText(spannableString);
        // Without LinkMovementMethod, taps on a ClickableSpan are not delivered.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void startWebActivity(String linkUrl) {
        if (TextUtils.isEmpty(linkUrl)) {
            return;
        }
        BaseWebActivity.start(context, linkUrl);
    }
}
