/*
 * Sends JSON POST requests to the app's server through one shared OkHttp client, built on first
 * use with a 10 MiB disk cache and 10-second connect and read timeouts. buildUrl takes the server
 * address saved in AppSettings, or a fixed fallback when that is empty, and appends the version
 * code and channel as query parameters. post puts the JSON body on that URL and enqueues the call
 * asynchronously.
 */
package com.prinobex.jiukj.api;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import com.prinobex.jiukj.prefs.AppSettings;
import com.prinobex.jiukj.utils.AppUtils;

import org.json.JSONObject;

public class ApiClient {
	public static String baseUrl;

	private static OkHttpClient client;
	
	/**
	 * Synchronized so that concurrent first callers build only one client and one cache over the
	 * same directory.
	 */
	public synchronized static OkHttpClient getClient() {
        if (client == null) {
            // Create an OkHttpClient that caches responses.
            
			File cacheDirectory = new File(AppUtils.cacheDir, "okhttpCache");

			// Create cache size.
			int cacheSize = 10 * 1024 * 1024; // 10 MiB

			// Create cache.
			Cache cache = new Cache(
					cacheDirectory, cacheSize);

			client = new OkHttpClient.Builder()
					.cache(cache)
					.connectTimeout(10, TimeUnit.SECONDS)
					.readTimeout(10, TimeUnit.SECONDS)
					.build();
		}

		return client;
	}
	
	public static String buildUrl(String api){
		AppSettings config = AppSettings.getInstance();
		// Example: api "checkVer" gives base + "checkVer?vc=" + versionCode + "&ch=" + channel.
		return (!AppUtils.isEmpty(config.serverUrl) ? config.serverUrl : "http://203.0.113.10:85/a9k9/")
				+ api + "?vc=" + AppUtils.versionCode + "&ch=" + AppUtils.channel;
	}
	
	public static void post(String api, JSONObject json, final Object tag, final Callback handler){
		RequestBody body = RequestBody.create(MediaType.get( "application/json; charset=utf-8"), json.toString());
		Request request = new Request.Builder().post(body).tag(tag).url(buildUrl(api)).build();
		
		Callback getHandler = handler;
		// With no handler given, a no-op callback still closes each response so its body and
		// connection are released.
		if (getHandler == null)
			getHandler = new Callback(){
	
				@Override
				public void onFailure(Call call, IOException e) {
				}
				@Override
				public void onResponse(Call call, Response response) {
					response.close();
				}
			};
		getClient().newCall(request).enqueue(getHandler);
	}
}
