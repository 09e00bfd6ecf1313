/*
 * Short-lived screen started by AtEntry with a "permissions" extra: it asks for the whole list in
 * one request, then on the result runs the storage hook and push setup for the permissions
 * granted, and finishes. Below Android M, or when all are already granted, it finishes at once.
 */
package com.prinobex.jiukj.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.prinobex.jiukj.thirds.PushManager;
import com.prinobex.jiukj.utils.AppUtils;

public class AtPermission extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Intent from = getIntent();
			String[] permissions = from
					.getStringArrayExtra("permissions");
			// All permissions are requested together as soon as any one is not granted; if all are
			// granted, nothing is requested and the screen closes.
			for (int i = 0; i < permissions.length; i++) {
				String permission = permissions[i];
				int state = checkSelfPermission(permission);
				if (state != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(permissions, 1);
					return;
				}
			}
		}
		finish();
	}

	// 取得权限授权结果的回调
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		boolean storageGranted = false;
		boolean needInitPush = false;
		if (requestCode == 1) {
			for (int i = 0; i < grantResults.length; i++) {
				// Denied entries change nothing.
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
				} else {
					if (Manifest.permission.WRITE_EXTERNAL_STORAGE
							.equals(permissions[i])) {
						storageGranted = true;
						needInitPush = true;
					} else if (Manifest.permission.READ_PHONE_STATE
							.equals(permissions[i])) {
						needInitPush = true;
					}
				}
			}
			if (storageGranted) {
				AppUtils.onStoragePermissionGranted(getBaseContext());
			}
			if (needInitPush) {
				PushManager.initPushAppContext(this);
			}
			finish();
		}
	}
}
