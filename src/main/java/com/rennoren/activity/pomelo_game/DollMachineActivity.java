/*
 * Shows the doll-machine list screen. It has a grid of machines that refreshes every 30 seconds
 * while the activity is started, a notice banner that reloads on each resume, and a short ticker
 * that slides in when a chat room message reports a catch. Network calls run on plain threads that
 * store results in fields and then post to the main-thread handler, whose switch on msg.what makes
 * every view update. The chat room id is fetched once in onCreate, the room is joined from the
 * handler, and onDestroy leaves the room and unregisters the observer. Banner clicks either open a
 * web page or fetch share info, which then picks between the invite-share popup and a popup for
 * sharing or entering a friend's 7-character invite code.
 */
package com.rennoren.activity.pomelo_game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.squareup.picasso.Picasso;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.rennoren.activity.pomelo_game.adapter.CatchWWAdapter;
import com.rennoren.activity.pomelo_game.adapter.MachineGridViewAdapter;
import com.rennoren.activity.pomelo_game.bean.MachineBean;
import com.rennoren.activity.pomelo_game.bean.ShareInfoBean;
import com.rennoren.activity.pomelo_game.bean.WWJTalkBean;
import com.rennoren.activity.pomelo_game.bean.WWJbannerBean;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.NetUtil;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.util.WechatShareManager;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 娃娃机列表
 *
 */
public class DollMachineActivity extends Activity implements OnClickListener{
	private ImageView iv_userimg;
	private GridView gv_dollmachinelist;
	private MachineGridViewAdapter adapter;
	/**
	 * Backing list for the grid adapter. After the first load it is cleared and refilled in place,
	 * so the adapter keeps pointing at the same list object.
	 */
	private List<MachineBean> machineBeanList;
	private ListView lv_catchww;
	/**
	 * Three-row list behind the catch ticker, built by initCatchWWList and refilled in place like
	 * machineBeanList.
	 */
	private List<WWJTalkBean> list;
	private Banner viewpager;
	/**
	 * Banner entries from the last fetch. The REFBANNER case and the banner click listener both
	 * index into it by position, so image order must match entry order.
	 */
	private List<WWJbannerBean> bannerList;

	private Tencent mTencent;
	private WechatShareManager mShareManager;//wx分享管理
	public static final int SHARE_CLIENT = 1;
	/**
	 * Set from the KEY_SHARE_TYPE intent extra in onCreate, defaulting to SHARE_CLIENT.
	 */
	private int mShareType = SHARE_CLIENT;
	public static final String KEY_SHARE_TYPE = "key_share_type";

	private static final int GETDOLLMACHINELISTOK = 0X01;
	public static final int TODOLLMACHINE = 0X02;
	private static final int INVITEFINAL = 0X03;
	private static final int GETSHAREINFO = 0X04;
	private static final int REFBANNER = 0X05;
	private static final int GETCHATROOMID = 0X06;
	/**
	 * Status values returned by NetUtil.processShareInviteCode and matched in setCodeFinal, where
	 * 1 is handled as success.
	 */
	private static final int SETCODE0 = 0;
	private static final int SETCODE3 = -3;
	private static final int SETCODE5 = -5;
	private static final int SETCODE6 = -6;
	private static final int SOMEONECATCHWW = 0X07;
	private static final int AOVER = 0X08;
	private static final int LISTVIEWGONE = 0X09;

