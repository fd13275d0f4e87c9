/*
 * Holds four Strings, img_url, notice_url, notice_id and title, set and read through plain
 * accessors. Each is null until set, and no URL format is checked.
 */
package com.rennoren.activity.pomelo_game.bean;

public class WWJbannerBean {
    /**
     * Stored exactly as given; resolving or loading the link is left entirely to callers.
     */
    private String img_url;
    private String notice_url;
    private String notice_id;
    private String title;


    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setNotice_url(String notice_url) {
        this.notice_url = notice_url;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getNotice_url() {
        return notice_url;
    }

    public String getNotice_id() {
        return notice_id;
    }

    public String getTitle() {
        return title;
    }

    public void setNotice_id(String notice_id) {
        this.notice_id = notice_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
