package com.talletra;

import java.util.List;

public interface GetAdListListener {
    public void getAdListSucceeded(List list);
    public void getAdListFailed(String error);
}
