package com.talletra;

public interface GetServerDataListener {
    public void getDataSuccessed(String[] str_array);
    public void getDataFailed(String error);
}
