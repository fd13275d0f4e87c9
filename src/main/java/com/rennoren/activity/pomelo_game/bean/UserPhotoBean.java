/*
 * photo_name prefixed with "s" gives the thumbnail name in the album grid; photo_id is what
 * delUserPhoto sends.
 */
package com.rennoren.activity.pomelo_game.bean;

/**
 * 相册图片
 */
public class UserPhotoBean {
    private String photo_id;
    private String photo_name;

    public String getPhoto_id() {
        return photo_id;
    }

    public String getPhoto_name() {
        return photo_name;
    }
}
