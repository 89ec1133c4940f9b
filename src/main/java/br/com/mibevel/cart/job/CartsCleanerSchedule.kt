/*
 * Arranges old carts to be cleared. On API 21 and up it registers a JobScheduler job for
 * CartsCleanerJob that runs only while the device is idle, no sooner than MIN_TIME_JOB and no
 * later than MAX_TIME_JOB milliseconds from now. On older devices it calls clearOldCarts on
 * CartsRepository at once.
 */
package br.com.mibevel.cart.job

import android.annotation.SuppressLint
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build

import br.com.mibevel.cart.manager.CartsRepository
import br.com.mibevel.service.MibevelApplication

object CartsCleanerSchedule {
    const val JOB_ID = 673
    const val MIN_TIME_JOB: Long = 1296300000L // ~15 dias depois
    const val MAX_TIME_JOB: Long = 1382700000L // ~16 dias depois

    @SuppressLint("NewApi")
    fun schedule() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            val builder = JobInfo.Builder(JOB_ID, ComponentName(context, CartsCleanerJob::class.java))
            builder.setMinimumLatency(MIN_TIME_JOB)
            builder.setOverrideDeadline(MAX_TIME_JOB)
            builder.setRequiresDeviceIdle(true)

            // Schedule job
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // Scheduling again with the same JOB_ID replaces any pending job with that id, so
            // repeated calls leave a single job queued.
            jobScheduler.schedule(builder.build())
        } else {
            CartsRepository.instance.clearOldCarts()
        }
    }

    private val context: Context
        get () = MibevelApplication.getInstance() as Context
}
