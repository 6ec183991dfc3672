/*
 * Fetches the user's point balance on a worker thread and reports the result on the main thread
 * through PointsManager's shared handler. A reply counts as a success only if its status is "1"
 * and its user_account is a non-negative number; every other reply posts the failure runnable.
 * That runnable reads manager.lastStatus, so lastStatus is set before each failure post. On
 * success, updateCurrency stores the balance and currency name before the success runnable reads
 * them.
 */
package com.talletra;

class AccountQueryTask
  implements Runnable
{
  final PointsManager manager;

  AccountQueryTask(PointsManager paramPointsManager)
  {
    this.manager = paramPointsManager;
  }

  public void run()
  {
    long l = -1L;
    String str1 = this.manager.httpClient.request(ApiConstants.TOTAL_MONEY_URL, this.manager.getRequestParams());
    // With no reply, lastStatus takes the raw null or blank reply, so the failure listener
    // receives exactly that.
    if ((str1 == null) || (str1.trim().equals("")))
    {
      this.manager.lastStatus = str1;
      this.manager.handler.post(this.manager.getTotalMoneyFailedRunnable);
      return;
    }
    // optJsonValue returns "-1" for a reply with no braces, so such a reply fails the "1" check
    // below rather than this null check.
    this.manager.lastStatus = this.manager.optJsonValue(str1, "status");
    if (this.manager.lastStatus == null)
    {
      this.manager.lastStatus = str1;
      this.manager.handler.post(this.manager.getTotalMoneyFailedRunnable);
      return;
    }
    if (!this.manager.lastStatus.equals("1"))
    {
      this.manager.handler.post(this.manager.getTotalMoneyFailedRunnable);
      return;
    }
    String str2 = this.manager.getJsonValue(str1, "user_account");
    String str3 = this.manager.getJsonValue(str1, "currency_name");

    // The display flag is copied into the preference as "true" or "false"; any other value leaves
    // the preference as it was. This runs before the balance is checked, so the flag is saved even
    // when the balance later fails.
    String str4 = this.manager.getJsonValue(str1, "display");
    if (str4 != null)
      if (str4.equals("1"))
        AppUtils.setPreference(PointsManager.appContext, "is_show_money_key", "true");
      else if (str4.equals("0")) {
        AppUtils.setPreference(PointsManager.appContext, "is_show_money_key", "false");
      }
    // "" means the key was missing or parsing threw; a reply with no braces gives "-1", which
    // parses to -1 and takes the negative branch.
    if ("".equals(str2))
    {
      this.manager.handler.post(this.manager.getTotalMoneyFailedRunnable);
    }
    else
    {
      l = Long.parseLong(str2);
      if (l < 0L)
        this.manager.handler.post(this.manager.getTotalMoneyFailedRunnable);
      else {
        this.manager.updateCurrency(l, str3);
        this.manager.handler.post(this.manager.getTotalMoneySuccessRunnable);
      }
    }
  }
}
