package com.talletra;

public interface SetTotalMoneyListener {
    public void setTotalMoneySuccessed(String name, long totalMoney);
    public void setTotalMoneyFailed(String error);
}