	private CatchWWAdapter catchWWAdapter;
	private String chatroomId;
	private ShareInfoBean shareInfoBean;
	private QQShare qqShare;
	private View parentView;
	private Button bt_back;
	/**
	 * Kept in a field rather than a local so setCodeFinal and onDestroy can dismiss the code-entry
	 * popup.
	 */
	private PopupWindow popCode;
	/**
	 * Static, so once it is read from BaiYueApp.mAppid the value carries over to later instances
	 * of this activity.
	 */
	private static String appId;
	/**
	 * Summary text used by both the QQ and the WeChat invite share.
	 */
	private static String shareContext = "帮忙填下邀请码，咱俩都能获得1次免费抓娃娃机会...抓到包邮";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dollmachine);
		// A separate inflated copy of the layout, kept only as the parent view passed to
		// showAtLocation by the popup methods.
		parentView = getLayoutInflater().inflate(R.layout.activity_dollmachine, null);
		iv_userimg = (ImageView) findViewById(R.id.iv_userimg);
		viewpager = (Banner) findViewById(R.id.viewpager);
		bt_back = (Button) findViewById(R.id.bt_back);
		lv_catchww = (ListView) findViewById(R.id.lv_catchww);
		ImageHelper helper=new ImageHelper(DollMachineActivity.this, 50, 0, false);
		String url= ImageHelper.getUserHeadImageUrlByUserId(BaiYueApp.userInfo.getUser_id());
		helper.display(iv_userimg, url);
		gv_dollmachinelist = (GridView) findViewById(R.id.gv_dollmachinelist);
		iv_userimg.setOnClickListener(this);
		bt_back.setOnClickListener(this);
	  	mShareManager = WechatShareManager.getInstance(this);
        if(appId ==null){
            appId = BaiYueApp.mAppid;
        }
        // The QQ SDK instance and share object are built only when an app id exists. Without one,
        // qqShare stays null and doShareToQQ does nothing.
        if (appId != null && qqShare == null) {
            mTencent = Tencent.createInstance(appId, this);
            qqShare = new QQShare(this, mTencent.getQQToken());
        }
        mShareType = getIntent().getIntExtra(KEY_SHARE_TYPE,SHARE_CLIENT);
		// Starts a chain: the fetched id returns as GETCHATROOMID, and the handler then joins the
		// room.
		getChatRoomId();
	}

	/**
	 * Fetches invite info off the main thread into shareInfoBean, then sends GETSHAREINFO so the
	 * handler can choose a popup. It is reached from a banner whose notice_url equals share.
	 */
	private void getShareInfo() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				shareInfoBean= NetUtil.getUserShareInfo(BaiYueApp.userInfo.getUser_id());
				handler.sendEmptyMessage(GETSHAREINFO);
			}
		});
		t.start();
	}
	private void getChatRoomId() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// The id is kept in chatroomId for onDestroy to leave the room, and it is also
				// passed in the message bundle under chatRoomId.
				chatroomId = NetUtil.getGlobalChatroomid();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("chatRoomId", chatroomId);
				msg.setData(bundle);
				msg.what = GETCHATROOMID;
				handler.sendMessage(msg);
			}
		});
		t.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_back:
				DollMachineActivity.this.finish();
                break;
			case R.id.iv_userimg:// 个人信息
				Intent intent = new Intent(DollMachineActivity.this, WWJMyInfoAct.class);
				startActivity(intent);
				break;
			}
	}
	/**
	 * Self-rescheduling timer that reloads the machine grid.
	 */
	Handler refHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			try {
				// Pending messages are cleared first, so a repeated send (for example onStart
				// after a quick stop and start) cannot stack several 30-second loops.
				refHandler.removeCallbacksAndMessages(null);
			}catch(Exception e){}
			getMachineList();
			// Queues the next refresh 30000 ms later. onStop removes it, so refreshing happens
			// only between onStart and onStop.
			refHandler.sendEmptyMessageDelayed(0, 30000);
		};
	};
	@Override
	protected void onStart() {
		// Triggers the first refresh at once; the handler then keeps rescheduling itself.
		refHandler.sendEmptyMessage(0);
		super.onStart();
	}
	@Override
	protected void onStop() {
		try {
			refHandler.removeCallbacksAndMessages(null);
		}catch(Exception e){}
		super.onStop();
	}

	/**
	 * Loads banner notices in the background. The REFBANNER case then rebuilds the banner from
	 * bannerList.
	 */
	private void refBannerList() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				bannerList=NetUtil.getDollNoticeList(BaiYueApp.userInfo.getUser_id());
				handler.sendEmptyMessage(REFBANNER);
			}
		});
		t.start();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so shareInfoBean and the banner notices are refetched each time
		// the activity returns to the foreground.
		getFreeTimes();
		refBannerList();
		super.onResume();
	}

	/**
	 * 获取娃娃机列表
	 */
	private void getMachineList() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				final List<MachineBean> result = NetUtil.getMachineList(BaiYueApp.userInfo.getUser_id());
				// The list swap is posted to handler before GETDOLLMACHINELISTOK goes to the same
				// handler. Queue order therefore updates the list before the adapter is created or
				// notified.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The first result becomes the adapter's list itself. Later non-null
						// results replace its contents in place, and a null result leaves the
						// previous machines on screen.
						if(machineBeanList==null){
							machineBeanList = result;
						}else if(result!=null){
							machineBeanList.clear();
							machineBeanList.addAll(result);
						}
					}
				});
				handler.sendEmptyMessage(GETDOLLMACHINELISTOK);
			}
		});
		t.start();
	}
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETDOLLMACHINELISTOK:
				// The adapter is created once, on the first load, bound to machineBeanList, which
				// is only changed in place afterwards.
				if(adapter==null) {
					adapter = new MachineGridViewAdapter(DollMachineActivity.this, machineBeanList, handler);
					gv_dollmachinelist.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				break;
			case TODOLLMACHINE:// 去抓娃娃
				Intent intent = new Intent(DollMachineActivity.this, MuppetGameActivity.class);
				// The incoming message bundle is forwarded unchanged as the game screen's extras.
				intent.putExtras(msg.getData());
				startActivity(intent);
				break;
			case INVITEFINAL:
				// arg1 carries the status that addShareCode got from processShareInviteCode.
				setCodeFinal(msg.arg1);
				break;
			case GETSHAREINFO:
				if(shareInfoBean!=null){
					// A non-zero getInvite_me opens the share popup directly. Zero opens the popup
					// that also allows entering an invite code. If the fetch returned null,
					// nothing is shown.
					if(shareInfoBean.getInvite_me()!=0){
						setShareDialog();
					}
					else{
						setSeachShareDialog();
					}
				}

				break;
			case GETCHATROOMID:
				joinChatRoom(msg.getData().getString("chatRoomId"));
				break;
				case REFBANNER:
					// URLs are copied in bannerList order, so a click at position n maps back to
					// bannerList.get(n) in the listener below.
					List<String> images=new ArrayList<>();
					for(int i=0;i<bannerList.size();i++){
						images.add(bannerList.get(i).getImg_url());
					}
					viewpager.setImageLoader(new GlideImageLoader());
					viewpager.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);//设置Banner样式
					viewpager.setImages(images);//设置图片源
					// Each slide stays 2000 ms before the banner advances.
					viewpager.setDelayTime(2000);
					viewpager.setOnBannerListener(new OnBannerListener() {
						@Override
						public void OnBannerClick(int position) {
							WWJbannerBean bean=bannerList.get(position);
							// A notice_url equal to share starts the invite flow instead of
							// opening a web page.
							if(StringUtil.equalStr(bean.getNotice_url(),"share")){//分享
								getShareInfo();
							}else{
								setWebViewAct(bean.getTitle(),bean.getNotice_url());
							}

						}
					});
					viewpager.start();
					break;
				case SOMEONECATCHWW:
					// If the ticker is hidden, it is filled and the slide animation starts.
					// Otherwise an animation is running: the same data is requeued 4000 ms later,
					// which matches the 3000 ms plus 1000 ms the running animation takes before
					// the list is hidden.
					if(!lv_catchww.isShown()){
						if(list==null){
							list=initCatchWWList(msg.getData().getString("user_id"),msg.getData().getString("user_name"));
							catchWWAdapter=new CatchWWAdapter(DollMachineActivity.this,list);
							lv_catchww.setAdapter(catchWWAdapter);
						}else {
							list.clear();
							list.addAll(initCatchWWList(msg.getData().getString("user_id"),msg.getData().getString("user_name")));
							catchWWAdapter.notifyDataSetChanged();
						}
						// The real entry is row 1 of three. The list starts at row 2 and
						// smooth-scrolls to row 1, so the entry slides in. AOVER later scrolls to
						// blank row 0 to slide it out.
						lv_catchww.setSelection(2);
						lv_catchww.setVisibility(View.VISIBLE);
						// Posted so the scroll runs after the list has been laid out with its new
						// visibility.
						lv_catchww.post(new Runnable() {
							@Override
							public void run() {
								lv_catchww.smoothScrollToPosition(1);
							}
						});
						handler.sendEmptyMessageDelayed(AOVER,3000);
					}else{
						//列表在播动画过程中
						Message message=new Message();
						message.setData(msg.getData());
						message.what=msg.what;
						handler.sendMessageDelayed(message,4000);
					}
					break;
				case AOVER:
					lv_catchww.post(new Runnable() {
						@Override
						public void run() {
							lv_catchww.smoothScrollToPosition(0);
						}
					});

					// Hides the list 1000 ms after the slide-out scroll starts, ending the cycle
					// that the SOMEONECATCHWW requeue delay is matched to.
					handler.sendEmptyMessageDelayed(LISTVIEWGONE,1000);
					break;
				case LISTVIEWGONE:
					lv_catchww.setVisibility(View.GONE);
					break;
			}
		}
	};
	/**
	 * Receives batches of chat room messages. Only text messages whose content is JSON with type
	 * 105 become SOMEONECATCHWW messages; anything else is skipped.
	 */
	Observer<List<ChatRoomMessage>> incomingChatRoomMsg = new Observer<List<ChatRoomMessage>>() {
		@Override
		public void onEvent(List<ChatRoomMessage> chatRoomMessages) {
			for(int i=0;i<chatRoomMessages.size();i++){
				ChatRoomMessage mes=chatRoomMessages.get(i);
				// The message type is compared through its string form against text.
				if(StringUtil.equalStr(String.valueOf(mes.getMsgType()),"text")){
					String text= mes.getContent();
					if(!StringUtil.isEmpty(text)){
						try {
							JSONObject json=new JSONObject(text);
							if(json.has("type")){
								// type is read as a string and then parsed. A non-numeric value
								// throws NumberFormatException, which the catch below absorbs,
								// dropping that message.
								int type=Integer.valueOf(json.getString("type"));
								if(type==105){//谁抓到娃娃了
									Message msg=new Message();
									Bundle bundle=new Bundle();
									// Missing uid or name fields become empty strings instead of
									// dropping the message.
									String uid="";
									String name="";
									if(json.has("uid")){
										uid=json.getString("uid");
									}
									if(json.has("name")){
										name=json.getString("name");
									}
									bundle.putString("user_id",uid);
									bundle.putString("user_name",name);
									msg.setData(bundle);
									msg.what=SOMEONECATCHWW;
									// Same timing rule as the SOMEONECATCHWW case: while the
									// ticker is visible, delivery is delayed 4000 ms.
									if(!lv_catchww.isShown()){
										handler.sendMessage(msg);
									}else{
										handler.sendMessageDelayed(msg,4000);
									}
								}
							}
						} catch (JSONException e) {} catch (NumberFormatException e) {}
					}
				}
			}
		}
	};
	/**
	 * Builds exactly three rows with only the middle one filled. The ticker's scroll from row 2 to
	 * row 1 to row 0 therefore shows blank, then the catch, then blank.
	 */
	private List<WWJTalkBean> initCatchWWList(String user_id,String user_name) {
		List<WWJTalkBean> list=new ArrayList<>();
		for (int i = 0;i<3; i++) {
			WWJTalkBean wwjTalkBean = new WWJTalkBean();
			if(i==1){
				wwjTalkBean.setUser_id(user_id);
				wwjTalkBean.setUser_name(user_name);
				wwjTalkBean.setContent("抓到了娃娃");
			}
			list.add(wwjTalkBean);
		}
		return list;
	}
	private void joinChatRoom(String chatRoomId) {
		// The observer is registered before entering the room, so it is already in place when the
		// room's messages start arriving. The enter callbacks below do nothing on success, failure
		// or exception.
		NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incomingChatRoomMsg, true);
		EnterChatRoomData data = new EnterChatRoomData(chatRoomId);
		NIMClient.getService(ChatRoomService.class).enterChatRoomEx(data, 3)

				.setCallback(new RequestCallback<EnterChatRoomResultData>() {
					@Override
					public void onSuccess(EnterChatRoomResultData param) {

					}

					@Override
					public void onFailed(int code) {

					}

					@Override
					public void onException(Throwable exception) {

					}

				});
	}
	/**
	 * Opens WebViewAct with the banner's title and URL under the extras keys title and notice_url.
	 */
	private void setWebViewAct(String title,String notice_url){
		Intent intent=new Intent(this,WebViewAct.class);
		Bundle bundle=new Bundle();
		bundle.putString("title",title);
		bundle.putString("notice_url",notice_url);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	/**
	 * Turns the invite status into a toast. 0 and -3 both mean the code does not exist, -5 means
	 * the user entered their own code, and -6 means it was already filled in. 1 is success and
	 * also closes the entry popup. Any other value shows nothing.
	 */
	private void setCodeFinal(int st){
		switch (st) {
			case SETCODE0:
				Toast.makeText(DollMachineActivity.this, "邀请码不存在", Toast.LENGTH_SHORT).show();
				break;
			case SETCODE3:
				Toast.makeText(DollMachineActivity.this, "邀请码不存在", Toast.LENGTH_SHORT).show();
				break;
			case SETCODE5:
				Toast.makeText(DollMachineActivity.this, "不能填本人的邀请码", Toast.LENGTH_SHORT).show();
				break;
			case SETCODE6:
				Toast.makeText(DollMachineActivity.this, "邀请人已填写过", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(DollMachineActivity.this, "恭喜您和您的好友都获得1次免费机会", Toast.LENGTH_SHORT).show();
				try{
					if(popCode!=null){
						popCode.dismiss();
					}
				}catch (Exception e){}

				break;
		}
	}

	@Override
	protected void onDestroy() {
		try{
			// Pending handler work is cleared first, so no queued ticker step or result message
			// runs after the activity is torn down. The chat room is then left and the observer
			// unregistered.
			handler.removeCallbacksAndMessages(null);
			NIMClient.getService(ChatRoomService.class).exitChatRoom(chatroomId);
			NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incomingChatRoomMsg, false);
			if(popCode!=null){
				popCode.dismiss();
			}
			refHandler.removeCallbacksAndMessages(null);
		}catch(Exception e){}

		super.onDestroy();
	}

	/**
	 * Full-screen popup shown when getInvite_me is zero. It leads either to the share popup or to
	 * the code-entry popup, and it dismisses itself after either choice.
	 */
	private void setSeachShareDialog() {
		final PopupWindow pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_forseachshare, null);
		pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		pop.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		// A non-null background is what lets outside-touchable popups close when the user taps
		// outside them.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		Button bt_closedialog = (Button) view.findViewById(R.id.bt_closedialog);
		Button bt_sharetofriend = (Button) view.findViewById(R.id.bt_sharetofriend);

		Button bt_addcode = (Button) view.findViewById(R.id.bt_addcode);
		bt_closedialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		bt_sharetofriend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setShareDialog();
				pop.dismiss();
			}
		});
		bt_addcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setShareCodeDialog();
				pop.dismiss();
			}
		});
		//弹出popupWindow
		pop.showAtLocation(parentView, Gravity.CENTER,0,0);
	}
	private void setShareCodeDialog() {
		// Stored in popCode so setCodeFinal closes it only when the server returns 1. After a
		// rejection it stays open for another try.
		popCode = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_forsharecode, null);
		popCode.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popCode.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		popCode.setBackgroundDrawable(new BitmapDrawable());
		popCode.setFocusable(true);
		popCode.setOutsideTouchable(true);
		popCode.setContentView(view);
		Button bt_closedialog = (Button) view.findViewById(R.id.bt_closedialog);
		Button bt_addcodeok = (Button) view.findViewById(R.id.bt_addcodeok);
		final EditText et_code = (EditText) view.findViewById(R.id.et_code);
		RelativeLayout ll_sharecodelayout= (RelativeLayout) view.findViewById(R.id.ll_sharecodelayout);
		bt_closedialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popCode.dismiss();
			}
		});
		bt_addcodeok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                String code=et_code.getText().toString();
                // Empty input or any length other than 7 is rejected without a network call; for
                // example, 123456 only shows the toast.
                if(StringUtil.isEmpty(code)||code.length()!=7){
                    Toast.makeText(DollMachineActivity.this,"请正确输入7位邀请码",Toast.LENGTH_SHORT).show();
                }else{
                // The status comes back later as INVITEFINAL. getFreeTimes refetches shareInfoBean
                // on its own thread.
                addShareCode(code);
                //刷新界面
                getFreeTimes();
                }
			}
		});
		// Tapping anywhere on the popup layout focuses the code field and raises the keyboard.
		ll_sharecodelayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                openKeyboard(et_code);
			}
		});
		//弹出popupWindow
		popCode.showAtLocation(parentView, Gravity.CENTER,0,0);

	}
	/**
	 * Makes the field focusable in touch mode before requestFocus, because showSoftInput acts on
	 * the view that holds focus.
	 */
	public void openKeyboard(EditText editText) {
		//设置可获得焦点
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		//请求获得焦点
		editText.requestFocus();
		//调用系统输入法
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText, 0);
	}

	/**
	 * Refetches shareInfoBean in the background without messaging the handler. It only updates the
	 * field that setShareDialog later reads.
	 */
	private void getFreeTimes(){
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				shareInfoBean= NetUtil.getUserShareInfo(BaiYueApp.userInfo.getUser_id());
			}
		});
		t.start();
	}

	/**
	 * Sends the code on a background thread and returns the server status to handler as
	 * INVITEFINAL in arg1.
	 */
	private void addShareCode(final String code) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				int st= NetUtil.processShareInviteCode(BaiYueApp.userInfo.getUser_id(),code);
				Message msg=new Message();
				msg.what=INVITEFINAL;
				msg.arg1=st;
				handler.sendMessage(msg);
			}
		});
		t.start();
	}


	//分享
	private void setShareDialog() {

		// Shows the user's own invite code with QQ and WeChat share buttons. It reads
		// shareInfoBean, which the GETSHAREINFO case checks for null before calling here.
		final PopupWindow pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_forshare, null);
		pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		pop.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		Button bt_closedialog = (Button) view.findViewById(R.id.bt_closedialog);
		Button bt_sharetoqq = (Button) view.findViewById(R.id.bt_sharetoqq);
		Button bt_sharetowx = (Button) view.findViewById(R.id.bt_sharetowx);
		TextView tv_code= (TextView) view.findViewById(R.id.tv_code);
		// The invite code is turned into a string once and reused for the label and both share
		// titles.
		final String  nvite_code=String.valueOf(shareInfoBean.getInvite_code());
		tv_code.setText(nvite_code);


		bt_closedialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		bt_sharetoqq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Default-type QQ share: the code goes in the title, shareContext is the summary,
				// and BaiYueApp.SHAREURL is the link target.
				Bundle params = new Bundle();
				params.putString(QQShare.SHARE_TO_QQ_TITLE, "邀请码："+nvite_code);
				params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareContext);
				params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
				params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, BaiYueApp.SHAREURL);
				params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://share.example:8099/image/dollShare.jpg");
				doShareToQQ(DollMachineActivity.this, params, iUiListener);
				pop.dismiss();
			}
		});
		bt_sharetowx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
            	BaiYueApp.WXTYPE=5;
				// WeChat webpage share with the same title, summary and link as the QQ share,
				// using the wwj drawable as its image.
				WechatShareManager.ShareContentWebpage msg=(WechatShareManager.ShareContentWebpage)mShareManager.getShareContentWebpag("邀请码："+nvite_code,
						shareContext,BaiYueApp.SHAREURL,R.drawable.wwj);
		        mShareManager.shareByWebchat(msg, 0);
				pop.dismiss();
			}
		});

		pop.showAtLocation(parentView, Gravity.CENTER,0,0);
	}

	/**
	 * Banner image loader backed by Picasso. Each path is cast to String, so setImages must be
	 * given URL strings, as REFBANNER does.
	 */
	public class GlideImageLoader extends ImageLoader {
		@Override
		public void displayImage(Context context, Object path, ImageView imageView) {
			Picasso.with(context).load((String)path).into(imageView);
		}
	}
	/**
	 * QQ share callbacks; every outcome is ignored.
	 */
	private final IUiListener iUiListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	};
	/**
	 * Calls shareToQQ on a new thread. It does nothing when qqShare was never created because no
	 * app id was available.
	 */
	private void doShareToQQ(final Activity activity, final Bundle params, final IUiListener iUiListener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (null != qqShare) {
					qqShare.shareToQQ(activity, params,iUiListener );
				}
			}
		}).start();
	}


}
