package com.prinobex.jiukj.api;

import b.ab;
import b.ac;
import b.ad;
import b.d;
import b.f;
import b.g;
import b.x;
import b.y;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import com.prinobex.jiukj.prefs.AppSettings;
import com.prinobex.jiukj.utils.AppUtils;

import org.json.JSONObject;

public class ApiClient {
	public static String baseUrl;

	private static y client;
	
	public synchronized static y getClient() {
        if (client == null) {
            // Create an OkHttpClient that caches responses.
            
			File cacheDirectory = new File(AppUtils.cacheDir, "okhttpCache");

			// Create cache size.
			int cacheSize = 10 * 1024 * 1024; // 10 MiB

			// Create cache.
			d cache = new d(
					cacheDirectory, cacheSize);

			client = new y.a()
					.a(cache)
					.a(10, TimeUnit.SECONDS)
					.b(10, TimeUnit.SECONDS)
					.C();
		}

		return client;
	}
	
	public static String buildUrl(String api){
		AppSettings config = AppSettings.getInstance();
		return (!AppUtils.isEmpty(config.serverUrl) ? config.serverUrl : "http://203.0.113.10:85/a9k9/")
				+ api + "?vc=" + AppUtils.versionCode + "&ch=" + AppUtils.channel;
	}
	
	public static void post(String api, JSONObject json, final Object tag, final g handler){
		ac body = ac.a(json.toString(), x.a( "application/json; charset=utf-8"));
		ab request = new ab.a().a(body).a(tag).a(buildUrl(api)).a();
		
		g getHandler = handler;
		if (getHandler == null)
			getHandler = new g(){
	
				@Override
				public void a(f call, IOException e) {
				}
				@Override
				public void a(f call, ad response) {
				}
			};
		getClient().a(request).a(getHandler);
	}
}
