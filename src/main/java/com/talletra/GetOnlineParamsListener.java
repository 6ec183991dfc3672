package com.talletra;

public interface GetOnlineParamsListener {
    public void onParamsReturn(String str);
}
