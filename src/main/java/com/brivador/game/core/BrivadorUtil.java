/*
 * Collects static helpers: map and string utilities, environment-to-URL lookups, a recursive view
 * search, version reads, and a self-update flow. In that flow, isShowUpdateDialog compares the
 * server VersionConfig code with the installed versionCode and then checks the force flag or a
 * stored preference. showUpdateDialog then shows the config's description. On confirmation it
 * downloads the file from the config's URL, checks that the archive names this app's package, and
 * opens the system installer. The version methods read BrivadorSdkCore.getVersionConfig, so they
 * throw unless initializeEndpoints has stored a config.
 */
package com.brivador.game.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivador.game.R;
import com.brivador.game.api.ui.parts.BrivadorNavigationView;
import com.brivador.lib.common.BrivadorCommonUtil;
import com.brivador.game.common.Log;
import com.brivador.game.core.task.DownloadClient;
import com.brivador.game.core.task.DownloadRequest;

import java.io.File;
import java.util.Map;

public final class BrivadorUtil {
	/**
	 * SharedPreferences file name and keys; the update-dialog flag is read and written through
	 * isShowNextUpdateDialog and setShowNextUpdateDialog.
	 */
	public static final class Preferences {
		public static final String PREF_NAME = "samurai_pref";
		public static final String PREF_KEY_IS_FIRST_START = "isFirstStart";
		public static final String PREF_KEY_IS_SHOW_UPDATE = "isShowUpdate";
	}

	private BrivadorUtil() {
	}

	/**
	 * A missing key or null value returns defValue; for example, map {a=5} with key "b" gives
	 * defValue. A stored value that is not an Integer throws ClassCastException.
	 */
	public static <TKey> int getInt(Map<TKey, ?> map, TKey key, int defValue) {
		Integer value = (Integer) map.get(key);
		return value != null ? value : defValue;
	}

	/**
	 * 区切り文字で連結した文字列に変換
	 *
	 * @param list
	 * @param glue
	 * @return
	 */
	public static String join(Iterable<?> list, String glue) {
		// Glue is added only when the builder already holds text, so an empty list gives "", and
		// leading elements whose toString is empty add no glue; for example, ["", "b"] with ","
		// gives "b".
		StringBuilder builder = new StringBuilder();

		for (Object v : list) {
			if (builder.length() > 0) {
				builder.append(glue);
			}
			builder.append(v.toString());
		}
		return builder.toString();
	}

	/**
	 * In this lookup and the ones below, an unknown or null environment gets the production value,
	 * because the literal is the receiver of equals; the returned base URLs end in '/'.
	 */
	public static String getBrivadorApiEndpoint(String environment) {
		if ("develop".equals(environment)) {
			return "https://dev4-mobileapi.webhub.example/";
		} else if ("verification".equals(environment)) {
			return "https://stg-sbox-mobileapi.webhub.example/";
		} else if ("sandbox".equals(environment)) {
			return "https://sbox-mobileapi.webhub.example/";
		} else if ("staging".equals(environment)) {
			return "https://stg-mobileapi.webhub.example/";
		} else { // production
			return "https://mobileapi.webhub.example/";
		}
	}

	public static String getSocialEndpoint(String environment) {
		if ("develop".equals(environment)) {
			return "https://dev4-osapi.apihub.example/social_android/rest/";
		} else if ("verification".equals(environment)) {
			return "https://stg-sbox-osapi.apihub.example/social_android/rest/";
		} else if ("sandbox".equals(environment)) {
			return "https://sbox-osapi.apihub.example/social_android/rest/";
		} else if ("staging".equals(environment)) {
			return "https://stg-osapi.apihub.example/social_android/rest/";
		} else { // production
			return "https://osapi.apihub.example/social_android/rest/";
		}
	}

	public static String getMenuDomain(String environment, boolean isAdult) {
		if ("develop".equals(environment)) {
			return (isAdult ? "dev4-www.webhub.example" : "dev4-www.webhub.example");
		} else if ("verification".equals(environment)) {
			return (isAdult ? "stg-sbox-www.webhub.example" : "stg-sbox-www.webhub.example");
		} else if ("sandbox".equals(environment)) {
			return (isAdult ? "sbox-www.webhub.example" : "sbox-www.webhub.example");
		} else if ("staging".equals(environment)) {
			return (isAdult ? "stg-www.webhub.example" : "stg-www.webhub.example");
		} else { // production
			return (isAdult ? "www.webhub.example" : "www.webhub.example");
		}
	}
	
