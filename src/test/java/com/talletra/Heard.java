package com.talletra;

import java.util.List;

// What a listener of the library heard: the name and value of a success, or the error of a failure.
class Heard implements GetTotalMoneyListener, GiveMoneyListener, SpendMoneyListener, SetTotalMoneyListener,
		GetOnlineParamsListener, GetAdListListener, GetAdTaskListListener, GetADAcountListener {
	/**
	 * done is volatile and written last, so a thread that sees it true also sees name, value and
	 * error.
	 */
	volatile boolean done;
	String name;
	Object value;
	String error;

	/**
	 * Only a missing value marks failure, so a success that passes a null value would read as
	 * failed.
	 */
	boolean failed() {
		return done && value == null;
	}

	private void succeed(String name, Object value) {
		this.name = name;
		this.value = value;
		done = true;
	}

	private void fail(String error) {
		this.error = error;
		done = true;
	}

	public void getTotalMoneySuccessed(String name, long totalMoney) { succeed(name, totalMoney); }
	public void getTotalMoneyFailed(String error) { fail(error); }
	public void giveMoneySuccess(long totalMoney) { succeed(null, totalMoney); }
	public void giveMoneyFailed(String error) { fail(error); }
	public void spendMoneySuccess(long totalMoney) { succeed(null, totalMoney); }
	public void spendMoneyFailed(String error) { fail(error); }
	public void setTotalMoneySuccessed(String name, long totalMoney) { succeed(name, totalMoney); }
	public void setTotalMoneyFailed(String error) { fail(error); }
	public void onParamsReturn(String value) { succeed(null, value); }
	public void getAdListSucceeded(List list) { succeed(null, list); }
	public void getAdListFailed(String error) { fail(error); }
	public void getADAcountSuccessed(String name, long adAcount) { succeed(name, adAcount); }
	public void getADAcountFailed(String error) { fail(error); }
}
