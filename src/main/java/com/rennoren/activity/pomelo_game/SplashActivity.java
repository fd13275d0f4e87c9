/*
 * Shows a splash layout for two seconds, then routes by login state: with no stored user id it
 * opens the login/register screen, otherwise it opens UuAct with an update-check flag set. The
 * splash finishes itself in both branches, so it is not left on the back stack, and pressing back
 * during the wait ends the whole process.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.rennoren.activity.pomelo_game.util.StringUtil;

/**
 * 启动画面
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initData();

    }

    private void initData() {

        // The Handler is built on the main thread, so the delayed task runs there 2000 ms after
        // onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty user id in the shared app user info is treated as not logged
                        // in.
                        if (StringUtil.isEmpty(BaiYueApp.userInfo.getUser_id())) {
                            //进入登录注册画面
                            startActivity(new Intent(SplashActivity.this,
                                    LoginsActivity.class));
                            SplashActivity.this.finish();
                        } else {
                            //进入玩游戏聊天画面
                            Intent intent = new Intent(SplashActivity.this,
                                    UuAct.class);
                            //传递是否检查更新的标识 true检更新 false不检测
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isNeedUpdate",true);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            SplashActivity.this.finish();
                        }
                    }
                });
            }
        }, 2000);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back kills the process instead of finishing the activity, so the pending delayed
            // navigation never fires.
            System.exit(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
