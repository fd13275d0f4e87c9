package com.rennoren.activity.pomelo_game.view;

import com.ipaynow.plugin.view.IpaynowLoading;

/** The pay screens' loading: hands every call to the plugin's own loading. */
public class MyLoading implements IpaynowLoading {
	private final IpaynowLoading mLoading;

	public MyLoading(IpaynowLoading loading) {
		mLoading = loading;
	}

	@Override
	public Object show() {
		return mLoading.show();
	}

	@Override
	public void dismiss() {
		mLoading.dismiss();
	}

	@Override
	public boolean isShowing() {
		return mLoading.isShowing();
	}

	@Override
	public void setLoadingMsg(String msg) {
		mLoading.setLoadingMsg(msg);
	}
}
