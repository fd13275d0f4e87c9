/*
 * Builds a RegisterUserInfo from a social-login profile JSON. The QQ path turns Chinese gender
 * text into codes 1, 2 or 0 and converts province and city with Utils.getPingYin. The WeChat path
 * copies its sex field unchanged and lowercases province and city. Both paths set country "cn" and
 * phone type "1" and differ in login type. getString throws JSONException when a key is missing.
 */
package com.rennoren.activity.pomelo_game.util;

import com.rennoren.activity.pomelo_game.bean.RegisterUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoUitl {

	/***
	 * 获取QQ用户信息
	 * @param OpenId
	 * @param token
	 * @param object
	 * @return
	 * @throws JSONException
	 */
	public RegisterUserInfo  getUserInfoFromQQ(String OpenId,String token,JSONObject object) throws JSONException {
		RegisterUserInfo registerUserInfo=new RegisterUserInfo();
		
		// Any gender text other than the two expected values, including empty text, becomes "0".
		String gender=object.getString("gender");
		String go=null;
		if(StringUtil.equalStr(gender, "男"))
		{
			go="1";//男
		}else if(StringUtil.equalStr(gender, "女")){
			go="2";//女
		}
		else{
			go="0";
		}
		String province=object.getString("province");
		province=Utils.getPingYin(province);
		String city=object.getString("city");
		city=Utils.getPingYin(city);
		
		registerUserInfo.setOpen_id(OpenId);
		registerUserInfo.setToken(token);
		registerUserInfo.setUser_name(object.getString("nickname"));//name
		registerUserInfo.setGender(go);//性别 0-未知,1-男,2-女
		registerUserInfo.setCountry("cn");//国家
		registerUserInfo.setProvince(province);//省份
		registerUserInfo.setCity(city);//城市
		registerUserInfo.setLogin_type("2");//2-qq,1-微信
		registerUserInfo.setPhone_type("1");
		registerUserInfo.setHead_img(object.getString("figureurl_qq_2"));
		return registerUserInfo;
	}
	/***
	 * 获取微信用户信息
	 * @param object
	 * @return
	 * @throws JSONException 
	 */
	public RegisterUserInfo getUserInfoFromWX(JSONObject object) throws JSONException {
		RegisterUserInfo registerUserInfo=new RegisterUserInfo();
		String province=object.getString("province");
		// toLowerCase uses the default locale.
		province=province.toLowerCase();
		String city=object.getString("city");
		city=city.toLowerCase();
			
			registerUserInfo.setOpen_id(object.getString("openid"));
			registerUserInfo.setUser_name(object.getString("nickname"));//name
			// get accepts either a number or a string, and String.valueOf turns 1 into "1".
			registerUserInfo.setGender(String.valueOf(object.get("sex")));//性别 0-未知,1-男,2-女
			registerUserInfo.setCountry("cn");//国家
			registerUserInfo.setProvince(province);//省份
			registerUserInfo.setCity(city);//城市
			registerUserInfo.setLogin_type("1");//2-qq,1-微信
			registerUserInfo.setPhone_type("1");//1-------android
			registerUserInfo.setHead_img(object.getString("headimgurl"));//头像
			return registerUserInfo;
	}
	

}
