/*
 * Reports an ad click on a worker thread. The reply's status is parsed, but every branch only
 * returns, so no listener is called and no state changes.
 */
package com.talletra;

class AdClickTask
  implements Runnable
{
  final PointsManager manager;
  private final String adId;

  AdClickTask(PointsManager paramPointsManager, String adId)
  {
    this.manager = paramPointsManager;
    this.adId = adId;
  }

  public void run() {
    String str1 = this.manager.getRequestParams();
    str1 = str1 + "&ad_id=" + this.adId;
    // str1 is reused, first as the outgoing query and then as the reply.
    str1 = this.manager.httpClient.request(ApiConstants.AD_CLICK_URL, str1);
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
  }
}
