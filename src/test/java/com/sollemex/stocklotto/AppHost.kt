/*
 * Helpers that the tests import as plain functions. boot must run first in every test: it resets
 * logMark, the controller map and the process lifecycle state. launch records each activity's
 * controller so close and recreate can drive that activity later. run and until advance the app's
 * time. served and networkDown change what the server answers or whether connections work for the
 * length of a block. The remaining helpers read the screen, the server log or list adapters.
 */
package com.sollemex.stocklotto

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.nio.file.Files
import java.time.Duration

/**
 * The host's part in tests: the stand-in server, the device's id and start-up provider, activities
 * launched the way Android launches them, and the app's time run in frames while the network
 * threads answer.
 */
object AppHost {
    /**
     * The server log's length at boot; serverLog drops everything before this point, so each test
     * sees only its own requests.
     */
    private var logMark = 0L
    /**
     * Controllers of the activities launched in this test, keyed by activity. close removes an
     * entry, and recreate moves it to the new instance.
     */
    private val controllers = mutableMapOf<Activity, ActivityController<*>>()

    /** Call first in each test: after it, serverLog() holds only what this test caused. */
    fun boot() {
        StandInServer.ensureRunning()
        logMark = Files.size(StandInServer.log())
        controllers.clear()
        val app = RuntimeEnvironment.getApplication()
        // A fixed ANDROID_ID, written before any activity starts, so the app reads the same device
        // id in every test.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f1c2a9e7b3d4c60")
        // A new process starts with no activity counted; Robolectric keeps this singleton across
        // tests, with the activities of earlier tests never stopped.
        val owner = ProcessLifecycleOwner.get()
        // Reflection writes the private counters back to their fresh-process values. The names
        // must match the lifecycle library's fields, or getDeclaredField throws
        // NoSuchFieldException and boot fails.
        for ((name, value) in listOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true,
                "mStopSent" to true)) {
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        }
        // Setting up the initializer provider runs its onCreate, which initializes
        // ProcessLifecycleOwner for the application the way a process start does.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
    }

    /**
     * On a device a launch is one message of the main thread, ended by the first frame's sync
     * barrier, so nothing the app's threads post during it runs before that frame. Robolectric runs
     * the queue between the lifecycle steps; a barrier held over them keeps the device's order.
     */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls))
        val queue = Looper.getMainLooper().queue
        // A sync barrier holds back every synchronous message posted after it until it is removed;
        // asynchronous messages such as frame callbacks still run.
        val barrier = queue.postSyncBarrier()
        val frameDelay = ShadowChoreographer.getFrameDelay()
        ShadowChoreographer.setFrameDelay(Duration.ZERO) // the first frame within the launch
        try {
            // The full launch sequence in Android's order; visible attaches the window, so the
            // first frame can draw while the barrier holds.
            controller.create().start().postCreate(null).resume().visible().topActivityResumed(true)
        } finally {
            // The finally block restores the frame delay and lifts the barrier even when a
            // lifecycle step throws, so later launches see a normal queue.
            ShadowChoreographer.setFrameDelay(frameDelay)
            queue.removeSyncBarrier(barrier)
        }
        // Once the barrier is gone, idle runs the messages that were held behind it, in the order
        // they were posted.
        shadowOf(Looper.getMainLooper()).idle()
        controllers[controller.get()] = controller
        return controller.get()
    }

    /** What Android does with a launched activity that is left: pause, stop and destroy it. */
    fun close(activity: Activity) {
        // !! fails the test if the activity was not launched through launch or was already closed.
        controllers.remove(activity)!!.pause().stop().destroy()
    }

    /** What Android does on a configuration change: the activity is made anew from its saved state. */
    fun <T : Activity> recreate(activity: T): T {
        val controller = controllers.remove(activity)!!
        // recreate builds the new instance inside the same controller, so get() now returns the
        // new activity, not the one passed in.
        controller.recreate()
        @Suppress("UNCHECKED_CAST") val again = controller.get() as T
        controllers[again] = controller
        return again
    }

    /** What the launcher does: SplashActivity from a MAIN/LAUNCHER intent. */
    fun launchFromLauncher(): SplashActivity {
        val app = RuntimeEnvironment.getApplication()
        return launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app.packageName, SplashActivity::class.java.name))
    }

    /** Runs the app's time for ms, in frames. */
    fun run(ms: Long) {
        var left = ms
        // Steps of 16 ms, roughly one frame each, with a shorter last step: run(40) idles for 16,
        // 16 and then 8 ms.
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(16, left)))
            left -= 16
        }
    }

    /** Runs the app frame by frame until done() holds, with the network threads answering meanwhile. */
    fun until(what: String, done: () -> Boolean) {
        // The deadline uses wall-clock time, not the looper's clock, because the network threads
        // answer in real time; after 15 seconds the test fails and names what it was waiting for.
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            // A short real sleep between frames gives the network threads time to post their
            // answers.
            Thread.sleep(5)
        }
    }

    /** Runs block with the stand-in serving data file name as edit makes it. */
    fun <T> served(name: String, edit: (String) -> String, block: () -> T): T {
        val file = StandInServer.data(name)
        // The original text is kept and written back in finally, so later tests see the file
        // unchanged even if block throws.
        val original = String(Files.readAllBytes(file))
        Files.write(file, edit(original).toByteArray())
        try {
            return block()
        } finally {
            Files.write(file, original.toByteArray())
        }
    }

    fun serverLog(): String = String(Files.readAllBytes(StandInServer.log())).substring(logMark.toInt())

    fun untilServerLogs(text: String) = until("server log '$text'") { serverLog().contains(text) }

    /** How many times text stands in this test's server log. */
    fun serverLogCount(text: String) = serverLog().split(text).size - 1

    /** The main screen's tab fragment now shown. */
    fun shownTab(main: MainActivity): Fragment =
        main.supportFragmentManager.fragments.single { it.id == R.id.fragment_container && !it.isHidden }

    /** The positions of a list's ad rows (view type 1). */
    fun adRows(list: RecyclerView) = (0 until list.adapter!!.itemCount).filter { list.adapter!!.getItemViewType(it) == 1 }

    /** The next activity the app asked for, as Android would start it. */
    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * Only a dialog that is still showing counts; if the latest dialog was dismissed, the result
     * is null.
     */
    fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The texts a view shows, " | " between them. */
    fun texts(view: View): String = when {
        // A view that is not visible contributes nothing, and neither do its children. Empty texts
        // are dropped before joining, so a row whose children show "A", "" and "B" gives "A | B".
        view.visibility != View.VISIBLE -> ""
        view is TextView -> view.text.toString().trim()
        view is ViewGroup -> (0 until view.childCount).map { texts(view.getChildAt(it)) }
            .filter { it.isNotEmpty() }.joinToString(" | ")
        else -> ""
    }

    /** Lays the list out at full height, so each row gets its view. */
    fun rows(list: RecyclerView): List<View> {
        // Exact specs of 1080 by 20,000 pixels give the list room to bind all the rows the tests
        // use at once; childCount then counts the laid-out rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20_000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20_000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** What the pull-down gesture does: show the spinner and call the refresh listener. */
    fun pull(layout: SwipeRefreshLayout) {
        // The spinner is turned on first, as the gesture does, so a test can wait for isRefreshing
        // to turn false as the sign that the refresh has finished.
        layout.isRefreshing = true
        // mListener is private, so it is read through reflection; if no refresh listener was set,
        // the cast of null fails and the test stops there.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        field.isAccessible = true
        (field.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Runs block with every connection failing, as with the network gone mid-session. */
    fun <T> networkDown(block: () -> T): T {
        // System properties apply to the whole JVM, so HTTPS connections that any thread opens
        // during block go through this proxy setting and fail. The finally block clears the
        // setting even when block throws.
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", "9")
        try {
            return block()
        } finally {
            System.clearProperty("https.proxyHost")
            System.clearProperty("https.proxyPort")
        }
    }
}
