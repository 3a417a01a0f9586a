/*
 * Opens the further courses screen with the categories and courses from the sample data. It checks
 * how courses are grouped, searched, listed for one category and selected. Texts are collected by
 * walking the visible views, so the expected lists follow view order, empty texts included.
 */
package at.sollaria.knowledgepulse.feature.courses_further

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import android.widget.TextView

import at.sollaria.knowledgepulse.AppTest
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.gui.widgets.NeoCourseView

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * A large screen, so every category row and tile fits, gets laid out and is reached by the text
 * walk.
 */
@Config(qualifiers = "w1000dp-h1000dp")
class FurtherCoursesTest : AppTest() {

    private lateinit var screen: NeoAvailableCoursesScreen

    @Before
    fun launch() {
        // Both sample files are served under their own names.
        serve(*listOf("categories.json", "courses.json").map { it to File("stubs/sample-data/$it").readText() }.toTypedArray())
        screen = Robolectric.buildActivity(NeoAvailableCoursesScreen::class.java).setup().get()
        // Idling lets the first load reach the screen before a test reads it.
        idle()
    }

    private fun texts(view: View = screen.findViewById(R.id.categoriesRecyclerView)): List<String> = when {
        // Hidden views and all their children add nothing.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns the first text view, depth first, whose text matches exactly.
     */
    private fun find(view: View, text: String): View? = when (view) {
        is TextView -> view.takeIf { it.text == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * Passing false sets the query without submitting it, so only the screen's text-change
     * handling reacts.
     */
    private fun search(query: String) = screen.findViewById<SearchView>(R.id.courseSearch).setQuery(query, false)

    @Test
    fun categoriesWithTheirCoursesOfTheDeviceLanguage() {
        // Each category title is followed by its show-all text: Show 3 for Safety with its three
        // courses, an empty text for the other two.
        assertEquals(
            listOf("Safety", "Show 3", "First Aid Basics", "Fire Safety", "Safety at Work",
                "Languages", "", "Spanish for Travellers", "Uncategorized", "", "Welcome to the App"),
            texts()
        )
    }

    @Test
    fun searchOfThreeOrMoreCharactersRegroups() {
        search("saf")
        // The regrouping arrives through other threads, so the test polls until Languages is gone.
        waitUntil { "Languages" !in texts() }
        // Three letters regroup the list: Safety keeps its two matching courses, and its show-all
        // text is empty.
        assertEquals(listOf("Safety", "", "Fire Safety", "Safety at Work"), texts())
        // Two letters are below the threshold, so the full grouping, Languages included, comes
        // back.
        search("sa")
        waitUntil { "Languages" in texts() }
        assertTrue("First Aid Basics" in texts())
    }

    @Test
    fun showAllOpensTheCategoryGridWhoseSearchNarrowsIt() {
        // Show 3 opens that category's grid, titled with the category's name.
        find(screen.window.decorView, "Show 3")!!.performClick()
        idle()
        assertEquals("Safety", screen.title)
        val grid = screen.findViewById<View>(R.id.coursesRecyclerView)
        assertEquals(listOf("First Aid Basics", "Fire Safety", "Safety at Work"), texts(grid))
        search("fire")
        // The search on the grid narrows it to titles that match.
        waitUntil { texts(grid) == listOf("Fire Safety") }

        (find(grid, "Fire Safety")!!.parent as NeoCourseView).performClick()
        idle()
        // Tapping a tile selects its course and shows a dialog that holds the course title.
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        assertTrue(dialog.isShowing)
        assertEquals("Fire Safety", screen.coursesModel.selectedCourse.value!!.title)
        assertNotNull(find(dialog.window!!.decorView, "Fire Safety"))
    }

    @Test
    fun courseTapInACategoryShowsThatCourse() {
        (find(screen.window.decorView, "Spanish for Travellers")!!.parent as NeoCourseView).performClick()
        idle()
        // A tile tapped inside a category row selects its course in the same way as a tile in the
        // grid.
        assertEquals("Spanish for Travellers", screen.coursesModel.selectedCourse.value!!.title)
        assertTrue((ShadowDialog.getLatestDialog() as Dialog).isShowing)
    }
}
