/*
 * Builds an alphabetically indexed member list for a RecyclerView. The constructor turns each
 * UserInfo into a pinyin-keyed entry, sorts the entries with ContactComparator and flattens them
 * into resultList, where a letter header row comes before the first member of each initial.
 * characterList records which headers exist, so getScrollPosition can jump to one. Each member row
 * binds a head image, an optional title and a bottom divider. Tapping a member sends a request to
 * make that member an administrator, then sends the handler message 2 after 500 ms.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.bean.Contact;
import com.rennoren.activity.pomelo_game.bean.UserForListInfo;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.service.FamilyTalkService;
import com.rennoren.activity.pomelo_game.util.ContactComparator;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FamilyMenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	  private List<String> characterList;          //存放排序过后的索引字母
	  private List<UserForListInfo> mContactList;   //存放所有的联系人对象
	  private List<Contact> resultList;             //存放最终联系人
	  private Context mContext;
	  private LayoutInflater mLayoutInflater;
	  /**
	   * Source members as passed in; only handleContact reads them.
	   */
	  private List<UserInfo> list;
	  /**
	   * Receives the delayed message 2 after a member is promoted.
	   */
	  private Handler handler;
	  /** RecyclerView Item的类型 */
	  public  enum ITEM_TYPE {
	    /**
	     * The ordinals are stored as each Contact's type and used as view types, so headers are 0
	     * and members are 1. Reordering these constants changes which holder each row gets.
	     */
	    ITEM_TYPE_CHARACTER,   //索引字母类型
	    ITEM_TYPE_CONTACT,     //联系人对象类型
	  }
	  
	  public FamilyMenAdapter (Context context,List<UserInfo> list,Handler handler){
		  mContext = context;
	      mLayoutInflater = LayoutInflater.from(context);
	      this.list=list;
	      this.handler=handler;
	      // This must run in the constructor, because getItemCount, getItemViewType and binding
	      // all read resultList.
	      handleContact();
	  }
	  private void  handleContact(){
	      //将数据按拼音排列
	      mContactList = new ArrayList<>();
	      for (int i = 0; i < list.size(); i++) {
	    	  // "###" is the fallback key when getPingYin throws or returns empty, which puts that
	    	  // user in the "#" group.
	    	  String pinyin="###";
				try{
					pinyin = Utils.getPingYin(list.get(i).getUser_name());
				} catch (Exception e){
					
				}
	        UserForListInfo q=new UserForListInfo();
	        if(!StringUtil.isEmpty(pinyin)){
	        	q.setPinyinname(pinyin);
	        }else{
	        	q.setPinyinname("###");
	        }
	        q.setUser_id(list.get(i).getUser_id());
	        q.setUser_name(list.get(i).getUser_name());
	        q.setTitle(list.get(i).getTitle());
	        mContactList.add(q);
	      }
	      // Sorting must come first: the loop below adds a header only the first time an initial
	      // is seen, so unsorted input would scatter a letter's members after its single header.
	      Collections.sort(mContactList, new ContactComparator());

	      resultList = new ArrayList<>();
	      characterList = new ArrayList<>();

	      for (int i = 0; i < mContactList.size(); i++) {
	        String name = mContactList.get(i).getPinyinname();
	        //取首字母
	        String character = (name.charAt(0) + "").toUpperCase(Locale.ENGLISH);
	        if (!characterList.contains(character)) {
	          // A one-character String's hashCode equals its char value, so this tests whether the
	          // initial lies between 'A' and 'Z'. Digits, '#' and other symbols share one "#"
	          // group. Its header is added once, where the first such member appears in sorted
	          // order.
	          if (character.hashCode() >= "A".hashCode() && character.hashCode() <= "Z".hashCode()) {
	            characterList.add(character);
	            resultList.add(new Contact(character, ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal(), "", "", ""));
	          } else if (!characterList.contains("#")) {
	            characterList.add("#");
	            resultList.add(new Contact("#", ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal(), "", "", ""));
	          }
	        }
	        // Example: sorted pinyin "li", "liu", "wang" gives [L, li, liu, W, wang], with headers
	        // at positions 0 and 3.
	        resultList.add(new Contact(mContactList.get(i).getUser_name(), ITEM_TYPE.ITEM_TYPE_CONTACT.ordinal(), mContactList.get(i).getUser_id(),mContactList.get(i).getUser_id(),mContactList.get(i).getTitle()));
	      }
	    }
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		 // viewType is the stored ordinal from getItemViewType; anything that is not a header gets
		 // a member holder.
		 if (viewType == ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal()) {
		      return new CharacterHolder(mLayoutInflater.inflate(R.layout.item_character, parent, false));
		    }else{
		    	return new ContactHolder(mLayoutInflater.inflate(R.layout.item_familyuser, parent, false));
		    }
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof CharacterHolder) {
	          String character = resultList.get(position).getmName();
	          ((CharacterHolder) holder).mTextView.setText(character);

	        } else if (holder instanceof ContactHolder) {
	          ((ContactHolder) holder).mImageView.setVisibility(View.VISIBLE);
	          // The divider is reset to VISIBLE first because holders are recycled. It is then
	          // hidden when the next row is a header or this is the last row; in [L, li, liu, W,
	          // wang] only li keeps it.
	          if (resultList.size() > position+1) {
	            if (resultList.get(position+1).getmType() == ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal()) {
	              ((ContactHolder) holder).mImageView.setVisibility(View.GONE);
	            }
	          } else {
	            ((ContactHolder) holder).mImageView.setVisibility(View.GONE);
	          }
	          ((ContactHolder) holder).iv_headimg.setImageResource(R.drawable.touxiangbg);
	          // The placeholder set just above replaces whatever image a recycled holder still
	          // showed before display loads this member's image.
	          ImageHelper imageHelper=new ImageHelper(mContext, 0, 0);
	          final Contact userinfo=resultList.get(position);
				String url=ImageHelper.getUserHeadImageUrlByUserId(userinfo.getUser_id());
	             imageHelper.display(((ContactHolder) holder).iv_headimg, url);
				// Visibility is set in both branches because a reused holder may come from a row
				// with the opposite state.
				if (!StringUtil.isEmpty(userinfo.getTitle())) {
					String myTitle=userinfo.getTitle();
					((ContactHolder) holder).tv_mytitle.setVisibility(View.VISIBLE);
					((ContactHolder) holder).tv_mytitle.setText(myTitle);
		        }else{
		        	((ContactHolder) holder).tv_mytitle.setVisibility(View.GONE);
		        }
	          ((ContactHolder) holder).ll_friend_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Despite its name, toOtherUserInfo sends the set-administrator request for
					// this member.
					toOtherUserInfo(userinfo.getUser_id(),userinfo.getmName());
				}
			});
	          ((ContactHolder) holder).mTextView.setText(resultList.get(position).getmName());
	        }
	}

	// 将该成员设为管理员
	private void toOtherUserInfo(String user_id,String user_name) {
		// The announcement text is built from the member's name. The toast below appears right
		// after the call, without any result being checked.
		FamilyTalkService.ManageFamilyUser("族长将 "+user_name+" 设为管理员", user_id, "13", "");
		Toast.makeText(mContext, "设置管理员成功", Toast.LENGTH_SHORT).show();
        // The handler gets message 2 after a 500 ms delay; what it does with it is up to the
        // handler's owner.
        handler.sendEmptyMessageDelayed(2, 500);
	}
	@Override
	public int getItemViewType(int position) {
		return resultList.get(position).getmType();
	}
	@Override
	public int getItemCount() {
		return resultList == null ? 0 : resultList.size();	
		}
	/**
	 * Returns the row index of the header for the letter, or -1 when no member has that initial.
	 * "#" is a valid key for the non-letter group. The characterList check skips the scan when no
	 * such header exists.
	 */
	public int getScrollPosition(String character) {
	    if (characterList.contains(character)) {
	      for (int i = 0; i < resultList.size(); i++) {
	        if (resultList.get(i).getmName().equals(character))
	          return i;
	      }
	    }
	    return -1;
	  }
	public class CharacterHolder extends RecyclerView.ViewHolder {
		TextView mTextView;
	    CharacterHolder(View itemView) {
	    	super(itemView);
	        mTextView = (TextView) itemView.findViewById(R.id.character);
	      }
	}
	public class ContactHolder extends RecyclerView.ViewHolder {
	    TextView mTextView;
	    ImageView mImageView;
	    ImageView iv_headimg;
	    TextView tv_mytitle;
	    LinearLayout ll_friend_item;
	    ContactHolder(View itemView) {
	    	super(itemView);
	        mTextView = (TextView) itemView.findViewById(R.id.contact_name);
	        // Bottom divider line, shown or hidden per row in onBindViewHolder.
	        mImageView=(ImageView) itemView.findViewById(R.id.iv_friendbottomline);
	        ll_friend_item=(LinearLayout) itemView.findViewById(R.id.ll_friend_item);
	        iv_headimg=(ImageView) itemView.findViewById(R.id.iv_headimg);
	        tv_mytitle=(TextView) itemView.findViewById(R.id.tv_mytitle);
	      }
	}
}
