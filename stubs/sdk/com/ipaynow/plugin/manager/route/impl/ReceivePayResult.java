// Stand-in for the ipaynow plugin's ReceivePayResult (com.ipaynow.plugin.manager.route.impl).
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams responseParams);
}
