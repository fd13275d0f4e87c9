/*
 * Turns a list of UserInfo into one flat RecyclerView list of letter headers and contact rows,
 * built once in the constructor. Each name is converted to pinyin, the entries are sorted with
 * ContactComparator, and a header is inserted before the first contact of each initial letter.
 * characterList keeps those letters in order so getScrollPosition can find a header for a side
 * index. A tap calls onContactClick, which a subclass may override, for example to post the user
 * through sendUser.
 */
package com.rennoren.activity.pomelo_game.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.rennoren.activity.pomelo_game.util.ImageHelper;
import com.rennoren.activity.pomelo_game.util.StringUtil;
import com.rennoren.activity.pomelo_game.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 好友列表: friends sorted by pinyin under A–Z headers (one "#" header for the rest), as in
 * FamilyMenAdapter. Tapping a friend opens their profile. ShareAdapter and CallUserAdapter are
 * the same list with another tap.
 */
public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row types stored in each Contact and returned by getItemViewType; onCreateViewHolder treats
     * 0 as a header and any other value as a contact.
     */
    private static final int ITEM_TYPE_CHARACTER = 0;
    private static final int ITEM_TYPE_CONTACT = 1;

    protected Context mContext;
    /**
     * Null when the public two-argument constructor is used; sendUser needs it set.
     */
    protected Handler handler;
    /** CallUserAdapter shows the members' clan titles */
    protected boolean showTitle;
    private LayoutInflater mLayoutInflater;
    /**
     * characterList holds the header letters in display order with no duplicates; resultList holds
     * headers and contacts interleaved in display order.
     */
    private List<String> characterList;
    private List<Contact> resultList;

    public ContactAdapter(Context context, List<UserInfo> list) {
        this(context, list, null);
    }

    /**
     * The whole display list is built here from the given list, so later changes to that list do
     * not reach the adapter.
     */
    ContactAdapter(Context context, List<UserInfo> list, Handler handler) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.handler = handler;
        handleContact(list);
    }

    private void handleContact(List<UserInfo> list) {
        List<UserForListInfo> mContactList = new ArrayList<>();
        for (UserInfo user : list) {
            // A failed pinyin conversion or an empty result leaves "###", whose first character is
            // not A to Z, so that user goes under "#".
            String pinyin = "###";
            try {
                pinyin = Utils.getPingYin(user.getUser_name());
            } catch (Exception e) {
            }
            UserForListInfo q = new UserForListInfo();
            q.setPinyinname(StringUtil.isEmpty(pinyin) ? "###" : pinyin);
            q.setUser_id(user.getUser_id());
            q.setUser_name(user.getUser_name());
            q.setTitle(user.getTitle());
            mContactList.add(q);
        }
        // Sorting must come first: a header is added only at the first contact with its letter and
        // later contacts simply follow in order, so unsorted input would put contacts under
        // another letter's header.
        Collections.sort(mContactList, new ContactComparator());

        resultList = new ArrayList<>();
        characterList = new ArrayList<>();
        for (UserForListInfo q : mContactList) {
            // Only the first pinyin character picks the group, upper-cased in an English locale;
            // e.g. "zhangsan" goes under "Z", while "9abc" or "###" go under "#".
            String character = (q.getPinyinname().charAt(0) + "").toUpperCase(Locale.ENGLISH);
            if (!(character.charAt(0) >= 'A' && character.charAt(0) <= 'Z')) {
                character = "#";
            }
            if (!characterList.contains(character)) {
                characterList.add(character);
                // A header Contact carries the letter as its name and empty id and title.
                resultList.add(new Contact(character, ITEM_TYPE_CHARACTER, "", "", ""));
            }
            // A contact row keeps name, user id and title; the fourth field is empty here.
            resultList.add(new Contact(q.getUser_name(), ITEM_TYPE_CONTACT, q.getUser_id(), "", q.getTitle()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_CHARACTER) {
            return new CharacterHolder(mLayoutInflater.inflate(R.layout.item_character, parent, false));
        }
        return new ContactHolder(mLayoutInflater.inflate(R.layout.item_familyuser, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Contact contact = resultList.get(position);
        // Headers only show their letter and get no click listener.
        if (holder instanceof CharacterHolder) {
            ((CharacterHolder) holder).mTextView.setText(contact.getmName());
            return;
        }
        ContactHolder h = (ContactHolder) holder;
        h.mTextView.setText(contact.getmName());
        // 组内最后一项不显示底部分隔线
        boolean last = position + 1 >= resultList.size()
                || resultList.get(position + 1).getmType() == ITEM_TYPE_CHARACTER;
        // Example: a contact at position 3 with a header at 4 hides its line, and the final row
        // hides it through the size check.
        h.mImageView.setVisibility(last ? View.GONE : View.VISIBLE);
        // The default avatar is set first so a reused holder does not show the previous contact
        // while the new image loads.
        h.iv_headimg.setImageResource(R.drawable.touxiangbg);
        new ImageHelper(mContext, 0, 0).display(h.iv_headimg,
                ImageHelper.getUserHeadImageUrlByUserId(contact.getUser_id()));
        // The else branch hides the title so a reused row does not keep an earlier contact's
        // title.
        if (showTitle && !StringUtil.isEmpty(contact.getTitle())) {
            h.tv_mytitle.setVisibility(View.VISIBLE);
            h.tv_mytitle.setText(contact.getTitle());
            h.tv_mytitle.setBackgroundResource(R.drawable.violettitle);
        } else {
            h.tv_mytitle.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind, so it refers to the contact now at this
        // position.
        h.ll_friend_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContactClick(contact.getUser_id(), contact.getmName());
            }
        });
    }

    /** 查看好友资料 (not for one's own entry) */
    void onContactClick(String user_id, String user_name) {
        // The id is compared with the signed-in user's id from BaiYueApp.userInfo; the profile
        // screen gets it as the "talkUserId" extra.
        if (!StringUtil.equalStr(BaiYueApp.userInfo.getUser_id(), user_id)) {
            Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
            intent.putExtra("talkUserId", user_id);
            mContext.startActivity(intent);
        }
    }

    /** Posts what with Bundle {user_id, user_name} to the screen's handler. */
    void sendUser(int what, String user_id, String user_name) {
        // obtainMessage ties the message to this handler, so it is delivered on that handler's
        // thread.
        Message msg = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        bundle.putString("user_name", user_name);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public int getItemViewType(int position) {
        return resultList.get(position).getmType();
    }

    @Override
    public int getItemCount() {
        return resultList.size();
    }

    /** Row of the letter's header, or -1 when no one is under that letter. */
    public int getScrollPosition(String character) {
        // The characterList check skips the scan for letters without a header; otherwise the first
        // header with that letter is returned, e.g. with headers A at 0 and C at 3, "C" gives 3
        // and "B" gives -1.
        if (characterList.contains(character)) {
            for (int i = 0; i < resultList.size(); i++) {
                if (resultList.get(i).getmType() == ITEM_TYPE_CHARACTER
                        && resultList.get(i).getmName().equals(character)) {
                    return i;
                }
            }
        }
        return -1;
    }

    static class CharacterHolder extends RecyclerView.ViewHolder {
        TextView mTextView;

        CharacterHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.character);
        }
    }

    static class ContactHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        ImageView mImageView;
        ImageView iv_headimg;
        TextView tv_mytitle;
        LinearLayout ll_friend_item;

        ContactHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.contact_name);
            mImageView = (ImageView) itemView.findViewById(R.id.iv_friendbottomline);
            iv_headimg = (ImageView) itemView.findViewById(R.id.iv_headimg);
            tv_mytitle = (TextView) itemView.findViewById(R.id.tv_mytitle);
            ll_friend_item = (LinearLayout) itemView.findViewById(R.id.ll_friend_item);
        }
    }
}
