/*
 * Shows a support menu list and opens the tapped entry's support page through an ACTION_VIEW
 * intent. Each item's sequence number picks one of three paths under the menu domain for the
 * current environment and adult setting.
 */
package com.brivador.game.api.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivador.game.R;
import com.brivador.game.api.base.BrivadorSdk;
import com.brivador.game.core.BrivadorUtil;
import com.brivador.game.core.ui.BrivadorListActivity;
import com.brivador.game.core.ui.adapter.BrivadorMenuItem;

/**
 * サポート
 */
public class BrivadorSupportListActivity extends BrivadorListActivity {
    /** 順番指定 FAQ */
    private static final int SEQUENCE_NUM_FAQ = 0;
    /** 順番指定 お問い合わせ */
    private static final int SEQUENCE_NUM_WEBSITE_CONTACT = 1;
    /** 順番指定 ゲームに関するお問い合わせ */
    private static final int SEQUENCE_NUM_GAME_SUPPORT = 2;
    /** {@inheritDoc} */
    @Override
    protected String getTitleText() {
        return getString(R.string.menu_support);
    }
    /** {@inheritDoc} */
    @Override
    protected int getListArrayId() {
        // The label and icon arrays are supplied separately to the base list activity, which
        // builds the menu items from them.
        return R.array.list_support_array;
    }
    /** {@inheritDoc} */
    @Override
    protected int getListIconArrayId() {
        return R.array.list_support_icon_array;
    }
    /** {@inheritDoc} */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ListView listView = (ListView) parent;
        BrivadorMenuItem item = (BrivadorMenuItem) listView.getItemAtPosition(position);
        String url = null;
        switch (item.sequenceNum) {
        case SEQUENCE_NUM_FAQ:
            url = String.format("https://%s/support/",
                    BrivadorUtil.getMenuDomain(BrivadorSdk.getSettings().getEnvironment(),
                            BrivadorSdk.getSettings().isAdult()));
            break;
        case SEQUENCE_NUM_WEBSITE_CONTACT:
            url = String.format("https://%s/support/general-inquiries/",
                    BrivadorUtil.getMenuDomain(BrivadorSdk.getSettings().getEnvironment(),
                            BrivadorSdk.getSettings().isAdult()));
            break;
        case SEQUENCE_NUM_GAME_SUPPORT:
            url = String.format("https://%s/support/game-inquiries/",
                    BrivadorUtil.getMenuDomain(BrivadorSdk.getSettings().getEnvironment(),
                            BrivadorSdk.getSettings().isAdult()));
            break;
        default:
            break;
        }
        // ACTION_VIEW with an https URI lets the system pick an app to open the page.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
