/*
 * Main-thread callback that gives the give-points listener the status GivePointsTask left in
 * manager.lastStatus.
 */
package com.talletra;

class GiveMoneyFailedTask
  implements Runnable
{
  final PointsManager manager;

  GiveMoneyFailedTask(PointsManager paramPointsManager)
  {
    this.manager = paramPointsManager;
  }

  public void run() {
    this.manager.giveMoneyListener.giveMoneyFailed(this.manager.lastStatus);
  }
}
