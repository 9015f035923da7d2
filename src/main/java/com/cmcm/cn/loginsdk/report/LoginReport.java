/*
 * Builds key=value report rows for login, logout, error and activity events and passes each to
 * SupportWrapper.report under its own table name. The bean overload of reportLanding maps the
 * login type to action and landingtype codes and hands them to the five-argument overload, which
 * reads UserInfoStore to flag a first login. Only reportActivite calls SupportWrapper.init itself.
 * Every public method catches any Throwable, so a failure, including an uninitialized
 * SupportWrapper, only prints a stack trace.
 */
package com.cmcm.cn.loginsdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.cmcm.cn.loginsdk.report.support.SupportWrapper;

public class LoginReport {
	/**
	 * Scene and code values for reportErrorCode; the net and local cases use 1 and 2 for both
	 * scene and code.
	 */
	public static final int REPORT_DEFALUT_ERROR = 99;
	public static final int REPORT_LOCAL_ERROR_SCENCE = 2;
	public static final int REPORT_DEFALUT_WAITTIME = 0;
	public static final int REPORT_NET_ERROR_SCENCE = 1;
	public static final int REPORT_NET_ERROR_CODE = 1;
	public static final int REPORT_LOCAL_ERROR_CODE = 2;

	/**
	 * Each login channel has a landingtype value and a separate action value, e.g. phone is
	 * landingtype 1 with action 3.
	 */
	public static final int REPORT_VALUE_MAINPAGE = 1;// 首页登陆
	public static final int REPORT_VALUE_LANDINGTYPE_BYPHONE = 1;// 手机登录按钮
	public static final int REPORT_VALUE_ACTION_BYPHONE = 3;// 手机号登录

	public static final int REPORT_VALUE_LANDINGTYPE_BYWECHAT = 2;// 微信登录按钮
	public static final int REPORT_VALUE_ACTION_BYWECHAT = 4;// 微信登录
	
	public static final int REPORT_VALUE_LANDINGTYPE_BYXIAOMI = 3;// 小米登录按钮
	public static final int REPORT_VALUE_ACTION_BYXIAOMI = 5;// 小米登录
	
	public static final int REPORT_VALUE_LANDINGTYPE_BYTTG = 4;
	public static final int REPORT_VALUE_ACTION_BYTTG = 6;

	public static final int REPORT_MYNET_ERROR_SCENCE = 3;
	public static final int REPORT_PARSE_ERROR_SCENCE = 4;// 解析错误

	private static final String REPORT_LANDING = "cm_cn_laccsdk_landing";// 登录上报
	private static final String REPORT_EXIT = "cm_cn_accsdk_exit";// 登出
	private static final String REPORT_ERROR = "cm_cn_accnumb_sdk_error";
	private static final String REPORT_ACTIVITE = "cm_cn_accsdk_active";// 活跃请求
	
	/**
	 * These pieces are appended in order, and only ACCNAME has no leading '&' because it opens the
	 * row. %S upper-cases its argument, so account id ab12 is sent as AB12.
	 */
	private static final String REPORT_KEY_ACCNAME = "accname=%S";
	private static final String REPORT_KEY_ACTION = "&action=%d";
	private static final String REPORT_KEY_LANDING = "&landing=%d";
	private static final String REPORT_KEY_APKNAME = "&apkname=%s";
	private static final String REPORT_KEY_LANDINGTYPE = "&landingtype=%d";
	private static final String REPORT_KEY_ISFIRTST = "&isfirst=%d";
	private static final String REPORT_KEY_UPTJIME2 = "&exit_time=%d";

	/**
	 * Values of UserInfoBean.getLoginType, used as switch cases in reportLanding and getType.
	 */
	public static final int TTG_LOGIN = 16;
	public static final int PHONE_LOGIN = 99; //手机登录
	public static final int CMCC_LOGIN = 18;
	public static final int WX_LOGIN = 13; //微信登录
	public static final int XM_LOGIN = 15; //小米登录
	public static final int QQ_LOGIN = 12; //QQ登录

	private static final int REPORT_VALUE_ISFIRSTLANDING = 1;// 是否第一次登录
	private static final int REPORT_VALUE_LANDINGPERS_FAILED = 0;// 登录失败
	private static final int REPORT_VALUE_LANDINGPERS_SUCCESS = 1;// 登录成功
	private static final int REPORT_VALUE_LANDINGPERS_NO_LOGIN = 2;// 没有登录过
	
