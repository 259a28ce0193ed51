/*
 * Receives the install-referrer broadcast under this package's receiver name and hands each
 * Context and Intent, unchanged, to a jp.co.galterix.android.InstallReceiver created once per
 * receiver instance.
 */
package jp.garronia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.galterix.android.AdmageLog;

/**
 * <p>インストール時のコンバージョン受信レシーバー</p>
 * 
 * <PRE>
 * Manifestにブロードキャストレシーバーの定義が必要。
 *  パッケージ名修正時にも同じ場所を修正する必要あり
 *
 <receiver android:name="jp.garronia.android.InstallReceiver"   android:exported="true">
      <intent-filter>
          <action android:name="com.android.vending.INSTALL_REFERRER" />
      </intent-filter>
  </receiver>
 */
public class InstallReceiver extends BroadcastReceiver {

    private jp.co.galterix.android.InstallReceiver receiver;

    public InstallReceiver(){
            AdmageLog.i("ADMAGE_DEBUG", "constructor InstallReceiver");
            // Built in the no-argument constructor, which Android uses to create receivers
            // declared in the manifest, so onReceive always finds it set.
            receiver = new jp.co.galterix.android.InstallReceiver();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        receiver.onReceive(context, intent);
    }
}