	public static String getTopUrl(String environment) {
		if ("develop".equals(environment)) {
			return "http://%s/home/";
		} else if ("verification".equals(environment)) {
			return "http://%s/games/";
		} else if ("sandbox".equals(environment)) {
			return "http://%s/games/";
		} else if ("staging".equals(environment)) {
			return "http://%s/home/";
		} else { // production
			return "http://%s/home/";
		}
	}

	/**
	 * Also a format pattern; verification and sandbox use a different path from the other
	 * environments.
	 */
	public static String getGoldPurchaseUrl(String environment) {
		if ("develop".equals(environment)) {
			return "http://%s/members/cart/purchase/point/";
		} else if ("verification".equals(environment)) {
			return "http://%s/sapdevfreepoint/";
		} else if ("sandbox".equals(environment)) {
			return "http://%s/sapdevfreepoint/";
		} else if ("staging".equals(environment)) {
			return "http://%s/members/cart/purchase/point/";
		} else { // production
			return "http://%s/members/cart/purchase/point/";
		}
	}
	
	/**
	 * Searches depth-first. A match found among the descendants replaces a match on the view
	 * itself, the first child subtree that contains one wins, and null is returned when there is
	 * none.
	 */
	public static BrivadorNavigationView getNavigationView(View view) {
		BrivadorNavigationView navi = null;
		if (view instanceof BrivadorNavigationView) {
			navi = (BrivadorNavigationView) view;
		}
		
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			BrivadorNavigationView naviInChild = null;
			for (int i = 0; i < vg.getChildCount(); i++) {
				View child = vg.getChildAt(i);
				naviInChild = getNavigationView(child);
				if (naviInChild != null) {
					navi = naviInChild;
					break;
				}
			}
		}
		
