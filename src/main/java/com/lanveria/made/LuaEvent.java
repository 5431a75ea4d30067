/*
 * Entry points called from native code, each static and without arguments: inputs and outputs
 * travel through AppActivity's named dictionaries or through HandMachine.getParm. Most calls
 * either pass a numeric code to HandMachine.handle or wrap a HandMachine parameter in a Message
 * posted to AppActivity's handler, so the action runs later on the handler's thread rather than
 * inside the caller. dict_load and dict_save persist one value in SharedPreferences. The caller
 * must first set "name", "key" and "type" in the "dict" dictionary, plus "value" when saving.
 * After dict_load it reads the result back from "dict"/"value".
 */
package com.lanveria.made;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.tractor.ActionActivity;
import com.lanveria.tractor.Game;

/**
 * 
 * C++调用Java代码的转向
 *
 */
public class LuaEvent 
{
	public static void test() {
	}
	
	/**
	 * Type codes matched by the switch in dict_load and dict_save. Any other type, including the
	 * default 0 when "type" was never set, matches no case, so nothing is read or written and
	 * "dict"/"value" keeps whatever it held.
	 */
	public static final int DICT_TYPE_INT		= 1;
	public static final int DICT_TYPE_DOUBLE	= 2;
	public static final int DICT_TYPE_STRING	= 3;
	
	// 读取本地字典
	public static void dict_load() {		
		String name = AppActivity.dict_get_string("dict", "name");
		String key = AppActivity.dict_get_string("dict", "key");
		int type = AppActivity.dict_get_int("dict", "type", 0);		
		// 读取本地数据
		SharedPreferences pref = AppActivity.mActivity.getSharedPreferences(name, 0);
		// 读取数据
		switch (type) {
			case DICT_TYPE_INT:
			{
				int iDefault = AppActivity.dict_get_int("dict", "default", 0);
				int iValue = pref.getInt(key, iDefault);
				AppActivity.dict_set_int("dict", "value", iValue);
			}
			break;
			case DICT_TYPE_DOUBLE:
			{
				// Doubles are stored as strings, matching dict_save. The default is turned into a
				// string too, so a missing key parses back to it: default 0.5 gives "0.5", which
				// returns 0.5.
				double fDefault = AppActivity.dict_get_double("dict", "default", 0.0);
				String strValue = String.valueOf(fDefault);
				double fValue = Double.parseDouble(pref.getString(key, strValue));
				AppActivity.dict_set_double("dict", "value", fValue);
			}
			break;
			case DICT_TYPE_STRING:
			{
				// A missing key yields the empty string, not null.
				String strValue = pref.getString(key, "");
				AppActivity.dict_set_string("dict", "value", strValue);
			}
			break;
		}
	}
	// 保存本地字典
	public static void dict_save() {		
		String name = AppActivity.dict_get_string("dict", "name");
		String key = AppActivity.dict_get_string("dict", "key");
		int type = AppActivity.dict_get_int("dict", "type", 0);
		// 读取本地数据
		SharedPreferences pref = AppActivity.mActivity.getSharedPreferences(name, 0);
		SharedPreferences.Editor edit = pref.edit();
		// 保存数据
		switch (type) {
			case DICT_TYPE_INT:
			{
				int iValue = AppActivity.dict_get_int("dict", "value", 0);
				edit.putInt(key, iValue);
				// commit writes synchronously, so the value is on disk before native code regains
				// control.
				edit.commit();
			}
			break;
			case DICT_TYPE_DOUBLE:
			{
				double fValue = AppActivity.dict_get_double("dict", "value", 0.0);
				String strValue = String.valueOf(fValue);
				edit.putString(key, strValue);
				edit.commit();
			}
			break;
			case DICT_TYPE_STRING:
			{
				String strValue = AppActivity.dict_get_string("dict", "value");
				// A null string value writes nothing and leaves any stored entry unchanged.
				if (strValue != null) {
					edit.putString(key, strValue);
					edit.commit();
				}
			}
			break;
		}
	}
	
	// 关闭启动画面
	public static void
	CloseStartScreen () 
	{
		Message msg = new Message();
		msg.what = 3;
		AppActivity.getHandler().sendMessage(msg);
    }
	
	
	public static void SetOSTimeout(){
		// ClearOSTimeout reads the same "OSTimeout"/"id" entry, so a timer is cleared by leaving
		// its id in place. When the entries are unset, the id defaults to 1000 and the delay to 1
		// ms.
		int id = AppActivity.dict_get_int("OSTimeout", "id", 1000);
		int ms = AppActivity.dict_get_int("OSTimeout", "ms", 1);
		Game.SetTimeout(id, ms);    				
	}

