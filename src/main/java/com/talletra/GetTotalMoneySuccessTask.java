/*
 * Main-thread callback that passes currencyName and totalMoney, stored by updateCurrency just
 * before posting, to the balance listener.
 */
package com.talletra;

class GetTotalMoneySuccessTask
  implements Runnable
{
  final PointsManager manager;

  GetTotalMoneySuccessTask(PointsManager paramPointsManager)
  {
    this.manager = paramPointsManager;
  }

  public void run() {
    this.manager.getTotalMoneyListener.getTotalMoneySuccessed(this.manager.currencyName, this.manager.totalMoney);
  }
}
