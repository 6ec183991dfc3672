/*
 * Turns a fetched balance into a set-balance operation. The current total is compared with the
 * target money, and the difference is given or spent so the total ends at the target. The result
 * is reported through GiveMoneyResultListener or SpendMoneyResultListener, or directly when
 * nothing needs to change.
 */
package com.talletra;

import android.content.Context;

class MoneyQueryListenerAdapter implements GetTotalMoneyListener {

	private final int money;
	private final Context context;
	private final SetTotalMoneyListener listener;

	MoneyQueryListenerAdapter(int money, Context context,
			SetTotalMoneyListener listener) {
		this.money = money;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void getTotalMoneySuccessed(String itemName, long totalMoney) {

		// The long total is narrowed to int. With target 100, a total of 70 gives 30, a total of
		// 130 spends 30, and a total of 100 reports success at once.
		final int totalAmount = (int) totalMoney;

		if (money > totalAmount) {
			Dianle.giveMoney(context, money - totalAmount,
					new GiveMoneyResultListener(this, listener, itemName));
		}
		if (totalAmount == money) {
			listener.setTotalMoneySuccessed(itemName, totalMoney);
		}
		if (totalAmount > money) {

			Dianle.spendMoney(context, totalAmount - money,
					new SpendMoneyResultListener(this, listener, itemName));
		}

	}

	@Override
	public void getTotalMoneyFailed(String itemName) {
		listener.setTotalMoneyFailed(itemName);
	}
}
