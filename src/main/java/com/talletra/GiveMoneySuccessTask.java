/*
 * Main-thread callback that gives the give-points listener the balance GivePointsTask stored
 * through updateTotalMoney.
 */
package com.talletra;

class GiveMoneySuccessTask
  implements Runnable
{
  final PointsManager manager;

  GiveMoneySuccessTask(PointsManager paramPointsManager)
  {
    this.manager = paramPointsManager;
  }

  public void run() {
    this.manager.giveMoneyListener.giveMoneySuccess(this.manager.totalMoney);
  }
}
