package com.talletra;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdListQueryTask
  implements Runnable
{
  final PointsManager manager;
  private final String url;
  // AdListHandler's message for a failure (with the status); the next one carries the list
  private final int failedWhat;

  /**
   * failedWhat and failedWhat + 1 must be adjacent message codes in the handler: the first for
   * failure, the second for the list.
   */
  AdListQueryTask(PointsManager paramPointsManager, String url, int failedWhat)
  {
    this.manager = paramPointsManager;
    this.url = url;
    this.failedWhat = failedWhat;
  }

  public void run()
  {
    String str1 = this.manager.httpClient.request(this.url, this.manager.getRequestParams());
    if ((str1 == null) || (str1.trim().equals("")))
    {
      this.manager.handler.obtainMessage(this.failedWhat, str1).sendToTarget();
      return;
    }
    String str2 = this.manager.optJsonValue(str1, "status");
    if (!"1".equals(str2))
    {
      this.manager.handler.obtainMessage(this.failedWhat, str2).sendToTarget();
      return;
    }
    try
    {
      // Only the text from the first "{" to the last "}" is parsed, so anything around the JSON is
      // dropped.
      JSONArray localJSONArray = new JSONObject(str1.substring(str1.indexOf("{"), str1.lastIndexOf("}") + 1)).getJSONArray("ads");
      List localList = new LinkedList();
      for (int i = 0; i < localJSONArray.length(); i++) {
        localList.add(AdTask.fromJson(localJSONArray.getJSONObject(i).toString()));
      }
      // An empty "ads" array still counts as success and sends an empty list. Otherwise the list
      // keeps the server's order.
      this.manager.handler.obtainMessage(this.failedWhat + 1, localList).sendToTarget();
    }
    catch (JSONException localJSONException)
    {
      this.manager.handler.obtainMessage(this.failedWhat, str2).sendToTarget();
    }
  }
}
