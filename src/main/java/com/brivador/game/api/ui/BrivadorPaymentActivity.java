/*
 * Payment screen that loads the page from the "URL" extra and reports its result to the shared
 * BrivadorEventPayment instance.
 */
package com.brivador.game.api.ui;

import com.brivador.game.R;
import com.brivador.game.api.event.BrivadorEventBase;
import com.brivador.game.api.event.BrivadorEventPayment;

/**
 * 決済画面 (extra "URL")。結果はページ自身の終了URLでのみ通知されます。
 */
public class BrivadorPaymentActivity extends BrivadorGenericWebViewActivity {

	/** {@inheritDoc} */
	@Override
	protected String getTitleText() {
		return getString(R.string.title_payment);
	}

	/** {@inheritDoc} */
	@Override
	protected BrivadorEventBase getEvent() {
		return BrivadorEventPayment.getInstance();
	}
}
