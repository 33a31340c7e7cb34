package com.dorvorix.digitaldetox.workers

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.features.CommitmentPasswordFeature
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit

/** Tells the user once a password recovery has run its time and the password can be removed. */
@HiltWorker
class PasswordRecoveryWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // No recovery runs: it was cancelled or completed.
        val remainingMs = CommitmentPasswordFeature.recoveryRemainingMs() ?: return Result.success()
        // The trusted clock went slower than the device's, so the rest is waited out.
        if (remainingMs > 0L) {
            schedule(applicationContext, remainingMs)
            return Result.success()
        }
        postAlert(
            applicationContext,
            CHANNEL_ID,
            R.string.feature_commitmentPassword_recovery_channelName,
            R.string.feature_commitmentPassword_recovery_channelDescription,
            NOTIFICATION_ID,
            R.string.feature_commitmentPassword_recovery_ready,
            R.string.feature_commitmentPassword_recovery_ready_message,
            applicationContext.packageManager.getLaunchIntentForPackage(applicationContext.packageName)
        )
        return Result.success()
    }

    companion object {
        private const val WORK = "passwordRecovery"
        private const val CHANNEL_ID = "password_recovery_channel"
        private const val NOTIFICATION_ID = 2

        /** Runs the worker once [delayMs] have passed. */
        fun schedule(context: Context, delayMs: Long) {
            WorkManager.getInstance(context).enqueueUniqueWork(
                WORK,
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequestBuilder<PasswordRecoveryWorker>().setInitialDelay(delayMs, TimeUnit.MILLISECONDS).build()
            )
        }

        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(WORK)
        }
    }
}
