package com.talletra;

public interface GiveMoneyListener {
    public void giveMoneySuccess(long totalMoney);
    public void giveMoneyFailed(String error);
}
