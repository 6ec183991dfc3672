/*
 * Passes the result of a give-money call on to the SetTotalMoneyListener. Success reports the new
 * total under the item name captured at construction, and failure passes the failure text.
 */
package com.talletra;

class GiveMoneyResultListener implements GiveMoneyListener {

	private final SetTotalMoneyListener listener;
	private final String itemName;
	final MoneyQueryListenerAdapter parent;

	GiveMoneyResultListener(MoneyQueryListenerAdapter parent,
			SetTotalMoneyListener listener, String itemName) {
		this.parent = parent;
		this.listener = listener;
		this.itemName = itemName;

	}

	@Override
	public void giveMoneySuccess(long totalMoney) {
		listener.setTotalMoneySuccessed(itemName, totalMoney);
	}

	@Override
	public void giveMoneyFailed(String failedInfo) {
		listener.setTotalMoneyFailed(failedInfo);
	}
}
