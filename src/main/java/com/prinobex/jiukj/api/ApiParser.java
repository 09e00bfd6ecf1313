/*
 * Builds the JSON request bodies sent to the server and turns its JSON replies into product lists,
 * activity specs and version info. Every request starts from buildBaseRequest, which adds device
 * and app identifiers, a timestamp, and a check value computed from the action name and that
 * timestamp. Every parser goes through parseEnvelope, which records the reply's "ok" code on the
 * holder and returns the body only when that code is 100. The parsers then fill a fresh data
 * object and swallow any exception. Version replies can also rewrite the saved share, app and push
 * settings through applyConfig.
 */
package com.prinobex.jiukj.api;

import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.fastjson.JSON;
import com.prinobex.jiukj.AppBootstrap;
import com.prinobex.jiukj.base.BaseController;
import com.prinobex.jiukj.base.DeviceInfo;
import com.prinobex.jiukj.base.LifecycleHolder;
import com.prinobex.jiukj.goods.ProductInfo;
import com.prinobex.jiukj.goods.ProductList;
import com.prinobex.jiukj.goods.ProductSpec;
import com.prinobex.jiukj.goods.Promotion;
import com.prinobex.jiukj.goods.SpecList;
import com.prinobex.jiukj.prefs.AppSettings;
import com.prinobex.jiukj.prefs.PushSettings;
import com.prinobex.jiukj.prefs.PushStore;
import com.prinobex.jiukj.sec.PrinobexSdk;
import com.prinobex.jiukj.thirds.ShareConfig;
import com.prinobex.jiukj.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ApiParser {

	/**
	 * Flattens the main feed into one product list. For each group in "data" it adds a header row
	 * and then that group's ranked items, with rank restarting at 1 in each group. It then appends
	 * the "data_hot" items ranked 1..n, and puts the "activities" entries in the specs list.
	 * Example: two groups of 3 and 2 items plus 4 hot items give 2+3+2+4 = 11 products. Null input
	 * returns a holder whose data is null.
	 */
	public static LifecycleHolder<ProductList> parseFeed(String json,
			long baseId) {
		LifecycleHolder<ProductList> result = new LifecycleHolder<ProductList>();
		
		if (json == null) {
			return result;
		}
		
		try {
			// When ok is not 100, this is null, data stays null, and the caller can read only the
			// status.
			JSONObject jsonObj = parseEnvelope(json, result);			

			if (jsonObj != null) {
				result.data = new ProductList();
				
				result.data.bulletin = optDecodedString(jsonObj, "bulletin");
				result.data.injectJs = jsonObj.optString("injectJs");
				AppUtils.log('i', "server_name"+jsonObj.optString("server_name"));
				
				JSONArray promoteArray = jsonObj.optJSONArray("data");
				if (promoteArray != null) {
					int length = promoteArray.length();
					//首部大看板
					for (int i = 0; i < length; i ++) {
						ProductInfo promote;
						promote = new ProductInfo();
						// The header row is added before its items, so the list order follows the
						// groups; header fields other than date and subtitle keep their defaults.
						result.data.getProducts().add(promote);
						promote.isHeader = true;
						
						JSONObject json_p = promoteArray.optJSONObject(i);
						
						String dateStr = json_p.optString("dateStr");							
						if (!AppUtils.isEmpty(dateStr)) {
							promote.dateText = decodeUrlString(dateStr);
						}
						String catTitle = json_p.optString("catTitle");							
						if (!AppUtils.isEmpty(catTitle)) {
							promote.subtitle = decodeUrlString(catTitle);
						}
						
						//看板项
						JSONArray boardArray = json_p
								.optJSONArray("msg");
						// A group without a "msg" array adds only its header.
						int length2 = boardArray == null ? 0 : boardArray.length();
						for (int j = 0; j < length2; j++) {
							JSONObject json_b = boardArray.optJSONObject(j);

							ProductInfo board = new ProductInfo();
							result.data.getProducts().add(board);
							// Rank is 1-based within the group and stored as text.
							board.rank = String
									.valueOf(j + 1);
							board.pid = json_b.optInt("pid");
							board.goodsId = json_b.optLong("sid");
							board.title = optDecodedString(
									json_b,
									"title");
							board.originalPrice = json_b.optString("original_price");											
							board.priceText = json_b.optString("price");
							board.orderCount = json_b.optString("buy_num");										

							board.url = json_b.optString("url");
							board.pageScript = json_b.optString("html");
							String img = json_b.optString("img");
							// The large image is preferred, and "img" is used when "big_img" is
							// empty.
							board.imageUrl = json_b.optString("big_img");
							if (AppUtils.isEmpty(board.imageUrl)) {
								board.imageUrl = img;
							}
							board.favored = json_b.optBoolean("like");
							board.couponInfo = json_b.optString("coupon");										
						}
					}
				}	//首部大看板
				
				// Hot items come after all groups, ranked from 1 across the whole array, with no
				// header row.
				JSONArray collectionArray = jsonObj.optJSONArray("data_hot");
				if (collectionArray != null) {
					int length = collectionArray.length();						
							
					for (int i = 0; i < length; i++) {
						JSONObject json_p = collectionArray.optJSONObject(i);

						ProductInfo board = new ProductInfo();
						result.data.getProducts().add(
								board);
						board.rank = String.valueOf(i + 1);
						board.pid = json_p.optInt("pid");
						board.goodsId = json_p.optLong("sid");
						board.title = optDecodedString(json_p,
								"title");
						board.originalPrice = json_p.optString("original_price");											
						board.priceText = json_p.optString("price");
						board.orderCount = json_p.optString("buy_num");										

						board.url = json_p.optString("url");
						board.pageScript = json_p.optString("html");
						String img = json_p.optString("img");
						board.imageUrl = json_p.optString("big_img");
						if (AppUtils.isEmpty(board.imageUrl)) {
							board.imageUrl = img;
						}
						board.favored = json_p.optBoolean("like");
						board.couponInfo = json_p.optString("coupon");
					}	
				}	//热销部分
				
				//首部FLASH图
				JSONArray flashArray = jsonObj.optJSONArray("activities");
				// Each activity becomes a ProductSpec in the separate specs list; w and h are 0
				// when absent.
				if (flashArray != null) {
					int length = flashArray.length();						
					for (int i = 0; i < length; i++) {
						ProductSpec spec = new ProductSpec();
						result.data.getSpecs().add(
								spec);
						JSONObject json_s = flashArray.optJSONObject(i);
						
						spec.id = json_s.optInt("id");
						spec.title = optDecodedString(json_s,
								"title");
						spec.imageUrl = json_s.optString("imgUrl");
						spec.linkType = json_s.optInt("linkType");
						spec.linkUrl = json_s.optString("linkUrl");
						spec.width = json_s.optInt("w");
						spec.height = json_s.optInt("h");
						spec.isTkUrl = json_s.optBoolean("isTkUrl");
					}
				}	// 首部FLASH图片

			}
		} catch (Throwable e) {
		}

		// Every failure is caught above, so this can return a partly filled list when parsing
		// stops midway.
		return result;
	}

	/**
	 * Returns null for a null object or an empty key; otherwise the value goes through
	 * decodeUrlString, whose encoding exception passes up to the caller's catch-all.
	 */
	private static String optDecodedString(JSONObject json, String key)
			throws UnsupportedEncodingException {
		if (json == null || AppUtils.isEmpty(key)) {
			return null;
		}

		return decodeUrlString(json.optString(key));
	}
	
	//最新活动
	public static JSONObject buildCateActRequest(){
		// Sends only the base fields, with no extra parameters.
		JSONObject json = buildBaseRequest("checkCateAct");
		
		return json;
	}
	
	//特定活动列表请求
	public static JSONObject buildActListRequest(int id){
		JSONObject json = buildBaseRequest("checkActList");
		
		try {
			// put declares JSONException; if it throws, the body keeps only the base fields.
			json.put("id", id);
		} catch (Exception e) {
		}
		
		return json;
	}
	
	//版本更新问候检查请求
	public static JSONObject buildVersionCheckRequest(int conf, boolean isUser){
		JSONObject json = buildBaseRequest("checkVer");
		
		try {
			json.put("curver", AppUtils.versionCode);
			json.put("oldver", AppUtils.oldVersionCode);
			json.put("conf", conf);
			
			json.put("isUser", isUser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return json;
	}
	
	/**
	 * Every request body starts here. The action name is not stored in the body; it only feeds
	 * PrinobexSdk.Auth together with rand, the current time in milliseconds as text. Any failure,
	 * including one from Auth, is swallowed, and the body keeps only the fields put so far.
	 */
	public static JSONObject buildBaseRequest(String action){
		JSONObject json = new JSONObject();
		
		try {
			json.put("uid", DeviceInfo.userId);
			json.put("uniqid", DeviceInfo.uniqueId);			
			json.put("pkg", AppUtils.packageName);
			json.put("mac", DeviceInfo.deviceId);
			json.put("wx", DeviceInfo.networkType);
			json.put("vc", AppUtils.versionCode);
			json.put("ch", DeviceInfo.channel);
			json.put("dev", DeviceInfo.deviceModel);
			
			// The same rand string is both sent and passed to Auth; generating it twice could make
			// the two values disagree.
			String rand = String.valueOf(System.currentTimeMillis());
			json.put("rand", rand);			
			json.put("chk", 
					PrinobexSdk.Auth(AppBootstrap.appContext, action, rand));
		} catch (Throwable e) {
		}
		
		return json;
	}
	
	public static JSONObject buildDataRequest(String cates, int appListVer){
		JSONObject json = buildBaseRequest("checkData");
		
		try {
			json.put("tp", cates);
			json.put("ap_lv", appListVer);
		} catch (Exception e) {
		}
		
		return json;
	}
	
	/* 解析收到的json的envelope部分,状态为100时返回整个json结点
	 * @param json
	 * @param controller 用于接收状态(status)
	 * @throws JSONException
	 */
	public static JSONObject parseEnvelope(String json, BaseController controller) 
			throws JSONException{
		// Null input or a null controller gives null, and status is not touched.
		if (json == null || controller == null) {
			return null;
		}
		
		JSONTokener jsonParser = new JSONTokener(json);
		// The cast throws if the top-level value is not an object, and nextValue throws on empty
		// text; callers catch both, and the status stays unchanged.
		JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
		
		// A missing ok field gives 0.
		controller.status = jsonObj.optInt("ok");

		// Example: {"ok":100,...} returns the whole object, while {"ok":-2,"msg":{...}} sets
		// status -2, reads the message and returns null. Any other code also returns null.
		if (controller.status == -2) {
			readMessage(jsonObj);
		}else if (controller.status == 100){
			return jsonObj;
		}
		
		return null;
	}
	
	public static JSONObject buildClickRequest(String appId, String pid){
		JSONObject json = buildBaseRequest("upTjClick");
		
		try {
			json.put("appid", appId);
			json.put("pid", pid);
		} catch (Exception e) {
		}
		
		return json;
	}
	
	/**
	 * If result is null, reading resultType throws; the catch keeps the body with appid, pid,
	 * source_id and isSuccess already set.
	 */
	public static JSONObject buildBuyResultRequest(String pid, String sourceId, 
			boolean isSuccess, AlibcTradeResult result){
		JSONObject json = buildBaseRequest("putBuyResult");
		
		try {
			json.put("appid", "p10001");
			json.put("pid", pid);
			json.put("source_id", sourceId);
			json.put("isSuccess", isSuccess);			
			json.put("resultType", result.resultType);
			if (result.payResult != null) {
				if (result.payResult.paySuccessOrders != null) {
					// Order lists are converted with fastjson's JSON.toJSON and are added only
					// when present.
					json.put("paySuccessOrders", JSON.toJSON(result.payResult.paySuccessOrders));
				}
				if (result.payResult.payFailedOrders != null) {
					json.put("payFailedOrders", JSON.toJSON(result.payResult.payFailedOrders));
				}
			}
		} catch (Exception e) {
		}
		
		return json;
	}
	
	private static void readMessage(JSONObject jsonObj){
		JSONObject errorObject = jsonObj.optJSONObject("msg");
		if (errorObject == null) {
			return;
		}
		
		String title = errorObject.optString("title");
		String body = errorObject.optString("content");
		String url = errorObject.optString("url");
	}
	
	/**
	 * Unlike the other parsers, null input returns null rather than an empty holder. Once the
	 * envelope is accepted, data is always a Promotion, even when the "data" object is absent and
	 * its fields keep their defaults.
	 */
	public static LifecycleHolder<Promotion> parseVersionInfo(String json) {
		LifecycleHolder<Promotion> result;
		
		if (json == null) {
			return null;
		}
		
		result = new LifecycleHolder<Promotion>();
		try {
			JSONObject jsonObj = parseEnvelope(json, result);
			if (jsonObj == null) {
				return result;
			}
			
			result.data = new Promotion();
			
			JSONObject data = jsonObj
					.optJSONObject("data");
			if (data != null) {
				result.data.title = optDecodedString(data, "title");
				result.data.content = optDecodedString(data, "content");
				result.data.downloadUrl = data.optString("url");
				
				result.data.updateType = data.optInt("isUpdate");		//升级类型
				result.data.version = data.optInt("version");	//版本号
				
				// This runs after the Promotion fields are set, so a failure inside applyConfig
				// still returns the filled Promotion.
				applyConfig(data);
			}				
		} catch (Throwable e) {
		}
		
		return result;
	}
	
	public static JSONObject buildCateDataRequest(int cate){
		JSONObject json = buildBaseRequest("checkCateData");
		
		try {
			json.put("cate", cate);
		} catch (Exception e) {
		}
		
		return json;
	}
	
	/**
	 * Applies server-sent configuration only when config_version is at least 1 and newer than the
	 * stored cfgVer. Example: with 3 stored, an incoming 3 or 0 is ignored, while 4 rewrites the
	 * share, app and push settings and records 4.
	 */
	private static void applyConfig(JSONObject data) throws UnsupportedEncodingException {
		int cfgVer = data.optInt("config_version");
		AppSettings config = AppSettings.getInstance();
		if (cfgVer < 1 || cfgVer <= config.cfgVer) {
			return;
		}
	
		ShareConfig shareConfig = ShareConfig.getInstance();
		shareConfig.callTaobaoClient = data.optInt(
				"tb_client") > 0;
		shareConfig.shareQQTitle = optDecodedString(data, 
				"qq_title");
		shareConfig.shareQQContent = optDecodedString(data, 
				"qq_content");
		shareConfig.shareQQComment = optDecodedString(data, 
				"qq_comment");
		shareConfig.shareWeiboContent = optDecodedString(data, 
				"weibo");
		shareConfig.shareWxTitle = optDecodedString(data, 
				"wx_title");
		shareConfig.shareWxContent = optDecodedString(data, 
				"wx_content");
		shareConfig.shareAppUiTitle = optDecodedString(data,
				"app_title");
		shareConfig.shareAppUiContent = optDecodedString(data,
				"app_content");
		shareConfig.shareAppQQTitle = optDecodedString(data,
				"app_qq_title");
		shareConfig.shareAppQQContent = optDecodedString(data,
				"app_qq_content");
		shareConfig.shareAppQQComment = optDecodedString(data,
				"app_qq_comment");
		shareConfig.shareAppWeiboContent = optDecodedString(data,
				"app_weibo");
		shareConfig.shareAppWxTitle = optDecodedString(data,
				"app_wx_title");
		shareConfig.shareAppWxContent = optDecodedString(data, 
				"app_wx_content");
		shareConfig.shareAppIconUrl = optDecodedString(data,
				"ico_url");
		shareConfig.shareAppClickTotal = data.optInt(
				"appClickTotal");
		shareConfig.shareAppTime = data.optInt(
				"logout_num");
		
		// Share settings are saved before AppSettings changes. If a later step fails, they stay
		// saved while cfgVer stays old, so the next reply with the same version applies them
		// again.
		ShareConfig.save(AppBootstrap.appContext);
	
		config.regTbUrl = data.optString("tb_reg_url");		
		config.taoDoAddr = data.optString("taoDoAddr");
		config.isUseUmeng = data.optInt("is_youmeng") > 0;
		
		int newCmtType = data.optInt("commentTypeNext");
		// Comment prompt settings are taken while the user has not commented, or always when
		// commentTypeNext is 2; this branch saves AppSettings at once.
		if (!config.isCommented || newCmtType == 2) {
			config.commentTime = data.optInt("commentTime");
			config.commentNotice = optDecodedString(data, "commentNotice");
			AppSettings.save(AppBootstrap.appContext);
		}
		
		JSONArray tabNames = data.optJSONArray("catName");
		if (tabNames != null) {
			int tabCount = tabNames.length();
			// Only the first four names map to tabs, in a fixed order. Extra names are ignored,
			// and a short array leaves the remaining titles unchanged.
			for (int i = 0; i < tabCount; ++ i) {
				String name = decodeUrlString(tabNames.optString(i));
				
				switch (i) {
				case 0: config.tabTitle9 = name; 
					break;
				case 1: config.tabTitle19 = name;
					break;
				case 2: config.tabTitle29 = name;
					break;
				case 3:	config.tabTitleChao = name;
					break;
				}
			}
		}

		//get settings from server
		config.chkUpdateDays = data.optInt("chkUpdateDays");
		
		String tempUrl = data.optString("serverUrl");
		String shareUrl = data.optString("shareUrl");
		// serverUrl and shareUrl change only when the reply has a non-empty value, so otherwise
		// the address used by buildUrl stays as it was.
		if (!AppUtils.isEmpty(tempUrl)){
			config.serverUrl = tempUrl;
		}
		if (!AppUtils.isEmpty(shareUrl)) {
			config.shareUrl = shareUrl;
		}
		
		//important place to remember version No
		config.cfgVer = cfgVer;
		
		// Saving after cfgVer is set means the version is stored only once every earlier field was
		// applied without error.
		AppSettings.save(AppBootstrap.appContext);
		
		//本地提示推送常规设置
		if (PushStore.config == null) {
			// With no push settings loaded, the push fields are skipped; cfgVer is already saved,
			// so this version does not apply them later.
			return;
		}
		
		PushSettings push = PushStore.config;
		
		push.autoPushDay = data.optInt("push");			
		// Flags arrive as integers, and any value above 0 counts as true.
		push.sound = data.optInt("is_sound") > 0;
		push.vibrate = data.optInt("is_vibrate") > 0;
							
		push.canClear = data.optInt("is_clear") > 0;
		push.beginTime = data.optInt("push_start_time");
		push.endTime = data.optInt("push_end_time");
		push.pushTitle = optDecodedString(data, "local_push_title");
		push.pushContent = optDecodedString(data, "local_push_content");
		
		PushStore.save(AppBootstrap.appContext);
	}

	/**
	 * Works like parseFeed but with no bulletin and no hot items. A header row is added only when
	 * a group has a non-empty catTitle, so a group without one adds just its ranked items.
	 */
	public static LifecycleHolder<ProductList> parseActListFeed(String json) {
		LifecycleHolder<ProductList> result = new LifecycleHolder<ProductList>();
		
		if (json == null) {
			return result;
		}
		
		try {
			JSONObject jsonObj = parseEnvelope(json, result);			

			if (jsonObj != null) {
				result.data = new ProductList();
				
				result.data.injectJs = jsonObj.optString("injectJs");
				
				JSONArray promoteArray = jsonObj.optJSONArray("data");
				if (promoteArray != null) {
					int length = promoteArray.length();
					//首部大看板
					for (int i = 0; i < length; i ++) {
						JSONObject json_p = promoteArray.optJSONObject(i);
						String catTitle = json_p.optString("catTitle");	
						
						ProductInfo promote;
						if (!AppUtils.isEmpty(catTitle)) {
							promote = new ProductInfo();
							result.data.getProducts().add(promote);
							promote.isHeader = true;
							
							String dateStr = json_p.optString("dateStr");							
							if (!AppUtils.isEmpty(dateStr)) {
								promote.dateText = decodeUrlString(dateStr);
							}
							promote.subtitle = decodeUrlString(catTitle);
						}
						
						String promoteType = json_p.optString("type");
						if (!AppUtils.isEmpty(promoteType)){
							if(promoteType.equals("Hot")){
							}
						}
						
						//看板项
						JSONArray boardArray = json_p
								.optJSONArray("msg");
						int length2 = boardArray == null ? 0 : boardArray.length();
						for (int j = 0; j < length2; j++) {
							JSONObject json_b = boardArray.optJSONObject(j);

							ProductInfo board = new ProductInfo();
							result.data.getProducts().add(board);
							board.rank = String
									.valueOf(j + 1);
							board.pid = json_b.optInt("pid");
							board.goodsId = json_b.optLong("sid");
							board.title = optDecodedString(
									json_b,
									"title");
							board.originalPrice = json_b.optString("original_price");											
							board.priceText = json_b.optString("price");
							board.orderCount = json_b.optString("buy_num");										

							board.url = json_b.optString("url");
							board.pageScript = json_b.optString("html");
							String img = json_b.optString("img");
							board.imageUrl = json_b.optString("big_img");
							if (AppUtils.isEmpty(board.imageUrl)) {
								board.imageUrl = img;
							}
							board.favored = json_b.optBoolean("like");
							board.couponInfo = json_b.optString("coupon");										
						}
					}
				}	//首部大看板
				
				//首部FLASH图
				JSONArray flashArray = jsonObj.optJSONArray("activities");
				if (flashArray != null) {
					int length = flashArray.length();						
					for (int i = 0; i < length; i++) {
						ProductSpec spec = new ProductSpec();
						result.data.getSpecs().add(
								spec);
						JSONObject json_s = flashArray.optJSONObject(i);
						
						spec.id = json_s.optInt("id");
						spec.title = optDecodedString(json_s,
								"title");
						spec.imageUrl = json_s.optString("imgUrl");
						spec.linkType = json_s.optInt("linkType");
						spec.linkUrl = json_s.optString("linkUrl");
						spec.width = json_s.optInt("w");
						spec.height = json_s.optInt("h");
						spec.isTkUrl = json_s.optBoolean("isTkUrl");
					}
				}	// 首部FLASH图片
			}
		} catch (Throwable e) {
		}

		return result;
	}

	/**
	 * Reads one flat "data" array ranked from 1, with no header rows. Goods ids come from
	 * source_id rather than sid, and the activity specs leave isTkUrl at its default.
	 */
	public static LifecycleHolder<ProductList> parseCateDataFeed(String json) {
		LifecycleHolder<ProductList> result = new LifecycleHolder<ProductList>();
		
		if (json == null) {
			return result;
		}
		
		try {
			JSONObject jsonObj = parseEnvelope(json, result);			

			if (jsonObj != null) {
				result.data = new ProductList();
				
				JSONArray collectionArray = jsonObj.optJSONArray("data");
				if (collectionArray != null) {
					int length = collectionArray.length();						
							
					for (int i = 0; i < length; i++) {
						JSONObject json_p = collectionArray.optJSONObject(i);

						ProductInfo board = new ProductInfo();
						result.data.getProducts().add(
								board);
						board.rank = String.valueOf(i + 1);
						board.pid = json_p.optInt("pid");
						board.goodsId = json_p.optLong("source_id");
						board.title = optDecodedString(json_p,
								"title");
						board.originalPrice = json_p.optString("original_price");											
						board.priceText = json_p.optString("price");
						board.orderCount = json_p.optString("buy_num");										

						board.url = json_p.optString("url");
						board.pageScript = json_p.optString("html");
						String img = json_p.optString("img");
						board.imageUrl = json_p.optString("big_img");
						if (AppUtils.isEmpty(board.imageUrl)) {
							board.imageUrl = img;
						}
						board.favored = json_p.optBoolean("like");
						board.couponInfo = json_p.optString("coupon");
					}	
				}	//首部大看板
				
				//首部FLASH图
				JSONArray flashArray = jsonObj.optJSONArray("activities");
				if (flashArray != null) {
					int length = flashArray.length();						
					for (int i = 0; i < length; i++) {
						ProductSpec spec = new ProductSpec();
						result.data.getSpecs().add(
								spec);
						JSONObject json_s = flashArray.optJSONObject(i);
						
						spec.id = json_s.optInt("id");
						spec.title = optDecodedString(json_s,
								"title");
						spec.imageUrl = json_s.optString("imgUrl");
						spec.linkType = json_s.optInt("linkType");
						spec.linkUrl = json_s.optString("linkUrl");
						spec.width = json_s.optInt("w");
						spec.height = json_s.optInt("h");
					}
				}	// 首部FLASH图片
			}
		} catch (Throwable e) {
		}

		return result;
	}

	/**
	 * Returns only activity specs. data stays null when the envelope is rejected or the reply has
	 * no "activities" array; an empty array gives an empty SpecList.
	 */
	public static LifecycleHolder<SpecList> parseCateActList(String json) {
		LifecycleHolder<SpecList> result = new LifecycleHolder<SpecList>();
		
		if (json == null) {
			return result;
		}
		
		JSONObject jsonObj;
		try {
			jsonObj = parseEnvelope(json, result);
			if (jsonObj == null) {
				return result;
			}

			JSONArray collectionArray = jsonObj
					.optJSONArray("activities");
			if (collectionArray == null) {
				return result;
			}
						
			result.data = new SpecList();					
			int length = collectionArray.length();						
						
			for (int i = 0; i < length; i++) {
				ProductSpec item = new ProductSpec();
				result.data.getSpecs().add(item);					
						
				JSONObject json_s = collectionArray.optJSONObject(i);
				item.id = json_s.optInt("id");
				item.title = decodeUrlString(json_s
						.optString("title"));
				item.imageUrl = json_s.optString("imgUrl");
				item.linkType = json_s.optInt("linkType");
				item.linkUrl = json_s.optString("linkUrl");
				item.width = json_s.optInt("w");
				item.height = json_s.optInt("h");						
			}	
		} catch (Throwable e) {
		}

		return result;
	}

	/**
	 * Trims the text, then URL-decodes it as UTF-8, so plus signs become spaces and percent
	 * escapes become characters; empty input gives null. Example: " Hi%20there+1 " becomes "Hi
	 * there 1". A malformed escape throws IllegalArgumentException, which the parsers' catch-all
	 * absorbs.
	 */
	private static String decodeUrlString(String uriString) throws UnsupportedEncodingException {
		if (!AppUtils.isEmpty(uriString)) {
			return URLDecoder.decode(uriString.trim(), "utf8");
		}
		
		return null;
	}

}
