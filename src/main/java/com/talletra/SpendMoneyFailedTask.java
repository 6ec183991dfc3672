/*
 * Main-thread callback that gives the spend listener the failure status SpendPointsTask left in
 * manager.lastStatus.
 */
package com.talletra;

class SpendMoneyFailedTask
  implements Runnable
{
  final PointsManager manager;

  SpendMoneyFailedTask(PointsManager paramPointsManager)
  {
    this.manager = paramPointsManager;
  }

  public void run() {
    this.manager.spendMoneyListener.spendMoneyFailed(this.manager.lastStatus);
  }
}
