/*
 * Holds the help page address, with an optional version query set by setVersionQuery, and a table
 * of server action names.
 */
package com.prinobex.jiukj.api;

import com.prinobex.jiukj.utils.AppUtils;

public class HelpApi {
	public static String versionQuery = null;	//url的参数部分
	public static String[] actionNames = {null, "checkVer", "checkData",
			 "upFackBack", "upTjClick", "upDataError","checkActList","checkCateData", "checkCateAct",
		"chkUserInfo","putGoodsLike","chkGoodsLikeListPage","putBuyResult"};

	/**
	 * Example: after setVersionQuery(12, "x") the URL ends in "?vc=12&ch=x"; before that, the bare
	 * address is returned.
	 */
	public static String getHelpUrl() {
		return AppUtils.isEmpty(versionQuery) ? "http://help.example/app/help"
				: "http://help.example/app/help" + versionQuery;
	}

	public static void setVersionQuery(int ver, String channel) {
		versionQuery = "?vc=" + ver + "&ch=" + channel;
	}

	public static boolean isDisabled() {
		return false;
	}
}
