package com.talletra;

public interface GetADAcountListener {
    public void getADAcountSuccessed(String name, long adAcount);
    public void getADAcountFailed(String error);
}
