package com.talletra;

class AdAccountQueryTask
  implements Runnable
{
  final PointsManager manager;

  AdAccountQueryTask(PointsManager paramPointsManager)
  {
    this.manager = paramPointsManager;
  }

  /**
   * Runs off the main thread and reports only through posted runnables. On every failure
   * lastStatus holds the raw answer when it was empty, else its "status" field.
   */
  public void run()
  {
    String str1 = this.manager.httpClient.request(ApiConstants.AD_ACCOUNT_URL, this.manager.getRequestParams());
    if ((str1 == null) || (str1.trim().equals("")))
    {
      this.manager.lastStatus = str1;
      this.manager.handler.post(this.manager.getAdAccountFailedRunnable);
      return;
    }
    this.manager.lastStatus = this.manager.optJsonValue(str1, "status");
    if (!"1".equals(this.manager.lastStatus))
    {
      this.manager.handler.post(this.manager.getAdAccountFailedRunnable);
      return;
    }
    try
    {
      // A non-numeric ad_account fails the whole query, so currencyName is set only after the
      // account has parsed.
      this.manager.adAccount = Long.parseLong(this.manager.getJsonValue(str1, "ad_account"));
    }
    catch (NumberFormatException localNumberFormatException)
    {
      this.manager.handler.post(this.manager.getAdAccountFailedRunnable);
      return;
    }
    this.manager.currencyName = this.manager.getJsonValue(str1, "currency_name");
    this.manager.handler.post(this.manager.getAdAccountSuccessRunnable);
  }
}
