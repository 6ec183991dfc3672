package com.talletra;

class TotalMoneyCallback implements GetTotalMoneyListener {
    public void getTotalMoneySuccessed(String userId, long totalMoney) {
        if (totalMoney == 0) {
            activity.noMoney = true;
        }
        activity.userId = userId;
    }

    public void getTotalMoneyFailed(String s) {
    }

    TotalMoneyCallback(DianleOfferActivity activity) {
        this.activity = activity;
    }

    private final DianleOfferActivity activity;
}
