/*
 * Main-thread callback that passes the manager's currencyName and adAccount to the ad account
 * listener's success method.
 */
package com.talletra;

class GetAdAccountSuccessTask
  implements Runnable
{
  final PointsManager manager;

  GetAdAccountSuccessTask(PointsManager paramPointsManager)
  {
    this.manager = paramPointsManager;
  }

  public void run() {
    this.manager.getAdAccountListener.getADAcountSuccessed(this.manager.currencyName, this.manager.adAccount);
  }
}
