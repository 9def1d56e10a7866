package com.calvetix.musicplayer.service;

import java.util.Date;

/**
 * Writes the current date and time into the lock screen's clock texts.
 */
class LockClockUpdater implements Runnable {
    final LockService service;

    LockClockUpdater(LockService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Date now = new Date();
        service.tvDate.setText(service.dateFormatter.format(now));
        service.tvTime.setText(service.timeFormatter.format(now));
    }
}
