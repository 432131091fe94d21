/*
 * Maps warning-tip type codes to fixed tip texts, and to display durations in milliseconds taken
 * from the IM config. Both lookups switch on the same codes, but not every code is in both.
 * TIP_HARASS has text but no duration case. Unknown codes give null text and the 60-minute
 * default.
 */
package com.yy.mobile.plugin.im.ui;

import android.text.SpannableString;

import com.yy.mobile.plugin.im.core.config.ImConfig;
import com.yy.mobile.plugin.im.core.foundation.CommonConfig;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.ICoreManagerBase;

public class ChatWarnTips {

    /**
     * Type codes accepted by both lookups; no constant uses 6, and TIP_HARASS sits apart at 1001.
     */
    public static final int TIP_INSULT = 1;
    public static final int TIP_ILLEGAL_AD = 2;
    public static final int TIP_IMPERSONATE = 3;
    public static final int TIP_PROPERTY = 4;
    public static final int TIP_ACCOUNT_SAFETY = 5;
    public static final int TIP_SHOPPING = 7;
    public static final int TIP_HARASS = 1001;

    public static final String TIP_INSULT_TEXT = "如果对方言语冒犯了你，请举报或拉黑";
    public static final String TIP_ILLEGAL_AD_TEXT = "如果对方非法传播广告内容，请举报或拉黑";
    public static final String TIP_IMPERSONATE_TEXT = "若对方自称官方人员，请一定要先核实对方身份，谨防受骗!查看官方人员识别方法";
    public static final String TIP_PROPERTY_TEXT = "聊天中若涉及财产操作，请一定要先核实对方身份，谨防受骗，以免财产损失";
    public static final String TIP_ACCOUNT_SAFETY_TEXT = "为了您的帐号安全，请勿将帐号的安全信息告知他人(如密码、验证码等）";
    public static final String TIP_HARASS_TEXT = "如果对方的言语对你造成了骚扰，请举报或拉黑";
    public static final String TIP_SHOPPING_TEXT ="ExampleApp官方提醒您: 为保障您的消费权益，请使用官方交易工具进行电商交易";

    /**
     * Multiplier that turns config values given in minutes into milliseconds: 60 × 1000 = 60,000.
     */
    public static final long ONE_MINUTE_MS = 60 * 1000;
    public static final int TYPE_SIMPLE = 1;
    public static final int TYPE_DETAIL = 2;

    private static final String TAG = ChatWarnTips.class.getSimpleName();

    /**
     * Returns null for any code without a case, so callers get null rather than an empty text.
     */
    private static String getChatWarnTipContent(int type) {
        String text = null;
        switch(type){
            case TIP_INSULT:
                text = TIP_INSULT_TEXT;
                break;
            case TIP_ILLEGAL_AD:
                text = TIP_ILLEGAL_AD_TEXT;
                break;
            case TIP_IMPERSONATE:
                text = TIP_IMPERSONATE_TEXT;
                break;
            case TIP_PROPERTY:
                text = TIP_PROPERTY_TEXT;
                break;
            case TIP_ACCOUNT_SAFETY:
                text = TIP_ACCOUNT_SAFETY_TEXT;
                break;
            case TIP_HARASS:
                text = TIP_HARASS_TEXT;
                break;
            case TIP_SHOPPING:
                text = TIP_SHOPPING_TEXT;
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * Wraps the tip text in a SpannableString. Returns null when the type has no text, and also
     * when building the span throws, since the Throwable is only logged.
     */
    public static SpannableString getChatWarnTipContentSpan(int type) {
        String text = getChatWarnTipContent(type);
        SpannableString content = null;
        try {
            if (!StringUtils.isNullOrEmpty(text)) {
                content = new SpannableString(text);
                switch (type) {
                }
            }
        } catch (Throwable t) {
            Logger.info(TAG, "[getChatWarnTipContentSpan] throwable=" + t);
        }
        return content;
    }


    /**
     * Reads the config item from CommonConfig on every call and scales the per-type minutes to
     * milliseconds. For example, a vulgarTipsFrequency of 30 gives 30 × 60,000 = 1,800,000 ms.
     * TIP_SHOPPING returns 0, while TIP_HARASS and unknown codes keep the 60 × 60,000 = 3,600,000
     * ms default.
     */
    public static long getChatWarnTipDuration(int type){
        ImConfig.ImConfigData config = ICoreManagerBase.getCore(CommonConfig.class).getConfigItem();
        //Default value 60 minutes ms
        long result = 60 * ONE_MINUTE_MS;
        switch(type){
            case TIP_INSULT:
                result = config.vulgarTipsFrequency * ONE_MINUTE_MS;
                break;
            case TIP_ILLEGAL_AD:
                result =  config.antiAdvertisingTipsFrequency * ONE_MINUTE_MS;
                break;
            case TIP_IMPERSONATE:
                result =  config.antiOfficialTipsFrequency * ONE_MINUTE_MS;
                break;
            case TIP_PROPERTY:
                result =  config.moneyFraudTipsFrequency * ONE_MINUTE_MS;
                break;
            case TIP_ACCOUNT_SAFETY:
                result =  config.compromiseTipsFrequency * ONE_MINUTE_MS;
                break;
            case TIP_SHOPPING:
                result = 0;
                break;
            default:
                break;
        }
        return result;
    }
}
