/*
 * Gold purchase screen whose page address is the environment's purchase template filled with the
 * menu domain, and whose page results go to the shared BrivadorEventGold instance.
 */
package com.brivador.game.api.ui;

import com.brivador.game.R;
import com.brivador.game.api.base.BrivadorSdk;
import com.brivador.game.api.event.BrivadorEventBase;
import com.brivador.game.api.event.BrivadorEventGold;
import com.brivador.game.core.BrivadorUtil;

/**
 * ゴールド購入画面
 */
public class BrivadorGoldActivity extends BrivadorGenericWebViewActivity {

	/** {@inheritDoc} */
	@Override
	protected String getUrl() {
		String environment = BrivadorSdk.getSettings().getEnvironment();
		// String.format fills the environment's template with the menu domain, which is chosen by
		// environment and adult setting.
		return String.format(BrivadorUtil.getGoldPurchaseUrl(environment),
				BrivadorUtil.getMenuDomain(environment, BrivadorSdk.getSettings().isAdult()));
	}

	/** {@inheritDoc} */
	@Override
	protected String getTitleText() {
		return getString(R.string.title_gold);
	}

	/** {@inheritDoc} */
	@Override
	protected BrivadorEventBase getEvent() {
		return BrivadorEventGold.getInstance();
	}
}
