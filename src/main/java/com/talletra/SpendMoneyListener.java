package com.talletra;

public interface SpendMoneyListener {
    public void spendMoneySuccess(long totalMoney);
    public void spendMoneyFailed(String error);
}
