/*
 * Configuration for the im module in the social business area. The base config reaches the
 * settings through getConfigData, which returns the single ImConfigData owned by this instance.
 * ImConfigData holds five tip frequencies that default to 60 until parseFrequencies overwrites
 * them from string values in a map.
 */
package com.yy.mobile.plugin.im.core.config;

import com.garvato.core.config.BaseConfig;
import com.garvato.core.config.BssCode;
import com.garvato.core.config.Config;

import java.util.Map;

/**
 * im plugin 配置.
 */
public class ImConfig extends BaseConfig {

    private ImConfigData data = new ImConfigData();

    /**
     * Delegates to getModule, so a subclass overriding getModule changes both results.
     */
    @Override
    public BssCode.MaxEnum getMaxEnum() {
        return getModule();
    }

    @Override
    public Config.Data getConfigData() {
        return getImConfigData();
    }

    public BssCode.Max getModule() {
        return BssCode.Max.social;
    }

    @Override
    public String getModuleName() {
        return "im";
    }

    public ImConfigData getImConfigData() {
        return data;
    }

    /**
     * Non-static inner class, so each instance is tied to the ImConfig that created it.
     */
    public class ImConfigData implements Config.Data {

        /** 被攻破风险提示频率 */
        public int compromiseTipsFrequency = 60;
        /** 诈骗防范提示频率 */
        public int moneyFraudTipsFrequency = 60;
        /** 防假冒提示频率 */
        public int antiOfficialTipsFrequency = 60;
        /** 广告提示频率 */
        public int antiAdvertisingTipsFrequency = 60;
        /** 粗俗用语提示频率 */
        public int vulgarTipsFrequency = 60;


        @Override
        public void parseFrequencies(Map<String, String> map, Map<String, String> defaultMap) {
            // Integer.valueOf throws NumberFormatException when a key is missing or its value is
            // not a number. Fields assigned before the failing key keep their new values, and
            // later ones keep their previous values.
            compromiseTipsFrequency = Integer.valueOf(map.get("im_compromise_tips_frequency"));

            moneyFraudTipsFrequency = Integer.valueOf(map.get("im_money_fraud_tips_frequency"));

            antiOfficialTipsFrequency = Integer.valueOf(map.get("im_anti_official_tips_frequency"));

            antiAdvertisingTipsFrequency = Integer.valueOf(map.get("im_anti_advertising_tips_frequency"));

            vulgarTipsFrequency = Integer.valueOf(map.get("im_vulgar_tips_frequency"));
        }

        @Override
        public String toString() {
            return "Data{" +
                    "imCompromiseTipsFrequency=" + compromiseTipsFrequency +
                    ", imMoneyFraudTipsFrequency=" + moneyFraudTipsFrequency +
                    ", imAntiOfficialTipsFrequency=" + antiOfficialTipsFrequency +
                    ", imAntiAdvertisingTipsFrequency=" + antiAdvertisingTipsFrequency +
                    ", imVulgarTipsFrequency=" + vulgarTipsFrequency +
                    '}';
        }
    }
}
