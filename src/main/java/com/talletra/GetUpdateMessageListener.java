package com.talletra;

public interface GetUpdateMessageListener {
    public void getGetUpdateMessageSuccessed(String title, String message);
    public void getGetUpdateMessageFailed(String error);
}
