package com.talletra;

import java.util.Timer;

// Tells the user, one at a time, of the points that finished tasks have earned.
class CoinTask extends ScoreTask {
    CoinTask(DianleOfferHelpService service, Timer timer) {
        // The format takes a string, an int and a string, in that order. It drains
        // pointsPendingList.
        super(service, timer, DianleOfferHelpService.pointsPendingList, "完成%s任务获得%d%s！");
    }
}
