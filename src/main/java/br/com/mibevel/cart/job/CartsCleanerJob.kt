package br.com.mibevel.cart.job

import android.app.job.JobParameters
import android.app.job.JobService

import br.com.mibevel.cart.manager.CartsRepository

/**
 * The job CartsCleanerSchedule plans: it drops the carts whose time to live has passed.
 */
class CartsCleanerJob : JobService() {

    override fun onStartJob(params: JobParameters?): Boolean {
        CartsRepository.instance.clearOldCarts()
        // The work is done here, nothing is left running.
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean = false
}
