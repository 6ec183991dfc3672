package com.talletra;

class ParamsReturnTask
  implements Runnable
{
  final OnlineParamsTask task;
  private final GetOnlineParamsListener listener;
  private final String result;

  ParamsReturnTask(OnlineParamsTask paramOnlineParamsTask, GetOnlineParamsListener paramGetOnlineParamsListener, String paramString)
  {
    this.task = paramOnlineParamsTask;
    this.listener = paramGetOnlineParamsListener;
    this.result = paramString;
  }

  public void run() {
    this.listener.onParamsReturn(this.result);
  }
}
