// Stand-in for the ipaynow plugin's PreSignMessageUtil (com.ipaynow.plugin.utils): the order fields as the string to be signed.
package com.ipaynow.plugin.utils;

import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

public class PreSignMessageUtil {
    public String appId;
    public String mhtOrderNo;
    public String mhtOrderName;
    public String mhtOrderAmt;
    public String mhtOrderDetail;
    public String mhtOrderStartTime;
    public String notifyUrl;
    public String mhtOrderType;
    public String mhtCurrencyType;
    public String mhtOrderTimeOut;
    public String mhtCharset;
    public String payChannelType;
    public String mhtReserved;

    /** "key=value" pairs of the non-empty fields, sorted by key and joined with '&'. */
    public String generatePreSignMessage() {
        Map<String, String> m = new TreeMap<String, String>();
        m.put("appId", appId);
        m.put("mhtOrderNo", mhtOrderNo);
        m.put("mhtOrderName", mhtOrderName);
        m.put("mhtOrderAmt", mhtOrderAmt);
        m.put("mhtOrderDetail", mhtOrderDetail);
        m.put("mhtOrderStartTime", mhtOrderStartTime);
        m.put("notifyUrl", notifyUrl);
        m.put("mhtOrderType", mhtOrderType);
        m.put("mhtCurrencyType", mhtCurrencyType);
        m.put("mhtOrderTimeOut", mhtOrderTimeOut);
        m.put("mhtCharset", mhtCharset);
        m.put("payChannelType", payChannelType);
        m.put("mhtReserved", mhtReserved);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) {
            if (!TextUtils.isEmpty(e.getValue())) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }
}