	public static void ClearOSTimeout(){
		int id = AppActivity.dict_get_int("OSTimeout", "id", 1000);
		Game.ClearTimeout(id);
	}
	
	public static void HttpPost () 
    {
		new AppHttpPost().Execute();
    }
	
	
	// 游客登录
	public static void GuestZhLogin(){
		HandMachine.getHandMachine().handle(160, ""); 
	}
		
	// 游客登陆
	public static void GuestZwLogin(){
		HandMachine.getHandMachine().handle(170, ""); 
	}
	
	
	public static void FBLogout(){
		sendMessage("FBLogout", 112);
	}
	
	public static void FBLogin(){
		sendMessage("FBLogin", 111);
	}
	
	public static void SinaLogin(){
		sendMessage("SinaLogin", 120);
	}
	

	public static void RenRenLogin(){
		sendMessage("RenRenLogin", 130);
	}
	
	public static void RenRenLogout(){
		sendMessage("RenRenLogout", 131);
	}
	
	
	
	public static void Exit(){
		Message msg = new Message();
		msg.what = 412;
		AppActivity.getHandler().sendMessage(msg);
	}

    //保存配置版本是否一致    	
   	public static void Version_sync() {
   		HandMachine.getHandMachine().handle(510, ""); 
   	}
   	public static void updateVersion() {
   		sendMessage("updateVersion", 511);
   	}


   	//背景音乐开关
	public static void setBgMusic() {
   		HandMachine.getHandMachine().handle(610, ""); 
   	}
	//背景音效开关
   	public static void setBgSound() {
   		HandMachine.getHandMachine().handle(611, ""); 
   	}
   	
   	
   	public static void SinaLogout(){
		HandMachine.getHandMachine().handle(121, ""); 
	}
   	
   	
   	public static void UpLoadImage() {
   		sendMessage("UpLoadImage", 810);
   	}
   		
	
	public static void DownLoadImage() {
		sendMessage("DownLoadImage", 811);
	}
	
	
	// 发送消息
	public static void sendMessage(String key, int msgId) {
		String data = HandMachine.getHandMachine().getParm(key);
		Message msg = new Message();
		Bundle bundle = new Bundle(); 
		bundle.putString("data", data);
		msg.what = msgId;
		msg.setData(bundle);
		AppActivity.getHandler().sendMessage(msg);
	}
	
	public static void StartHuoDongActivity(){
		String data = HandMachine.getHandMachine().getParm("StartHuoDongActivity");
		// Unlike the message-based calls, this starts ActionActivity directly on the calling
		// thread and passes the parameter as the "url" extra.
		Intent intent = new Intent(AppActivity.mActivity, ActionActivity.class);
		intent.putExtra("url", data);
		AppActivity.mActivity.startActivity(intent);
	}
	
	
	public static void EgamePay() {
		sendMessage("EgamePay", 1000);
	}
	
	public static void HuaWeiPay() {
		sendMessage("HuaWeiPay", 1001);
	}
	
	public static void UnionPay(){
		sendMessage("UnionPay", 1002);
	}

	public static void ReportLuaError() {
		String data = HandMachine.getHandMachine().getParm("ReportLuaError");
		Message msg = new Message();
		Bundle bundle = new Bundle(); 
		bundle.putString("data", data);
		msg.what = 902;
		msg.setData(bundle);
		AppActivity.getHandler().sendMessage(msg);
	}
	
	public static void OnEventStat() {
		String data = HandMachine.getHandMachine().getParm("OnEventStat");
		Message msg = new Message();
		Bundle bundle = new Bundle(); 
		bundle.putString("data", data);
		msg.what = 903;
		msg.setData(bundle);
		AppActivity.getHandler().sendMessage(msg);
	}
	
	// 打开网页
	public static void ToWebPage() {
		System.out.println("LuaEvent.ToWebPage");
		Bundle bundle = new Bundle();
		String url = HandMachine.getHandMachine().getParm("ToWebPage");
		bundle.putString("data", url);
		Message msg = new Message();
		msg.what = 512;
		msg.setData(bundle);
		AppActivity.getHandler().sendMessage(msg);
	}
	
	// 震动
	public static void Vibrate() {
		Vibrator vib = (Vibrator) AppActivity.mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern alternates off and on periods in milliseconds, starting with a delay: 100
		// off, 400 on, 100 off, 400 on. Repeat index -1 plays it once.
		long[] pattern = new long[] { 100, 400, 100, 400 };
		vib.vibrate(pattern, -1);
	}
}
