/*
 * Applies one fixed window setup to an activity: a translucent status bar and a soft keyboard that
 * starts hidden.
 */
package com.rennoren.activity.pomelo_game.util;

import android.app.Activity;
import android.view.WindowManager;

public class ActivityUtil {



    public static void setWindowStatusBarColor(Activity activity) {
        try {

            //设置状态栏透明
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            //隐藏软键盘
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
