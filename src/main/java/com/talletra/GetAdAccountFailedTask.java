/*
 * Main-thread callback that passes manager.lastStatus, set by the worker before posting, to the ad
 * account listener's failure method.
 */
package com.talletra;

class GetAdAccountFailedTask
  implements Runnable
{
  final PointsManager manager;

  GetAdAccountFailedTask(PointsManager paramPointsManager)
  {
    this.manager = paramPointsManager;
  }

  public void run() {
    this.manager.getAdAccountListener.getADAcountFailed(this.manager.lastStatus);
  }
}
