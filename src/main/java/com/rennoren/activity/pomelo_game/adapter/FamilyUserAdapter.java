/*
 * Builds a sectioned member list for a RecyclerView. The constructor flattens the family head, the
 * administrator list and the remaining members into one list of Contact rows, and every adapter
 * method reads that list by position. Header rows and member rows share resultList and are told
 * apart by the ITEM_TYPE ordinal stored in each Contact: getItemViewType returns it, and
 * onCreateViewHolder switches on it to pick the item_character or item_familyuser layout. The
 * remaining members are sorted by the pinyin of their names and grouped under A–Z headers, with
 * all non-letter initials under one "#" header. Tapping a member row opens OtherUserInfoActivity
 * unless the row is the signed-in user, and isM adds a last-login line to member rows.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.BaiYueApp;
import com.rennoren.activity.pomelo_game.OtherUserInfoActivity;
import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.bean.Contact;
import com.rennoren.activity.pomelo_game.bean.UserForListInfo;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.util.ContactComparator;
import com.rennoren.activity.pomelo_game.util.DateUtil;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FamilyUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private List<UserInfo> list;
    /**
     * Members from list copied together with their pinyin spelling; sorted in handleContact and
     * then walked to build the lettered groups of resultList.
     */
    private List<UserForListInfo> mContactList;
    private List<UserInfo> menList;//管理员列表
    /**
     * Initials that already have a header row in resultList, so each letter gets exactly one
     * header.
     */
    private List<String> characterList;
    /**
     * The flat list every adapter method reads by position: header rows (type 0) and member rows
     * (type 1) in display order.
     */
    private List<Contact> resultList;
    private LayoutInflater mLayoutInflater;
    private UserInfo familyM;//族长

    /*是否展示上次登录时间*/
    private boolean isM;

    /**
     * The ordinals are the view-type values stored in each Contact: CHARACTER is 0 (header),
     * CONTACT is 1 (member). onBindViewHolder compares against the literal 0, so the constant
     * order matters.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_CHARACTER,
        ITEM_TYPE_CONTACT
    }

    /**
     * 构造函数
     *
     * @param context
     * @param list
     */
    public FamilyUserAdapter(Context context, List<UserInfo> list,List<UserInfo> menList,UserInfo familyM,boolean isM) {
        // resultList is built once here, so the lists must already be filled; later changes to
        // them do not reach resultList because nothing in this class rebuilds it.
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.menList = menList;
        this.familyM = familyM;
        this.isM = isM;
        handleContact();
    }

    /**
     * 处理集合
     */
    private void handleContact() {
        mContactList = new ArrayList<>();
        // 首先获取所有名字的拼音，用于建立A-Z的分组
        for (int i = 0; i < list.size(); i++) {
            // Fallback used when the conversion throws; an empty result is also replaced by "###"
            // below, so that member still has a first character ('#') and lands under the "#"
            // header.
            String pinyin = "###";// 名字转拼音
            try {
                pinyin = Utils.getPingYin(list.get(i).getUser_name());
            } catch (Exception e) {

            }
            UserForListInfo contactBean = new UserForListInfo();
            if(StringUtil.isEmpty(pinyin)){
                contactBean.setPinyinname("###");
            }else{
                contactBean.setPinyinname(pinyin);
            }
            contactBean.setUser_id(list.get(i).getUser_id());
            contactBean.setUser_name(list.get(i).getUser_name());
            contactBean.setTitle(list.get(i).getTitle());
            contactBean.setLastLoginTime(list.get(i).getLastLoginTime());
            mContactList.add(contactBean);
        }
        // The grouping loop inserts a header only at the first occurrence of each initial, so
        // members sharing an initial sit under one header only if this comparator keeps them
        // adjacent.
        Collections.sort(mContactList, new ContactComparator());

        // 结果集合对象
        resultList = new ArrayList<Contact>();
        // 字符索引集合对象
        characterList = new ArrayList<String>();

        //先增加族长item
        if(!StringUtil.isEmpty(familyM.getUser_id())){
            resultList.add(new Contact("族长", ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal(), "", "", ""));
            resultList.add(new Contact(familyM.getUser_name(),ITEM_TYPE.ITEM_TYPE_CONTACT.ordinal(),familyM.getUser_id(),"9", familyM.getTitle(), familyM.getLastLoginTime()));
        }

        //然后增加管理员item
        if(menList.size() > 0){
            resultList.add(new Contact("管理员", ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal(), "", "", ""));
            for(int i=0; i<menList.size(); i++){
                resultList.add(new Contact(menList.get(i).getUser_name(),ITEM_TYPE.ITEM_TYPE_CONTACT.ordinal(),menList.get(i).getUser_id(),"8", menList.get(i).getTitle(), menList.get(i).getLastLoginTime()));
            }
        }

        // 每个首字母第一次出现时先插入一个字母项，非字母开头的统一归到#
        for (int i = 0; i < mContactList.size(); i++) {
            // 将汉字转成拼音后的第一个字母装进字符索引集合
            String pinyin = mContactList.get(i).getPinyinname();
            // 取第一个字符，也是对应大集合里的组别名称
            String character = ("" + pinyin.charAt(0)).toUpperCase(Locale.ENGLISH);
            // 如果非字母开头，加入#，所有非A-Z开头的英文，或中文都归类为#
            if (!characterList.contains(character)) {
                // For a one-character String, hashCode equals that char's value, so this is a
                // range check on 'A'..'Z'. Example: "l" becomes "L" and gets its own header, while
                // "3" or "#" falls outside. Non-letters are never added to characterList
                // themselves, so the "#" check below is what stops a second "#" header.
                if (character.hashCode() >= "A".hashCode() && character.hashCode() <= "Z".hashCode()) {
                    characterList.add(character);
                    resultList.add(new Contact(character, ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal(), "", "", ""));

                } else {
                    if (!characterList.contains("#")) {
                        characterList.add("#");
                        resultList.add(new Contact("#", ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal(), "", "", ""));
                    }
                }
            }
            // Every member from list gets a row, whether or not a header was inserted just before
            // it.
            resultList.add(new Contact(mContactList.get(i).getUser_name(), ITEM_TYPE.ITEM_TYPE_CONTACT.ordinal(),mContactList.get(i).getUser_id(),"1", mContactList.get(i).getTitle(), mContactList.get(i).getLastLoginTime()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the ordinal returned by getItemViewType; 0 gets the header layout, and any
        // other value gets the member layout.
        return viewType == ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal() ? new CharacterHolder(mLayoutInflater.inflate(
                R.layout.item_character, parent, false)) : new ContactHolder(mLayoutInflater.inflate(
                R.layout.item_familyuser, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CharacterHolder) {
            ((CharacterHolder) holder).mTextView.setText(resultList.get(position).getmName());
        } else if (holder instanceof ContactHolder) {
            // 如果下一项是字母项，当前项的尾随横线隐藏以做区分
            if (resultList.size() > position + 1) {
                // Hides the divider under the last member of a section, because type 0 means the
                // next row is a header. Example: with rows [族长 header, head, 管理员 header, admin],
                // the head's divider is hidden because row 2 is a header. The admin's divider is
                // hidden by the else branch because it is the last row.
                if (resultList.get(position + 1).getmType() == 0) {
                    ((ContactHolder) holder).mImageView.setVisibility(View.GONE);
                } else {
                    ((ContactHolder) holder).mImageView.setVisibility(View.VISIBLE);
                }
            } else {
                // 末尾的联系项隐藏尾随横线
                ((ContactHolder) holder).mImageView.setVisibility(View.GONE);
            }

            // The placeholder drawable is set first, so a reused holder stops showing the previous
            // row's avatar before display is asked for the image at this user's URL.
            ImageHelper imageHelper = new ImageHelper(mContext, 0, 0);
            ((ContactHolder) holder).iv_headimg.setImageResource(R.drawable.touxiangbg);
            String imageUrl = ImageHelper
                    .getUserHeadImageUrlByUserId(resultList.get(position).getUser_id());
            imageHelper.display(((ContactHolder) holder).iv_headimg, imageUrl);

            if (!StringUtil.isEmpty(resultList.get(position).getTitle())) {
                String myTitle = resultList.get(position).getTitle();
                ((ContactHolder) holder).tv_mytitle.setVisibility(View.VISIBLE);
                ((ContactHolder) holder).tv_mytitle.setText(myTitle);
                // getHead_img holds the marker set in handleContact: "8" (administrators) gives
                // the green badge and "9" (family head) the orange one. Anything else, including
                // "1" for ordinary members, gives violet.
                if (StringUtil.equalStr(resultList.get(position).getHead_img(), "8")) {
                    ((ContactHolder) holder).tv_mytitle.setBackgroundResource(R.drawable.greentitle);
                }else if (StringUtil.equalStr(resultList.get(position).getHead_img(), "9")) {
                    ((ContactHolder) holder).tv_mytitle.setBackgroundResource(R.drawable.orangetitle);
                }else{
                    ((ContactHolder) holder).tv_mytitle.setBackgroundResource(R.drawable.violettitle);
                }
            } else {
                ((ContactHolder) holder).tv_mytitle.setVisibility(View.GONE);
            }
            // final so the anonymous listener can capture it; each bind installs a new listener,
            // so a reused holder opens the user it currently shows.
            final Contact userinfo = resultList.get(position);
            ((ContactHolder) holder).ll_friend_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toOtherUserInfo(userinfo.getUser_id());
                }
            });
            ((ContactHolder) holder).mTextView.setText(resultList.get(position).getmName());
            // The time text and its visibility are touched only when isM is true; otherwise the
            // view keeps the state the item_familyuser layout gives it.
            if(isM){
                // 显示上次登录时间
                DateUtil dateUtil = new DateUtil();
                ((ContactHolder) holder).tv_lastLoginTime.setText(dateUtil.setTime(resultList.get(position).getLastLoginTime()));
                ((ContactHolder) holder).tv_lastLoginTime.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tapping the signed-in user's own row does nothing. Any other id goes to
     * OtherUserInfoActivity under the "talkUserId" extra.
     */
    private void toOtherUserInfo(String user_id) {
        if (StringUtil.equalStr(BaiYueApp.userInfo.getUser_id(), user_id)) {

        } else {
            Intent toOtherUserInfo = new Intent(mContext, OtherUserInfoActivity.class);
            toOtherUserInfo.putExtra("talkUserId", user_id);
            mContext.startActivity(toOtherUserInfo);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the type stored in the row, so onCreateViewHolder builds the holder kind that
        // onBindViewHolder expects at this position.
        return resultList.get(position).getmType();
    }

    @Override
    public int getItemCount() {
        return resultList == null ? 0 : resultList.size();
    }

    /**
     * Looks up the header label once per holder, so binding only sets its text.
     */
    public class CharacterHolder extends RecyclerView.ViewHolder {
        TextView mTextView;

        CharacterHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.character);
        }
    }

    /**
     * Caches each member-row view once per holder: name, divider (mImageView), clickable
     * container, avatar, title badge and last-login text.
     */
    public class ContactHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        ImageView mImageView;
        TextView tv_mytitle;
        LinearLayout ll_friend_item;
        ImageView iv_headimg;
        /*上次登录时间*/
        TextView tv_lastLoginTime;

        ContactHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.contact_name);
            mImageView = (ImageView) itemView.findViewById(R.id.iv_friendbottomline);
            ll_friend_item = (LinearLayout) itemView.findViewById(R.id.ll_friend_item);
            iv_headimg = (ImageView) itemView.findViewById(R.id.iv_headimg);
            tv_mytitle = (TextView) itemView.findViewById(R.id.tv_mytitle);
            tv_lastLoginTime = (TextView) itemView.findViewById(R.id.tv_lastlogintime);
        }
    }
}
