/*
 * Shows the members of the current user's clan and lets one be picked and returned to the caller.
 * Each onResume fetches the member list on a worker thread and passes it to the handler. The
 * handler pulls out the member whose clan type is "9" and shows that member in the top row with
 * head image and title, and CallUserAdapter lists the rest. A SHOWDIALOG message, posted when the
 * top row is tapped, ends the activity with RESULT_OK and user_id and user_name extras. The fields
 * list and userInfo are written only on the main thread, by the handler.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.adapter.CallUserAdapter;
import com.rennoren.activity.pomelo_game.bean.FamilyInfo;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.view.DividerItemDecoration;

import java.util.List;

/**
 * 联系人点击
 * 需要加群主
 * 邀请联系人展示界面
 */
public class CallUserActivity extends Activity implements View.OnClickListener{

    private RecyclerView contactList;
    private CallUserAdapter adapter;
    /**
     * Member list from the last fetch, minus the entry initUserList removed; the adapter is built
     * from it.
     */
    private List<UserInfo> list;
    private LinearLayoutManager layoutManager;
    private Button bt_friendlist_back;
    private LinearLayout ll_familylayout;

    private TextView family_name;
    /**
     * Member shown in the top row, or null when the list had no clan type "9" entry; onClick reads
     * it to build the result.
     */
    private UserInfo userInfo;
    private LinearLayout ll_friend_item;
    private RelativeLayout ll_addfamily_item;
    private TextView familymen_name;
    private ImageView iv_familyimg;
    private FamilyInfo familyInfo;

    private TextView tv_mytitle;
    private static final int SHOW_NEWIMG = 2;
    private static final int SHOW_FAMILYINFO = 3;
    private static final int HASNOFAMILY = 4;
    private static final int SHOWFAMILYMEM = 6;
    /**
     * Public, so code holding the handler can post it too; the message's Bundle data become the
     * result extras.
     */
    public static final int SHOWDIALOG = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calluser);

        contactList = (RecyclerView) findViewById(R.id.contact_list);
        // Created once here but attached to the RecyclerView only in the handler, once data
        // arrives.
        layoutManager = new LinearLayoutManager(this);
        contactList.addItemDecoration(new DividerItemDecoration(CallUserActivity.this, LinearLayoutManager.VERTICAL));

        family_name = (TextView) findViewById(R.id.family_name);//家族名称
        ll_familylayout = (LinearLayout) findViewById(R.id.ll_familylayout);
        bt_friendlist_back = (Button) findViewById(R.id.bt_friendlist_back);
        ll_friend_item = (LinearLayout) findViewById(R.id.ll_friend_item);
        iv_familyimg = (ImageView) findViewById(R.id.iv_familymenimg);
        familymen_name = (TextView) findViewById(R.id.familymen_name);
        tv_mytitle = (TextView) findViewById(R.id.tv_mytitle); //家族成员头衔

        bt_friendlist_back.setOnClickListener(this);
        ll_familylayout.setOnClickListener(this);
        ll_friend_item.setOnClickListener(this);
    }

    /**
     * Finds the first member with clan type "9", removes it from list and returns it, or returns
     * null when none matches or the list is empty. Returning right after the remove keeps the loop
     * from reading past the shortened list: with size 3 and a match at index 1, the list drops to
     * 2 entries and the loop stops there. The field userInfo is overwritten on each pass, so the
     * caller assigns the return value back to it.
     */
    private UserInfo initUserList() {

        int size = list.size();

        for(int i =0;i<size;i++){
            userInfo = list.get(i);
            if(StringUtil.equalStr(userInfo.getClan_type(),"9")){ //俱乐部馆主
                list.remove(userInfo);
                return userInfo;
            }
        }

        return null;
    }

    @Override
    protected void onResume() {
        // Refetches on every resume, so returning to the screen reloads the members; the network
        // call runs off the main thread and only the handler touches views.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                List<UserInfo> members = NetUtil.getFamilyMemList(BaiYueApp.userInfo.getClan_id(), "1");
                handler.obtainMessage(SHOWFAMILYMEM, members).sendToTarget();
            }
        });
        t.start();
        super.onResume();
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may update
     * views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case SHOW_NEWIMG://显示头像详情
                    try{
                        // If this arrives before the first fetch built the adapter, the exception
                        // is caught and nothing is redrawn.
                        adapter.notifyDataSetChanged();
                    }catch(Exception e){
                    }
                    break;
                case SHOW_FAMILYINFO:
                    family_name.setText(familyInfo.getClan_name());
                    break;
                case HASNOFAMILY:
                    ll_familylayout.setVisibility(View.GONE);
                    break;
                case SHOWFAMILYMEM:
                    list = (List<UserInfo>) msg.obj;
                    // Removes the top-row member before the adapter is built, so that member does
                    // not also appear in the list.
                    userInfo = initUserList();
                    // The adapter gets this handler as well, so it can post messages back here.
                    adapter = new CallUserAdapter(CallUserActivity.this,list,handler);
                    contactList.setLayoutManager(layoutManager);
                    contactList.setAdapter(adapter);

                    if(userInfo!=null){
                        familymen_name.setText(userInfo.getUser_name());

                        ImageHelper imageHelper = new ImageHelper(CallUserActivity.this, 0, 0);

                        String imgurl = ImageHelper.getUserHeadImageUrlByUserId(userInfo.getUser_id());
                        imageHelper.display(iv_familyimg, imgurl);

                        //如果有头衔，则显示头衔
                        if(!StringUtil.isEmpty(userInfo.getTitle())){
                            tv_mytitle.setVisibility(View.VISIBLE);
                            String mytitle = userInfo.getTitle();
                            // Drops the first character: a title "xAB" shows as "AB", and a
                            // one-character title shows as empty text.
                            String title = mytitle.substring(1,mytitle.length());
                            tv_mytitle.setText(title);
                        }
                    }

                    break;
                case SHOWDIALOG:
                    // The extras come from the message's Bundle, so the user_id and user_name keys
                    // set in toOtherUserInfo reach the caller through setResult.
                    Intent intent = new Intent();
                    intent.putExtras(msg.getData());
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.bt_friendlist_back:
                finish();
                break;
            case R.id.ll_friend_item:
                // Null when the fetch found no clan type "9" member or hasn't finished yet, and
                // then the tap does nothing.
                if(userInfo!=null)
                toOtherUserInfo(userInfo.getUser_id(),userInfo.getUser_name());
                break;
        }
    }
    //条目和邀请
    private void toOtherUserInfo(String user_id, String user_name) {
        // Goes through the handler instead of finishing directly, so every SHOWDIALOG sender ends
        // the activity the same way.
        Message msg = new Message();
        msg.what = SHOWDIALOG;
        Bundle bundle = new Bundle();
        bundle.putString("user_id",user_id);
        bundle.putString("user_name",user_name);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
    @Override
    protected void onDestroy() {
        // Drops messages still queued, so a fetch result that landed just before destroy does not
        // update views afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
