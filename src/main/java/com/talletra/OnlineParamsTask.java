/*
 * Fetches one remote config value by key on a worker thread and delivers it to the listener on the
 * main thread through ParamsReturnTask. If the reply has status "1" and a non-blank p_value, that
 * value is cached through NetworkUtils and returned. In every other case (no reply, no status,
 * another status, blank value) the cached value for the key, or defaultValue, is returned instead.
 * Each path through run posts one result. The task also writes the manager's shared lastStatus.
 */
package com.talletra;

class OnlineParamsTask
  implements Runnable
{
  final PointsManager manager;
  private final String key;
  private final String defaultValue;
  private final GetOnlineParamsListener listener;

  OnlineParamsTask(PointsManager paramPointsManager, String key, String defaultValue, GetOnlineParamsListener paramGetOnlineParamsListener)
  {
    this.manager = paramPointsManager;
    this.key = key;
    this.defaultValue = defaultValue;
    this.listener = paramGetOnlineParamsListener;
  }

  public void run() {
    String str1 = this.manager.getRequestParams();
    str1 = str1 + "&p_key=" + this.key;
    // Both timeouts are 5000 here; the synchronous getOnlineParam in PointsManager passes 2000.
    str1 = this.manager.httpClient.requestWithTimeout(ApiConstants.ONLINE_PARAMS_URL, str1, 5000, 5000);
    String result = "";
    if ((str1 == null) || (str1.trim().equals("")))
    {
      this.manager.lastStatus = "";
      postResult(NetworkUtils.getCachedParam(PointsManager.appContext, this.key, this.defaultValue));
      return;
    }
    this.manager.lastStatus = this.manager.optJsonValue(str1, "status");
    if (this.manager.lastStatus == null)
    {
      this.manager.lastStatus = str1;
      postResult(NetworkUtils.getCachedParam(PointsManager.appContext, this.key, this.defaultValue));
      return;
    }
    if (!this.manager.lastStatus.equals("1"))
    {
      postResult(NetworkUtils.getCachedParam(PointsManager.appContext, this.key, this.defaultValue));
      return;
    }
    result = this.manager.getJsonValue(str1, "p_value");
    if ((result == null) || (result.trim().equals("")))
    {
      postResult(NetworkUtils.getCachedParam(PointsManager.appContext, this.key, this.defaultValue));
      return;
    }

    // The value is saved before it is posted, so a later failed fetch of the same key falls back
    // to it.
    NetworkUtils.saveCachedParam(PointsManager.appContext, this.key, result);
    postResult(result);
  }

  /**
   * Each call wraps the value in a new ParamsReturnTask and posts it to the manager's main-thread
   * handler.
   */
  private void postResult(String value) {
    this.manager.handler.post(new ParamsReturnTask(this, this.listener, value));
  }
}
