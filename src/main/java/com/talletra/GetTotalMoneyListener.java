package com.talletra;

public interface GetTotalMoneyListener {
    public void getTotalMoneySuccessed(String name, long totalMoney);
    public void getTotalMoneyFailed(String error);
}
