/*
 * Main-thread callback that gives the spend listener the balance SpendPointsTask stored through
 * updateTotalMoney.
 */
package com.talletra;

class SpendMoneySuccessTask
  implements Runnable
{
  final PointsManager manager;

  SpendMoneySuccessTask(PointsManager paramPointsManager)
  {
    this.manager = paramPointsManager;
  }

  public void run() {
    this.manager.spendMoneyListener.spendMoneySuccess(this.manager.totalMoney);
  }
}
