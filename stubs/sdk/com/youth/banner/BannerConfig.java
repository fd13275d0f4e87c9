// Stand-in for com.youth.banner 1.4's BannerConfig: banner styles.
package com.youth.banner;

public class BannerConfig {
    public static final int CIRCLE_INDICATOR = 1;
}
