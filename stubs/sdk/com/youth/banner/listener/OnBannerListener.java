// Stand-in for com.youth.banner 1.4's OnBannerListener: tap on the page at a 0-based position.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
