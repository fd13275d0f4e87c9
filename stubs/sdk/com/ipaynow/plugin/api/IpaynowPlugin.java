// Stand-in for the ipaynow payment plugin (com.ipaynow.plugin.api): a billing service that never takes money; every order ends unpaid, respCode "02".
package com.ipaynow.plugin.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;

public class IpaynowPlugin {
    private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();
    private Context context;
    private IpaynowLoading loading;
    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
    }

    public IpaynowPlugin init(Context context) {
        this.context = context;
        return this;
    }

    public IpaynowLoading getDefaultLoading() {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        return new IpaynowLoading() {
            @Override
            public Object show() {
                dialog.show();
                return dialog;
            }

            @Override
            public void dismiss() {
                dialog.dismiss();
            }

            @Override
            public boolean isShowing() {
                return dialog.isShowing();
            }

            @Override
            public void setLoadingMsg(String msg) {
                dialog.setMessage(msg);
            }
        };
    }

    public IpaynowPlugin setCustomLoading(IpaynowLoading loading) {
        this.loading = loading;
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    /** Takes the signed order ("k=v&...&mhtSignature=..&mhtSignType=MD5"); the order is left unpaid. */
    public void pay(String signedRequest) {
        String orderNo = "";
        // Only mhtOrderNo is read, and only to name the order in respMsg; the mhtSignature is
        // never checked, unlike the real service, which rejects an order whose signature does not
        // match.
        for (String kv : signedRequest.split("&")) {
            if (kv.startsWith("mhtOrderNo=")) {
                orderNo = kv.substring("mhtOrderNo=".length());
            }
        }
        final IpaynowLoading shown = loading;
        final ReceivePayResult to = receiver;
        final ResponseParams result = new ResponseParams();
        result.respCode = "02";
        result.errorCode = "";
        result.respMsg = "order " + orderNo + " not paid";
        if (shown != null) {
            shown.setLoadingMsg("正在支付");
            shown.show();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shown != null) {
                    shown.dismiss();
                }
                to.onIpaynowTransResult(result);
            }
        });
    }
}