		return navi;
	}
	
	/**
	 * パッケージ情報取得
	 * @param context ActivityやServiceなどのコンテキスト
	 * @param packageName パッケージ名文字列
	 * @return PackageInfo
	 */
	public static PackageInfo getPackageInfo(Context context, String packageName) {
	    PackageManager manager = context.getPackageManager();
	    PackageInfo packageInfo = null;
	    try {
	        // On an unknown package name, the stack trace is printed and null is returned.
	        packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    return packageInfo;
	}

	/**
	 * アプリのVersionCode
	 * @param context ActivityやServiceなどのコンテキスト
	 * @return VersionCode
	 */
	public static int getVersionCode(Context context) {
	  int versionCode = -1;
	  PackageInfo packageInfo = getPackageInfo(context, context.getPackageName());
	  // 取得できない場合は-1を返す
	  if (packageInfo != null) versionCode = packageInfo.versionCode;
	  return versionCode;
	}

	/**
	 * バージョン更新ダイアログを表示するかを設定するメソッド
	 * 状態はプリファレンス管理
	 * @param isVisible 表示するか
	 */
	public static void setShowNextUpdateDialog(Context context, boolean isVisible) {
		SharedPreferences pref = context.
				getSharedPreferences(Preferences.PREF_NAME, Context.MODE_PRIVATE);
		// apply writes in the background, so this process sees the new value at once, but it may
		// reach disk later.
		pref.edit().putBoolean(Preferences.PREF_KEY_IS_SHOW_UPDATE, isVisible).apply();
	}

	/**
	 * バージョン更新ダイアログを表示するかを返すメソッド
	 * @return 状態値
	 */
	public static boolean isShowNextUpdateDialog(Context context) {
		SharedPreferences pref = context.
				getSharedPreferences(Preferences.PREF_NAME, Context.MODE_PRIVATE);
		// Defaults to true, so the dialog is allowed until false is stored.
		return pref.getBoolean(Preferences.PREF_KEY_IS_SHOW_UPDATE, true);
	}

	public static boolean checkUpdateVersion(Context context) {
		// True only when the server code is strictly greater; for example, server 12 against
		// installed 11 gives true, and equal codes give false. An installed code of -1 from a
		// failed lookup makes any non-negative server code count as newer.
		return BrivadorSdkCore.getVersionConfig().getCode() > BrivadorUtil.getVersionCode(context);
	}

	/**
	 * アップデートダイアログを表示するか返すメソッド
	 * バージョンが更新されているか
	 * 強制更新か
	 * または、ダイアログ表示が許可されているかを調べて返す。
	 * @return 表示不可=false
	 */
	public static boolean isShowUpdateDialog(Context context) {
		// A forced update ignores a stored opt-out. When no newer version exists, short-circuiting
		// skips both the force flag and the preference.
		return BrivadorUtil.checkUpdateVersion(context) &&
				(BrivadorSdkCore.getVersionConfig().isForceUpdate() ||
						BrivadorUtil.isShowNextUpdateDialog(context));
	}

	/**
	 * アプリのダウンロードファイルサイズが空き容量以下かどうかを返すメソッド
	 * @return true = 容量は問題なし
	 */
	public static boolean checkFileSize(String path, long filesize) {
		// An empty path returns false before StatFs is constructed.
		if (BrivadorCommonUtil.isEmpty(path)) return false;

		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		// Both sizes are truncated to whole KiB before the comparison. For example, 4096-byte
		// blocks with 1000 free give 4000 KiB, so a file of 4,096,000 bytes (4000 KiB) fits, and
		// up to 1023 extra bytes are lost to truncation.
		long freeStSizeK = (blockSize * availableBlocks) / 1024;
		long appSize = filesize / 1024; // バイトサイズをkバイトサイズに変換

		return appSize <= freeStSizeK;
	}

	public static void showUpdateDialog(final Activity activity) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.update_dialog_layout,
				(ViewGroup) activity.findViewById(R.id.update_dialog_root));

		TextView descTextView = (TextView) layout.findViewById(R.id.update_dialog_description);
		// Throws unless a VersionConfig is stored, so the dialog can only be shown after
		// initialization.
		descTextView.setText(BrivadorSdkCore.getVersionConfig().getDescription());
		dialog.setView(layout);
		dialog.setTitle(R.string.update_title);
		// Cancel only dismisses the dialog; it writes no preference.
		dialog.setNegativeButton(activity.getString(R.string.download_cancel), null);
		dialog.setPositiveButton(R.string.update_run, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The download runs through the DownloadClient singleton, and this listener
				// decides what happens when it ends.
				DownloadRequest downloadRequest = new DownloadRequest();
				downloadRequest.setUrl(BrivadorSdkCore.getVersionConfig().getUpdateUrl());
				downloadRequest.setListener(new DownloadRequest.DownloadRequestListener() {
					@Override
					public void onSuccess(DownloadRequest downloadRequest) {
						Log.d("#### DownloadRequest Success");
						// A mismatched package name only logs and stops, so the installer never
						// opens.
						if (!isArchiveOfOwnPackage(activity, downloadRequest.getFilePath())) {
							Log.d("#### DownloadRequest package mismatch");
							return;
						}
						// Opens the system package installer for the downloaded file with the APK
						// MIME type, then finishes the calling activity.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(downloadRequest.getFilePath())),
								"application/vnd.android.package-archive");
						activity.startActivity(intent);
						activity.finish();
					}

					@Override
					public void onCancel(DownloadRequest downloadRequest) {
						// Cancel and failure only log, and the dialog has already closed.
						Log.d("#### DownloadRequest cancel");
					}

					@Override
					public void onFailed(DownloadRequest downloadRequest) {
						Log.d("#### DownloadRequest failed");
					}
				});
				DownloadClient.getInstance().startDownload(activity, downloadRequest);
			}
		});
		// Not cancelable, so back or outside taps do not close it; only the two buttons do.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * ダウンロードしたAPKがこのアプリと同じパッケージかどうかを返すメソッド
	 * 同じパッケージであれば、インストーラが署名の一致を確認する。
	 * @return true = 同じパッケージ
	 */
	private static boolean isArchiveOfOwnPackage(Context context, String apkPath) {
		if (BrivadorCommonUtil.isEmpty(apkPath)) return false;
		// Flags 0 requests no extra details; a null result means the file could not be parsed as a
		// package.
		PackageInfo archiveInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		return archiveInfo != null && context.getPackageName().equals(archiveInfo.packageName);
	}
}
