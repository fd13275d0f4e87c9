// Stand-in for the ipaynow plugin's ResponseParams (com.ipaynow.plugin.manager.route.dto): "00" paid, "01" failed, "02" cancelled/unpaid.
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
