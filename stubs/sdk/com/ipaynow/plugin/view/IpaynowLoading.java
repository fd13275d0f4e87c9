// Stand-in for the ipaynow plugin's IpaynowLoading (com.ipaynow.plugin.view): the progress shown while paying.
package com.ipaynow.plugin.view;

public interface IpaynowLoading {
    Object show();

    void dismiss();

    boolean isShowing();

    void setLoadingMsg(String msg);
}
