/*
 * Launches the cockpit screen against documents served for each test, then checks item texts, the
 * screens items open, the dialogs the screen raises, and the choice of banner and active course.
 */
package at.sollaria.knowledgepulse.feature.cockpit

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView

import at.sollaria.knowledgepulse.AppTest
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.feature.activities.ActivityScreen
import at.sollaria.knowledgepulse.feature.courses_further.NeoAvailableCoursesScreen
import at.sollaria.knowledgepulse.feature.courses_my.NeoMyCoursesScreen
import at.sollaria.knowledgepulse.feature.kmatch.KMOverview
import at.sollaria.knowledgepulse.feature.learning.LearningScreen
import at.sollaria.knowledgepulse.feature.my_kfox.NeoMyKFoxScreen
import at.sollaria.knowledgepulse.helpers.SkinIconType

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class CockpitTest : AppTest() {

    /**
     * One course document, reused in several tests; a text replace turns it into a second course.
     */
    private val course = """{"courseId": 1, "title": "First Aid", "categoryId": 10, "language": "en"}"""
    /**
     * Real PNG bytes from the sample data, so served images decode as bitmaps.
     */
    private val png = File("stubs/sample-data/skin/app_icon.png").readBytes()

    private fun launch(vararg documents: Pair<String, Any>): NeoCockpitScreen {
        serve(*documents)
        // Presets the analytics setting, which only the analytics test leaves unset.
        app.getSharedPreferences(SettingsManager.PREFERENCES_NAME, 0).edit().putBoolean(SettingsManager.KEY_ANALYTICS, false).commit()
        return Robolectric.buildActivity(NeoCockpitScreen::class.java).setup().get()
    }

    /**
     * Each cockpit item holds its label in a child view with id text.
     */
    private fun NeoCockpitScreen.text(item: Int) = findViewById<View>(item).findViewById<TextView>(R.id.text).text.toString()

    /**
     * Only VISIBLE counts; both GONE and INVISIBLE give false.
     */
    private fun NeoCockpitScreen.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun NeoCockpitScreen.clickOpens(item: Int): Intent? {
        findViewById<View>(item).performClick()
        // Gives the next activity start recorded by Robolectric, or null when the click started
        // none.
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Null when no dialog was made or the latest one is no longer showing.
     */
    private fun shownDialogText() = (ShadowDialog.getLatestDialog() as Dialog?)?.takeIf { it.isShowing }
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun myFoxTitleComesFromThePlatformOfTheActiveHost() {
        val platforms = """[{"host": "other.example.org", "overrideCockpitTitle": "Other"}, {"host": "127.0.0.1", "overrideCockpitTitle": "Academy"}]"""
        assertEquals("My Academy", launch("learningplatforms.json" to platforms).text(R.id.item_my_fox))
    }

    @Test
    fun myFoxTitleIsTheAppNameWithoutMatchingPlatformOrServer() {
        assertEquals("My KnowledgePulse", launch("learningplatforms.json" to """[{"host": "other.example.org", "overrideCockpitTitle": "Other"}]""").text(R.id.item_my_fox))
        // With no documents at all, the further courses item keeps its default label.
        assertEquals("Further courses", launch().text(R.id.item_more_courses))
    }

    @Test
    fun bannerOrTextHolderWithOrWithoutAppIcon() {
        // A served banner hides the text holder, a served app icon shows the holder with its
        // image, and with neither the holder shows without an image.
        val withBanner = launch("skin/cockpit_banner.png" to png)
        assertTrue(withBanner.shown(R.id.cockpitBanner))
        assertFalse(withBanner.shown(R.id.bannerTextHolder))

        val withIcon = launch("skin/app_icon.png" to png)
        assertFalse(withIcon.shown(R.id.cockpitBanner))
        assertTrue(withIcon.shown(R.id.bannerTextHolder) && withIcon.shown(R.id.bannerTextHolderImage))

        val withNothing = launch()
        assertTrue(withNothing.shown(R.id.bannerTextHolder))
        assertFalse(withNothing.shown(R.id.bannerTextHolderImage))
    }

    @Test
    fun activeCourseCardShowsAndContinuesLearning() {
        val screen = launch("cockpit.json" to """{"activeCourse": $course}""")
        assertTrue(screen.shown(R.id.active_course) && screen.shown(R.id.dividerCourse))
        // Tapping the active course card opens the learning screen.
        assertEquals(LearningScreen::class.java.name, screen.clickOpens(R.id.active_course)!!.component!!.className)

        // With no cockpit document there is no active course, so the card stays hidden.
        assertFalse(launch().shown(R.id.active_course))
    }

    @Test
    fun itemsOpenTheirScreens() {
        val screen = launch("cockpit.json" to """{"kmatchPossible": true}""")
        assertEquals(NeoMyKFoxScreen::class.java.name, screen.clickOpens(R.id.item_my_fox)!!.component!!.className)
        val myCourses = screen.clickOpens(R.id.item_my_courses)!!
        assertEquals(NeoMyCoursesScreen::class.java.name, myCourses.component!!.className)
        // Masking tests only the clear-top bit, whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, myCourses.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)
        assertEquals(NeoAvailableCoursesScreen::class.java.name, screen.clickOpens(R.id.item_more_courses)!!.component!!.className)
        assertEquals(ActivityScreen::class.java.name, screen.clickOpens(R.id.item_activity)!!.component!!.className)
        assertEquals(KMOverview::class.java.name, screen.clickOpens(R.id.item_kmatch)!!.component!!.className)
        screen.findViewById<View>(R.id.cockpitAbout).performClick()
        // Idling lets the about dialog come up before its text is read.
        idle()
        assertEquals("Version 1.0", shownDialogText())
    }

    @Test
    fun offlineTheOnlineOnlyItemsShowTheRestrictedDialog() {
        val screen = launch("cockpit.json" to """{"kmatchPossible": true}""")
        // The network is dropped after the launch, so the cockpit data has already loaded.
        goOffline()
        for (item in listOf(R.id.item_more_courses, R.id.item_activity, R.id.item_kmatch)) {
            // While offline, a click starts no activity and shows the connection dialog instead.
            assertNull(screen.clickOpens(item))
            assertEquals("This needs an internet connection.", shownDialogText())
            // Dismissing it makes the next round read a newly shown dialog, not this one.
            ShadowDialog.getLatestDialog().dismiss()
        }
        // The my fox item still opens its screen offline.
        assertEquals(NeoMyKFoxScreen::class.java.name, screen.clickOpens(R.id.item_my_fox)!!.component!!.className)
    }

    @Test
    fun knowledgeMatchItemShownOnlyWhenPossible() {
        assertTrue(launch("cockpit.json" to """{"kmatchPossible": true}""").shown(R.id.item_kmatch))
        val screen = launch("cockpit.json" to """{"kmatchPossible": false}""")
        // Both the item and its divider must be hidden.
        assertFalse(screen.shown(R.id.item_kmatch) || screen.shown(R.id.dividerItem_kmatch))
    }

    @Test
    fun clientSupportCheckAsksForAnUpdate() {
        launch("cockpit.json" to """{"minVersionCode": 1}""")
        assertNull(shownDialogText())
        // A minimum of 1 passes and a minimum of 2 raises the update dialog, which places the
        // build's version code between the two.
        launch("cockpit.json" to """{"minVersionCode": 2}""")
        assertEquals("This version of the app is no longer supported. Please update it.", shownDialogText())
    }

    @Test
    fun analyticsQuestionIsAskedUntilAnswered() {
        // serve is called directly instead of launch, so the analytics setting stays unset and the
        // question appears.
        serve()
        Robolectric.buildActivity(NeoCockpitScreen::class.java).setup()
        assertEquals("May the app collect anonymous usage analytics?", shownDialogText())
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(app.getSharedPreferences(SettingsManager.PREFERENCES_NAME, 0).getBoolean(SettingsManager.KEY_ANALYTICS, false))
        assertNull(shownDialogText())
    }

    @Test
    fun introCourseBecomesTheActiveCourseOnlyWithoutOne() {
        // With only an intro course, that course becomes the active one and its card shows.
        val intro = launch("cockpit.json" to """{"introCourse": $course}""")
        assertEquals("First Aid", intro.activeCourse!!.title)
        assertTrue(intro.shown(R.id.active_course))

        // When both are served, the active course wins over the intro course.
        val active = launch("cockpit.json" to """{"activeCourse": ${course.replace("First Aid", "Fire")}, "introCourse": $course}""")
        assertEquals("Fire", active.activeCourse!!.title)
    }

    @Test
    fun skinIconTypePathsStripOneTrailingSlash() {
        // The same path comes out with or without one trailing slash on the skin folder.
        assertEquals("skins/ano. dont use", SkinIconType.UNDEFINED.getOldRelativePathForSkin("skins/a/"))
        assertEquals("skins/ano. dont use", SkinIconType.UNDEFINED.getOldRelativePathForSkin("skins/a"))
    }
}
