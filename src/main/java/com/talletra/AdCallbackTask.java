/*
 * Sends an ad callback on a worker thread, with a token that is the MD5 of p, the device id and a
 * salt; the reply is ignored.
 */
package com.talletra;

import java.net.URLEncoder;

class AdCallbackTask
  implements Runnable
{
  final PointsManager manager;
  private final String p;
  private final String adId;

  AdCallbackTask(PointsManager paramPointsManager, String p, String adId)
  {
    this.manager = paramPointsManager;
    this.p = p;
    this.adId = adId;
  }

  public void run() {
    String str1 = AppUtils.md5(this.p + AppUtils.getDeviceId(PointsManager.appContext) + ApiConstants.TOKEN_SALT);
    String str2 = this.manager.getRequestParams();
    str2 = str2 + "&token=" + str1;
    str2 = str2 + "&ad_id=" + this.adId;
    // The token hashes p before encoding, while the query carries p URL-encoded; adId is appended
    // unencoded.
    str2 = str2 + "&p=" + URLEncoder.encode(this.p);
    this.manager.httpClient.request(ApiConstants.AD_CALLBACK_URL, str2);
  }
}