	public static void reportLanding(Context context, UserInfoBean userBean){
		if(context == null || userBean == null) return;
		try{
			int action = 0;
			int landingType = 0;
			// QQ_LOGIN maps to action 7 and landingtype 5, and CMCC_LOGIN maps to 8 and 6, with no
			// named constants; an unlisted type sends 0 and 0.
			int login = userBean.getLoginType();
			switch (login) {
			case TTG_LOGIN:
				action = REPORT_VALUE_ACTION_BYTTG;
				landingType = REPORT_VALUE_LANDINGTYPE_BYTTG;
				break;
			case WX_LOGIN:
				action = REPORT_VALUE_ACTION_BYWECHAT;
				landingType = REPORT_VALUE_LANDINGTYPE_BYWECHAT;
				break;
			case XM_LOGIN:
				action = REPORT_VALUE_ACTION_BYXIAOMI;
				landingType = REPORT_VALUE_LANDINGTYPE_BYXIAOMI;
				break;
			case QQ_LOGIN:
				action = 7;
				landingType = 5;
				break;
			case PHONE_LOGIN:
				action = REPORT_VALUE_ACTION_BYPHONE;
				landingType = REPORT_VALUE_LANDINGTYPE_BYPHONE;
				break;
			case CMCC_LOGIN:
				action = 8;
				landingType = 6;
				break;
			default:
				break;
			}
			// This is always reported as a successful landing, with the account id as accname.
			reportLanding(context, userBean.getAccountId(), action, landingType, true);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * An empty or null accname becomes "0". E.g. accname ab12, action 4, landingType 2, isLanding
	 * true and a non-empty user table give accname=AB12&action=4&landing=1&apkname= then the
	 * package name, then &landingtype=2&isfirst=0.
	 */
	public static void reportLanding(Context context, String accname, int action, int landingType, boolean isLanding) {
		try {
			StringBuilder builder = new StringBuilder();
			accname = TextUtils.isEmpty(accname) ? "0" : accname;
			builder.append(String.format(REPORT_KEY_ACCNAME, accname));
			builder.append(String.format(REPORT_KEY_ACTION, action));
			if(isLanding){
				builder.append(String.format(REPORT_KEY_LANDING, REPORT_VALUE_LANDINGPERS_SUCCESS));
			}else {
				builder.append(String.format(REPORT_KEY_LANDING, REPORT_VALUE_LANDINGPERS_FAILED));
			}
			if (context != null) {
				builder.append(String.format(REPORT_KEY_APKNAME, context.getPackageName()));
			} else {
				builder.append(String.format(REPORT_KEY_APKNAME, ""));
			}
			builder.append(String.format(REPORT_KEY_LANDINGTYPE, landingType));
			// isfirst is 1 only while the user table is empty at report time, so saving the user
			// before this call makes it 0.
			if (UserInfoStore.getInstance(context).isUserTableEmpty()) {
				builder.append(String.format(REPORT_KEY_ISFIRTST, REPORT_VALUE_ISFIRSTLANDING));
			}else {
				builder.append(String.format(REPORT_KEY_ISFIRTST, 0));
			}
			SupportWrapper.report(REPORT_LANDING, builder.toString());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The row is accname (empty becomes "0"), then exit_time, which is always the literal 1, then
	 * apkname.
	 */
	public static void reportLogout(Context context, String accname) {
		try {
			StringBuilder builder = new StringBuilder();
			accname = TextUtils.isEmpty(accname) ? "0" : accname;
			builder.append(String.format(REPORT_KEY_ACCNAME, accname));
			builder.append(String.format(REPORT_KEY_UPTJIME2, 1));
			if (context != null) {
				builder.append(String.format(REPORT_KEY_APKNAME, context.getPackageName()));
			} else {
				builder.append(String.format(REPORT_KEY_APKNAME, ""));
			}
			SupportWrapper.report(REPORT_EXIT, builder.toString());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	private static final String REPORT_KEY_ERROR_CODE = "errorcode=%d";
	private static final String REPORT_KEY_ERROR_SCENCE = "&scence=%d";
	private static final String REPORT_KEY_ERROR_WAITIME = "&waittime=%d";

	/**
	 * Context is not read. Mind the argument order: reportErrorCode(ctx, 1, 2, 0) writes
	 * errorcode=2&scence=1&waittime=0.
	 */
	public static void reportErrorCode(Context context, int scence ,int errorCode, int waitTime){
		try {
			StringBuilder builder = new StringBuilder();
			builder.append(String.format(REPORT_KEY_ERROR_CODE, errorCode));
			builder.append(String.format(REPORT_KEY_ERROR_SCENCE, scence));
			builder.append(String.format(REPORT_KEY_ERROR_WAITIME, waitTime));
			SupportWrapper.report(REPORT_ERROR, builder.toString());
		}catch (Throwable e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Calls SupportWrapper.init first, so this report works without earlier setup; init keeps
	 * whatever context it got first.
	 */
	public static void reportActivite(Context context){
		if (context == null) {
			return;
		}
		try {
			SupportWrapper.init(context);
			UserInfoStore store = UserInfoStore.getInstance(context);
			UserInfoBean currentUser = store.getLoggedInUser();
			StringBuilder builder = new StringBuilder();
			// With no logged-in user, the row sends accname 0 with landing 2; otherwise it sends
			// the account id with landing 1.
			if (currentUser == null) {
				builder.append(String.format(REPORT_KEY_ACCNAME, 0));
				builder.append(String.format(REPORT_KEY_LANDING, REPORT_VALUE_LANDINGPERS_NO_LOGIN));
			} else {
				builder.append(String.format(REPORT_KEY_ACCNAME, currentUser.getAccountId()));
				builder.append(String.format(REPORT_KEY_LANDING, REPORT_VALUE_LANDINGPERS_SUCCESS));
			}
			if (context != null) {
				builder.append(String.format(REPORT_KEY_APKNAME, context.getPackageName()));
			} else {
				builder.append(String.format(REPORT_KEY_APKNAME, ""));
			}
			builder.append(String.format(REPORT_KEY_LANDINGTYPE, getType(currentUser)));
			SupportWrapper.report(REPORT_ACTIVITE, builder.toString());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Supplies landingtype for reportActivite. Only WX_LOGIN, XM_LOGIN and TTG_LOGIN map to codes;
	 * null and every other type, PHONE_LOGIN and QQ_LOGIN included, give 0.
	 */
	private static int getType(UserInfoBean bean){
		if(bean == null) return 0;
		switch (bean.getLoginType()) {
		case WX_LOGIN:
			return REPORT_VALUE_LANDINGTYPE_BYWECHAT;
		case XM_LOGIN:
			return REPORT_VALUE_LANDINGTYPE_BYXIAOMI;
		case TTG_LOGIN:
			return REPORT_VALUE_LANDINGTYPE_BYTTG;
		default:
			return 0;
		}
	}
}
