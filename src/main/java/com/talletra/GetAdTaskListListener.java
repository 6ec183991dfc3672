package com.talletra;

import java.util.List;

public interface GetAdTaskListListener {
    public void getAdListSucceeded(List list);
    public void getAdListFailed(String error);
}
