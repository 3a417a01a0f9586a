/*
 * Tests the KMTopBar view by reading its first three children: the round text, the timer text, and
 * a row of marks whose ColorDrawable colors are compared with app color resources. The bar is
 * loaded either from matches/1.json served as a given user or from a Match and ObservableTimer
 * built in the test. The main looper is advanced to run countdowns.
 */
package at.sollaria.knowledgepulse.gui.helpers

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView

import at.sollaria.knowledgepulse.AppTest
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.common.Match
import at.sollaria.knowledgepulse.common.Turn
import at.sollaria.knowledgepulse.helpers.ObservableTimer

import java.io.File
import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class KMTopBarTest : AppTest() {

    private val bar by lazy { KMTopBar(app, null) }

    private fun round() = (bar.getChildAt(0) as TextView).text.toString()

    private fun timer() = (bar.getChildAt(1) as TextView).text.toString()

    private fun marks(): List<Int> = (bar.getChildAt(2) as ViewGroup).let { marks ->
        List(marks.childCount) { (marks.getChildAt(it).background as ColorDrawable).color }
    }

    private fun colors(vararg ids: Int) = ids.map { app.getColor(it) }

    private fun loadServedMatch(userId: Long, turnId: Long) {
        // serve() gets the user id too, and the tests expect the marks to show that user's own
        // answers.
        serve("matches/1.json" to File("stubs/sample-data/matches/1.json").readText(), userId = userId)
        bar.loadBarForMatch(1L, turnId)
    }

    @Test
    fun servedMatchShowsRoundTimerAndTheUsersMarks() {
        loadServedMatch(1L, 104L)
        assertEquals("Round 2 of 3", round())
        assertEquals("0:30", timer())
        assertEquals(colors(R.color.km_right, R.color.km_wrong, R.color.km_open), marks())
        // Two seconds of looper time take the timer from 0:30 to 0:28.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("0:28", timer())
    }

    @Test
    fun secondUserSeesTheirOwnAnswers() {
        loadServedMatch(2L, 101L)
        assertEquals("Round 1 of 3", round())
        assertEquals(colors(R.color.km_wrong, R.color.km_right, R.color.km_right), marks())
    }

    @Test
    fun unknownTurnLeavesTheBarUntouched() {
        loadServedMatch(1L, 999L)
        assertEquals("", round())
        assertEquals("", timer())
        assertTrue(marks().isEmpty())
    }

    @Test
    fun givenMatchAndTimer() {
        // Points at a port nothing listens on, so the bar must be built from the given Match
        // alone.
        settings("http://127.0.0.1:1/", 1L)
        val match = Match(7L, 1L, 2, 2, 10, listOf(Turn(1L, 1, true, null), Turn(2L, 2, null, null), Turn(3L, 3, false, null)))
        // 75 seconds shows as 1:15.
        bar.loadBarForMatch(match, ObservableTimer(75), 3L)
        assertEquals("Round 2 of 2", round())
        assertEquals("1:15", timer())
        assertEquals(colors(R.color.km_wrong), marks())
    }

    @Test
    fun timerCountsDownAndStopsAtZero() {
        val timer = ObservableTimer(2)
        val seen = mutableListOf<Int>()
        timer.observe { seen += it }
        timer.start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // A 2-second timer reports 2, 1 and 0, then stops even though 5 seconds pass.
        assertEquals(listOf(2, 1, 0), seen)
        assertFalse(timer.isRunning)
    }
}
