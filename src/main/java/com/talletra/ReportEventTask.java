/*
 * Sends one event on a worker thread and ignores the reply. The event is appended raw after "&",
 * so it must already be in key=value query form.
 */
package com.talletra;

class ReportEventTask
  implements Runnable
{
  final PointsManager manager;
  private final String event;

  ReportEventTask(PointsManager paramPointsManager, String event)
  {
    this.manager = paramPointsManager;
    this.event = event;
  }

  public void run() {
    String str = this.manager.getRequestParams();
    str = str + "&" + this.event;
    this.manager.httpClient.request(ApiConstants.EVENT_URL, str);
  }
}
