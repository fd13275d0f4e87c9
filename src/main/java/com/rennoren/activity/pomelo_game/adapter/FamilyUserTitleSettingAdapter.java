/*
 * Builds a sectioned list of family members for choosing whose title to set. The constructor fills
 * resultList once through handleContact: family head, then administrators, then the remaining
 * members sorted by pinyin under A–Z headers and one "#" header for non-letter initials. Every
 * adapter method reads resultList by position, and each row's ITEM_TYPE ordinal decides between
 * the item_character header layout and the item_familyusertitlesetting member layout. Tapping any
 * member row opens SetFamilyTitleActivity with that member's id and, when present, the current
 * title.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennoren.activity.pomelo_game.R;
import com.rennoren.activity.pomelo_game.SetFamilyTitleActivity;
import com.rennoren.activity.pomelo_game.bean.Contact;
import com.rennoren.activity.pomelo_game.bean.UserForListInfo;
import com.rennoren.activity.pomelo_game.bean.UserInfo;
import com.rennoren.activity.pomelo_game.util.ContactComparator;
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FamilyUserTitleSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context mContext;
    private List<UserInfo> list;
    /**
     * Copies of the members in list carrying their pinyin spelling; sorted, then walked to append
     * the lettered groups.
     */
    private List<UserForListInfo> mContactList;
    private List<UserInfo> menList;//管理员列表
    /**
     * Initials already given a header row, so each letter appears as a header once.
     */
    private List<String> characterList;
	/**
	 * Display-ordered rows read by every adapter method: headers are type 0, members type 1.
	 */
	private List<Contact> resultList;
	private LayoutInflater mLayoutInflater;
    private UserInfo familyM;//族长

    /**
     * CHARACTER's ordinal 0 marks header rows and CONTACT's ordinal 1 marks member rows;
     * onBindViewHolder checks for the literal 0, so the order of these constants matters.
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
    public FamilyUserTitleSettingAdapter(Context context, List<UserInfo> list, List<UserInfo> menList, UserInfo familyM) {
        // handleContact runs only here, so the member lists must be complete at construction;
        // edits made to them afterwards do not show up in resultList.
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.menList = menList;
        this.familyM = familyM;
        handleContact();
    }

    /**
     * 处理集合
     */
    private void handleContact() {
        mContactList = new ArrayList<>();
        // 首先获取所有名字的拼音，用于建立A-Z的分组
        for (int i = 0; i < list.size(); i++) {
            // Used if the conversion throws; an empty conversion is also swapped for "###", giving
            // the member a '#' initial so it is grouped under "#".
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
            mContactList.add(contactBean);
        }
        // Headers are emitted on the first occurrence of an initial, so the comparator must place
        // equal initials next to each other for each letter to form one group.
        Collections.sort(mContactList, new ContactComparator());

        // 结果集合对象
        resultList = new ArrayList<Contact>();
        // 字符索引集合对象
        characterList = new ArrayList<String>();

        //先增加族长item
        if(!StringUtil.isEmpty(familyM.getUser_id())){
            resultList.add(new Contact("族长", ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal(), "", "", ""));
            resultList.add(new Contact(familyM.getUser_name(),ITEM_TYPE.ITEM_TYPE_CONTACT.ordinal(),familyM.getUser_id(),"9", familyM.getTitle()));
        }

        //然后增加管理员item
        if(menList.size() > 0){
            resultList.add(new Contact("管理员", ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal(), "", "", ""));
            for(int i=0; i<menList.size(); i++){
                resultList.add(new Contact(menList.get(i).getUser_name(),ITEM_TYPE.ITEM_TYPE_CONTACT.ordinal(),menList.get(i).getUser_id(),"8", menList.get(i).getTitle()));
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
                // A one-character String's hashCode is its char value, so this accepts only
                // 'A'..'Z' after upper-casing. Example: "w" becomes "W" and opens a "W" group,
                // while "9" joins the shared "#" group. The "#" header is created only on the
                // first non-letter, because non-letter initials are never stored in characterList.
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
            // Each sorted member is appended after any header its initial needed.
            resultList.add(new Contact(mContactList.get(i).getUser_name(), ITEM_TYPE.ITEM_TYPE_CONTACT.ordinal(),mContactList.get(i).getUser_id(),"1", mContactList.get(i).getTitle()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0 (ITEM_TYPE_CHARACTER) selects the header layout; every other type gets the
        // title-setting member layout.
        return viewType == ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal() ? new CharacterHolder(mLayoutInflater.inflate(
                R.layout.item_character, parent, false)) : new ContactHolder(mLayoutInflater.inflate(
                R.layout.item_familyusertitlesetting, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CharacterHolder) {
            ((CharacterHolder) holder).mTextView.setText(resultList.get(position).getmName());
        } else if (holder instanceof ContactHolder) {
            // 如果下一项是字母项，当前项的尾随横线隐藏以做区分
            ((ContactHolder) holder).mImageView.setVisibility(View.VISIBLE);
            // The divider is reset to visible first, so a reused holder starts clean. It is then
            // hidden when the next row is a header (type 0) or when this is the last row, which
            // separates groups visually.
            if (resultList.size() > position + 1) {
                if (resultList.get(position + 1).getmType() == 0) {
                    ((ContactHolder) holder).mImageView.setVisibility(View.GONE);
                }
            } else {
                // 末尾的联系项隐藏尾随横线
                ((ContactHolder) holder).mImageView.setVisibility(View.GONE);
            }

            // Putting the placeholder in first stops a reused holder from briefly showing another
            // member's avatar; display then targets the URL built from this row's user id.
            ImageHelper imageHelper = new ImageHelper(mContext, 0, 0);
            ((ContactHolder) holder).iv_headimg.setImageResource(R.drawable.touxiangbg);
            String imageUrl = ImageHelper
                    .getUserHeadImageUrlByUserId(resultList.get(position).getUser_id());
            imageHelper.display(((ContactHolder) holder).iv_headimg, imageUrl);

            if (!StringUtil.isEmpty(resultList.get(position).getTitle())) {
                String myTitle = resultList.get(position).getTitle();
                ((ContactHolder) holder).tv_mytitle.setVisibility(View.VISIBLE);
                ((ContactHolder) holder).tv_mytitle.setText(myTitle);
                // Badge colour follows the row's marker: "8" green for administrators, "9" orange
                // for the family head, and violet for anything else, such as "1".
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
            // final so the anonymous listener can capture this row; rebinding replaces the
            // listener, so a click always acts on the member currently shown.
            final Contact userinfo = resultList.get(position);
            ((ContactHolder) holder).ll_friend_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toSetFamilyTitle(userinfo.getUser_id(),userinfo.getTitle());
                }
            });
            ((ContactHolder) holder).mTextView.setText(resultList.get(position).getmName());
        }
    }

    /**
     * 跳转到设置头衔页面
     * @param user_id
     * @param title
     */
    private void toSetFamilyTitle(String user_id, String title){
        // Every member row leads here, the signed-in user's included. "talkUserId" is always put,
        // while "title" is added only when non-empty, so the receiving activity finds no "title"
        // key for a member without one.
        Intent toSetFamilyTitle = new Intent(mContext, SetFamilyTitleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("talkUserId",user_id);
        if(!StringUtil.isEmpty(title)){
            bundle.putString("title",title);
        }
        toSetFamilyTitle.putExtras(bundle);
        mContext.startActivity(toSetFamilyTitle);
    }

    @Override
    public int getItemViewType(int position) {
        // Gives the stored row type, keeping holder creation and binding consistent for each
        // position.
        return resultList.get(position).getmType();
    }

    @Override
    public int getItemCount() {
        return resultList == null ? 0 : resultList.size();
    }

    public class CharacterHolder extends RecyclerView.ViewHolder {
        TextView mTextView;

        /**
         * Finds the header text view once per holder.
         */
        CharacterHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.character);
        }
    }

    public class ContactHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        ImageView mImageView;
        RelativeLayout ll_friend_item;//item的layout布局
        ImageView iv_headimg;//头像
        LinearLayout ll_layout;
        TextView tv_mytitle;// 头衔

        /**
         * Finds each member-row view once, so binding only updates them.
         */
        ContactHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.contact_name);
            mImageView = (ImageView) itemView.findViewById(R.id.iv_friendbottomline);
            ll_friend_item = (RelativeLayout) itemView.findViewById(R.id.ll_friend_item);
            iv_headimg = (ImageView) itemView.findViewById(R.id.iv_headimg);
            ll_layout = (LinearLayout) itemView.findViewById(R.id.ll_layout);
            tv_mytitle = (TextView) itemView.findViewById(R.id.tv_mytitle);
        }
    }
}
