/*
 * Runnable posted to the main thread that delivers one online param value to its listener; run
 * never uses the stored OnlineParamsTask.
 */
package com.talletra;

class ParamsReturnTask
  implements Runnable
{
  final OnlineParamsTask task;
  private final GetOnlineParamsListener listener;
  private final String result;

  ParamsReturnTask(OnlineParamsTask paramOnlineParamsTask, GetOnlineParamsListener paramGetOnlineParamsListener, String result)
  {
    this.task = paramOnlineParamsTask;
    this.listener = paramGetOnlineParamsListener;
    this.result = result;
  }

  public void run() {
    this.listener.onParamsReturn(this.result);
  }
}
