/*
 * Reports an ad on a worker thread, sending its id as request data. Only a status "1" reply
 * records the elapsed time as the AdTask's "adnt" property and removes the id from the
 * comma-separated "downed_ad_ids_key" preference. Any other reply leaves both unchanged.
 */
package com.talletra;

class ReportAdTask
  implements Runnable
{
  final PointsManager manager;
  private final AdTask adTask;

  ReportAdTask(PointsManager paramPointsManager, AdTask paramAdTask)
  {
    this.manager = paramPointsManager;
    this.adTask = paramAdTask;
  }

  public void run() {
    String str1 = this.manager.getRequestParams();
    String str2 = "c=" + this.adTask.getAdId();
    // Taken before the request, so adnt is the round trip in milliseconds.
    long l1 = System.currentTimeMillis();
    str1 = this.manager.httpClient.requestWithData(ApiConstants.AD_REPORT_URL, str1, str2);
    String result = "";
    if ((str1 == null) || (str1.trim().equals("")))
    {
      return;
    }
    result = this.manager.optJsonValue(str1, "status");
    if (result == null)
    {
      return;
    }
    if (!result.equals("1"))
    {
      return;
    }
    long l2 = System.currentTimeMillis();
    this.adTask.setProperty("adnt", String.valueOf(l2 - l1));

    String str3 = AppUtils.getPreference(PointsManager.appContext, "downed_ad_ids_key");
    // The leading comma lets the first id match. For example, "7,12," with id 12 becomes ",7,12,",
    // then ",7,", then "7,". The pattern needs a comma after the id, so it matches entries stored
    // as "id,".
    str3 = ("," + str3).replace("," + this.adTask.getAdId() + ",", ",").substring(1);
    AppUtils.setPreference(PointsManager.appContext, "downed_ad_ids_key", str3);
  }
}
