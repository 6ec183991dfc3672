/*
 * Main-thread callback that reports a failed balance query with manager.lastStatus, which
 * AccountQueryTask sets before posting it.
 */
package com.talletra;

class GetTotalMoneyFailedTask
  implements Runnable
{
  final PointsManager manager;

  GetTotalMoneyFailedTask(PointsManager paramPointsManager)
  {
    this.manager = paramPointsManager;
  }

  public void run() {
    this.manager.getTotalMoneyListener.getTotalMoneyFailed(this.manager.lastStatus);
  }
}
