/*
 * Uploads the setups query from HttpRequester as request data on a worker thread. When the reply's
 * status is "1", it strips the "&setups=" prefix and passes the rest to
 * HttpRequester.onSetupsUploaded; in every other case it returns without doing anything.
 */
package com.talletra;

class UploadSetupsTask
  implements Runnable
{
  final PointsManager manager;

  UploadSetupsTask(PointsManager paramPointsManager)
  {
    this.manager = paramPointsManager;
  }

  public void run() {
    String str1 = HttpRequester.getSetupsQuery(PointsManager.appContext);
    // Queries of 7 characters or fewer are never sent; "&setups=" alone is 8 characters, so an
    // empty value gets past this check and is only stopped by the length check below.
    if (str1.length() <= 7) {
      return;
    }
    String str2 = this.manager.httpClient.requestWithData(ApiConstants.SETUPS_URL, this.manager.getRequestParams(), str1);
    String result = "";
    if ((str2 == null) || (str2.trim().equals("")))
    {
      return;
    }
    result = this.manager.optJsonValue(str2, "status");
    if (result == null)
    {
      return;
    }
    if (!result.equals("1")) {
      return;
    }
    int i = "&setups=".length();
    // Requires the trimmed query to be longer than 8 + 10 = 18 characters, i.e. more than 10
    // characters after the prefix.
    if (str1.trim().length() <= i + 10) {
      return;
    }
    // Assumes the query starts with "&setups=" and removes exactly that many characters.
    str1 = str1.substring(i);
    if ((str1 == null) || (str1.equals(""))) {
      return;
    }
    HttpRequester.onSetupsUploaded(str1);
  }
}
