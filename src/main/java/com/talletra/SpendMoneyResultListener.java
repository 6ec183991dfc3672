/*
 * Passes the result of a spend-money call on to the SetTotalMoneyListener, in the same way as
 * GiveMoneyResultListener: success passes the resulting total with the captured item name, and
 * failure passes the failure text.
 */
package com.talletra;

class SpendMoneyResultListener implements SpendMoneyListener {
	private final SetTotalMoneyListener listener;
	private final String itemName;
	final MoneyQueryListenerAdapter parent;

	SpendMoneyResultListener(MoneyQueryListenerAdapter parent,
			SetTotalMoneyListener listener, String itemName) {
		this.parent = parent;
		this.listener = listener;
		this.itemName = itemName;

	}

	@Override
	public void spendMoneySuccess(long totalMoney) {
		listener.setTotalMoneySuccessed(itemName, totalMoney);
	}

	@Override
	public void spendMoneyFailed(String failedInfo) {
		listener.setTotalMoneyFailed(failedInfo);
	}
}
