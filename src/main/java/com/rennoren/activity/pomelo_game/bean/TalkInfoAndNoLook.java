/*
 * Pairs an int counter with a list of TalkInfoBean entries that is built up one entry at a time.
 */
package com.rennoren.activity.pomelo_game.bean;

import java.util.ArrayList;
import java.util.List;

public class TalkInfoAndNoLook {
    private int noLookInfo;
    private List<TalkInfoBean> list;

    public void setNoLookInfo(int noLookInfo) {
        this.noLookInfo = noLookInfo;
    }

    public int getNoLookInfo() {
        return noLookInfo;
    }

    /**
     * Appends rather than replaces. The list is created on the first call, so getList returns null
     * until then. The list keeps every entry added, including null ones.
     */
    public void setList(TalkInfoBean talkInfoBean) {
        if(list==null){
            list=new ArrayList<>();
        }
        this.list.add(talkInfoBean);
    }

    public List<TalkInfoBean> getList() {
        return list;
    }
}
