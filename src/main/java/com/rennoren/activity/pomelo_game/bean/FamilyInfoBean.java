/*
 * Serializable holder for three Strings: an id, a name and an info text. It has only plain setters
 * and getters.
 */
package com.rennoren.activity.pomelo_game.bean;

import java.io.Serializable;

public class FamilyInfoBean implements Serializable{
    private String familyId;
    private String familyInfo;
    private String familyName;

    public void setFamilyId(String familyId){
        this.familyId = familyId;
    }
    public void setFamilyInfo(String familyInfo){
        this.familyInfo = familyInfo;
    }
    public void setFamilyName(String familyName){
        this.familyName = familyName;
    }
    public String getFamilyId(){
        return this.familyId;
    }
    public String getFamilyInfo(){
        return this.familyInfo;
    }
    public String getFamilyName(){
        return this.familyName;
    }
}
