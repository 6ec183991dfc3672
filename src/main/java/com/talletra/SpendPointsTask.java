/*
 * Deducts points on a worker thread. It adds spend_point to the request params, appends a
 * signature suffix from AppUtils.buildSignedQuery, sends the query and reports through the
 * manager's shared spend runnables. A success needs status "1" and a non-negative user_account.
 * lastStatus is set before each failure post, and updateTotalMoney stores the balance before the
 * success runnable reads it.
 */
package com.talletra;

class SpendPointsTask
  implements Runnable
{
  final PointsManager manager;
  private final int points;

  SpendPointsTask(PointsManager manager, int points)
  {
    this.manager = manager;
    this.points = points;
  }

  public void run() {
    long l = -1L;
    String str = this.manager.getRequestParams();
    str = str + "&spend_point=" + this.points;
    // The suffix is computed on the worker thread over the query alone, without the URL; giveMoney
    // signs the URL plus the query instead.
    str = str + AppUtils.buildSignedQuery(str);

    // str is reused to hold the reply.
    str = this.manager.httpClient.request(ApiConstants.SPEND_POINTS_URL, str);
    if ((str == null) || (str.trim().equals("")))
    {
      this.manager.lastStatus = str;
      this.manager.handler.post(this.manager.spendMoneyFailedRunnable);
      return;
    }
    this.manager.lastStatus = this.manager.optJsonValue(str, "status");
    if (this.manager.lastStatus == null)
    {
      this.manager.lastStatus = str;
      this.manager.handler.post(this.manager.spendMoneyFailedRunnable);
      return;
    }
    if (!this.manager.lastStatus.equals("1"))
    {
      this.manager.handler.post(this.manager.spendMoneyFailedRunnable);
      return;
    }
    String str1 = this.manager.getJsonValue(str, "user_account");
    // "" comes from a missing key or a failed parse; a reply with no braces gives "-1", which
    // parses and takes the negative branch.
    if ("".equals(str1))
    {
      this.manager.handler.post(this.manager.spendMoneyFailedRunnable);
    }
    else
    {
      l = Long.parseLong(str1);
      if (l < 0L)
        this.manager.handler.post(this.manager.spendMoneyFailedRunnable);
      else {
        this.manager.updateTotalMoney(l);
        this.manager.handler.post(this.manager.spendMoneySuccessRunnable);
      }
    }
  }
}
