/*
 * Sends a prebuilt, signed give-points query on a worker thread and reports the result through the
 * manager's shared handler and give-money runnables. A success needs status "1" and a non-negative
 * user_account. lastStatus is set before each failure post, and updateTotalMoney stores the new
 * balance before the success runnable reads it.
 */
package com.talletra;

class GivePointsTask
  implements Runnable
{
  final PointsManager manager;
  /**
   * Already holds the request params, give_point, snuid and the t/auth suffix built by
   * PointsManager.giveMoney; this task adds nothing to it.
   */
  private final String signedQuery;

  GivePointsTask(PointsManager manager, String signedQuery)
  {
    this.manager = manager;
    this.signedQuery = signedQuery;
  }

  public void run() {
    long l = -1L;
    String str1 = this.manager.httpClient.request(ApiConstants.GIVE_POINTS_URL, this.signedQuery);
    if ((str1 == null) || (str1.trim().equals("")))
    {
      this.manager.lastStatus = str1;
      this.manager.handler.post(this.manager.giveMoneyFailedRunnable);
      return;
    }
    this.manager.lastStatus = this.manager.optJsonValue(str1, "status");
    if (this.manager.lastStatus == null)
    {
      this.manager.lastStatus = str1;
      this.manager.handler.post(this.manager.giveMoneyFailedRunnable);
      return;
    }
    if (!this.manager.lastStatus.equals("1"))
    {
      this.manager.handler.post(this.manager.giveMoneyFailedRunnable);
      return;
    }
    String str2 = this.manager.getJsonValue(str1, "user_account");
    // "" comes from a missing key or a failed parse; a reply with no braces yields "-1", which
    // parses and takes the negative branch.
    if ("".equals(str2))
    {
      this.manager.handler.post(this.manager.giveMoneyFailedRunnable);
    }
    else
    {
      l = Long.parseLong(str2);
      if (l < 0L)
        this.manager.handler.post(this.manager.giveMoneyFailedRunnable);
      else {
        this.manager.updateTotalMoney(l);
        this.manager.handler.post(this.manager.giveMoneySuccessRunnable);
      }
    }
  }
}
