/*
 * Fills the about screen with the SDK version from a BrivadorCoreSetting constant and the app's
 * version name and code read for this package.
 */
package com.brivador.game.api.ui;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.brivador.game.R;
import com.brivador.game.core.BrivadorCoreSetting;
import com.brivador.game.core.BrivadorUtil;
import com.brivador.lib.common.BrivadorManagedActivity;

/**
 * SDKとアプリのバージョン表示画面
 */
public class BrivadorAboutActivity extends BrivadorManagedActivity {

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brivador_about);
		getSupportActionBar().setTitle(R.string.title_about);

		TextView sdkVersion = (TextView) findViewById(R.id.brivador_about_sdk_version);
		// The SDK version comes from a constant, not from the installed package.
		sdkVersion.setText(getString(R.string.about_sdk_version, BrivadorCoreSetting.CUSTOM_HEADER_SDK_VERSION));

		// 取得できない場合は名前なし、コード-1
		PackageInfo packageInfo = BrivadorUtil.getPackageInfo(this, getPackageName());
		// When the package info can't be read, null is passed on to the format string as the
		// version name.
		String versionName = (packageInfo != null) ? packageInfo.versionName : null;
		TextView appVersion = (TextView) findViewById(R.id.brivador_about_app_version);
		appVersion.setText(getString(R.string.about_app_version, versionName, BrivadorUtil.getVersionCode(this)));
	}
}
