/*
 * Launches the app and runs 15 seconds of main-looper time in 16 ms frames. Each frame it prints
 * new server log lines and any newly shown dialog. It also starts the activities and services the
 * app asked for, and a lifecycle callback prints each screen as it resumes. logLines is the only
 * state shared between the loop and printServerLog; it counts the log lines already consumed so
 * that each line prints once.
 */
package com.sollemex.stocklotto

import android.app.Activity
import android.app.Application
import android.app.IntentService
import android.os.Bundle
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.nio.file.Files
import java.time.Duration

/**
 * The start: launches the app in its host the way Android does and lets its time run, printing
 * each screen and dialog that comes to the front and the stand-in server's log. Asserts nothing.
 * Run with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    /**
     * The count of server log lines already seen. printServerLog skips this many and then advances
     * it.
     */
    private var logLines = 0L

    @Test
    fun start() {
        AppHost.boot()
        // Counted after boot, so lines logged before the launch are never printed.
        logLines = Files.lines(StandInServer.log()).count()
        val app = RuntimeEnvironment.getApplication()
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) =
                println("[screen] ${activity.javaClass.simpleName}: ${AppHost.texts(activity.window.decorView)}")
            override fun onActivityCreated(activity: Activity, state: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        AppHost.launchFromLauncher()

        var dialog: Any? = null
        // 15_000 / 16 gives 937 frames, about 14.99 seconds of looper time.
        repeat(15_000 / FRAME_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS.toLong()))
            // Idling moves only the looper's clock. The short real pause gives threads outside the
            // main looper wall-clock time to progress.
            Thread.sleep(2)
            printServerLog()
            val latest = ShadowDialog.getLatestDialog()
            // An identity check, so each dialog prints once, and only while it is showing.
            if (latest != null && latest !== dialog && latest.isShowing) {
                dialog = latest
                println("[dialog] ${AppHost.texts(latest.window!!.decorView)}")
            }
            // Android starts each activity and service the app asks for; Robolectric only records
            // the intents.
            shadowOf(app).nextStartedService?.let { next ->
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(next.component!!.className) as Class<IntentService>
                // Runs the service's work with flags 0 and startId 1. At most one service and one
                // activity are taken per frame; any others wait for later frames.
                Robolectric.buildIntentService(cls, next).create().startCommand(0, 1)
            }
            shadowOf(app).nextStartedActivity?.let { next ->
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(next.component!!.className) as Class<Activity>
                AppHost.launch(cls, next)
            }
        }
        // Prints the lines logged during the last frame.
        printServerLog()
    }

    private fun printServerLog() {
        Files.lines(StandInServer.log()).use { lines ->
            lines.skip(logLines).forEach { println("[server] $it"); logLines++ }
        }
    }


    companion object {
        const val FRAME_MS = 16
    }
}
