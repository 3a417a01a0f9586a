/*
 * Builds the app's home cockpit from a layout: a banner, an optional active-course card and a
 * column of menu rows that each open another screen. onViewCreated binds every view and casts the
 * host activity to NeoCockpitScreen, so it must run before any refresh method. Each onResume
 * rebuilds the menu rows, course card, banner and knowledge-match row from current settings and
 * host state, and asks the host to run its checks. Each click carries an integer action code into
 * handleDefaultItemClick, which launches the matching activity, some only after an online check.
 */
package at.sollaria.knowledgepulse.feature.cockpit

import android.animation.LayoutTransition
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.business.repository.LearningPlatformRepository
import at.sollaria.knowledgepulse.feature.IntentLearningExtras
import at.sollaria.knowledgepulse.feature.activities.ActivityScreen
import at.sollaria.knowledgepulse.feature.courses_further.NeoAvailableCoursesScreen
import at.sollaria.knowledgepulse.feature.courses_my.NeoMyCoursesScreen
import at.sollaria.knowledgepulse.feature.kmatch.KMOverview
import at.sollaria.knowledgepulse.feature.my_kfox.NeoMyKFoxScreen
import at.sollaria.knowledgepulse.gui.helpers.DialogHelper
import at.sollaria.knowledgepulse.gui.helpers.NeoCourseViewHelper
import at.sollaria.knowledgepulse.gui.widgets.NeoCourseView
import at.sollaria.knowledgepulse.skinning.neo_drawables.models.NeoIconColorType
import at.sollaria.knowledgepulse.skinning.neo_drawables.models.NeoIconKey
import at.sollaria.knowledgepulse.skinning.neolight.ImageKey
import at.sollaria.knowledgepulse.skinning.neolight.NeoSkinningHelper
import at.sollaria.parents.BaseFoxFragment

import java.net.URL

import org.koin.android.ext.android.inject
import org.koin.java.KoinJavaComponent

import timber.log.Timber

class CockpitFragment : BaseFoxFragment() {

    /**
     * Set in onViewCreated from Koin; refreshActiveCourse dereferences it with !!, so it must not
     * run before the view exists.
     */
    private var courseViewHelper: NeoCourseViewHelper? = null

    private lateinit var bannerImageView: ImageView
    private lateinit var bannerTextHolder: ConstraintLayout
    private lateinit var bannerTextHolderImage: ImageView
    private lateinit var courseView: NeoCourseView
    private lateinit var dividerCourse: View
    private lateinit var dividerKMatch: View
    private lateinit var dividerFurtherCourses: View

    private lateinit var actionItemMyFox: View
    private lateinit var actionItemMyCourses: View
    private lateinit var actionItemFurtherCourses: View
    private lateinit var actionItemActivity: View
    private lateinit var actionItemKMatch: View
    private lateinit var actionItemAbout: View
    /**
     * Looked up in onViewCreated and hidden on every resume by prepareItems, which uses !! on it.
     */
    private var actionTODO_REMOVE_newLearning: View? = null

    /**
     * the screen this fragment currently is displayed in
     */
    private lateinit var screen: NeoCockpitScreen

    /**
     * Koin lazy injection, resolved on first access rather than at construction.
     */
    private val settingsManager: SettingsManager by inject()

    private val learningPlatformRepository: LearningPlatformRepository by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_neo_cockpit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Fetched again on every view creation, so a recreated view gets its helper before
        // onResume uses it.
        courseViewHelper = KoinJavaComponent.get(NeoCourseViewHelper::class.java)

        val scrolledContent: ViewGroup = view.findViewById(R.id.scrolledContent)
        val main = view.findViewById<ViewGroup>(R.id.mainContent)

        courseView = view.findViewById(R.id.active_course)
        bannerImageView = view.findViewById(R.id.cockpitBanner)
        bannerTextHolder = view.findViewById(R.id.bannerTextHolder)
        bannerTextHolderImage = view.findViewById(R.id.bannerTextHolderImage)

        actionItemMyFox = view.findViewById(R.id.item_my_fox)

        actionItemMyCourses = view.findViewById(R.id.item_my_courses)

        actionItemFurtherCourses = view.findViewById(R.id.item_more_courses)

        actionItemActivity = view.findViewById(R.id.item_activity)

        actionItemKMatch = view.findViewById(R.id.item_kmatch)
        dividerKMatch = view.findViewById(R.id.dividerItem_kmatch)
        dividerCourse = view.findViewById(R.id.dividerCourse)
        dividerFurtherCourses = view.findViewById(R.id.dividerItem_furtherCourses)

        actionItemAbout = view.findViewById(R.id.cockpitAbout)

        actionTODO_REMOVE_newLearning = view.findViewById(R.id.actionTODO_REMOVE_newLearning)

        // Throws ClassCastException if the host activity is not a NeoCockpitScreen; every later
        // call on screen relies on this cast.
        screen = activity as NeoCockpitScreen

        // CHANGING makes these containers animate the bounds changes of their children, such as
        // the shift when the course card or a row is shown or hidden.
        scrolledContent.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        main.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        courseView.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
    }

    /**
     * Runs on every return to the fragment, so course, banner and row visibility follow changes
     * made on other screens; refreshKMatch runs after the host checks.
     */
    override fun onResume() {
        super.onResume()
        prepareItems()
        refreshActiveCourse()
        refreshBannerViews()

        screen.hideToolbar()
        screen.configureToolbar(false, "")

        screen.checkClientSupport()
        screen.checkAnalyticsEnabled()
        screen.checkIntroCourse()

        refreshKMatch()
    }

    private fun refreshBannerViews() {
        val bannerBitmap =
            NeoSkinningHelper.getInstance().getCockpitBanner(requireContext())
        // Banner and fallback holder are mutually exclusive: exactly one of bannerImageView and
        // bannerTextHolder is visible after this method.
        if (bannerBitmap == null) {
            // Use App Icon in fallback banner view
            bannerTextHolder.visibility = View.VISIBLE
            bannerImageView.visibility = View.GONE
            val appIconBitmap =
                NeoSkinningHelper.getInstance().getImageBitmap(ImageKey.IMG_APP_ICON)

            // Without an app icon bitmap the holder stays visible but its image is hidden.
            appIconBitmap?.let {
                bannerTextHolderImage.setImageBitmap(it)
                bannerTextHolderImage.visibility = View.VISIBLE
            } ?: run {
                bannerTextHolderImage.visibility = View.GONE
            }
        } else {
            bannerImageView.setImageBitmap(bannerBitmap)
            bannerImageView.visibility = View.VISIBLE
            bannerTextHolder.visibility = View.GONE
        }
    }

    /**
     * The card and its divider are shown or hidden together; a null activeCourse on the host hides
     * both.
     */
    fun refreshActiveCourse() {
        val activeCourseState = screen.activeCourse
        if (activeCourseState != null) {
            courseView.visibility = View.VISIBLE
            dividerCourse.visibility = View.VISIBLE
            courseView.setOnClickListener {
                handleDefaultItemClick(CONTINUE_LEARNING)
            }

            // The course image is loaded again on each refresh and passed with the state to the
            // card.
            val image = courseViewHelper!!.loadCourseImage(activeCourseState)
            courseView.refreshForCourse(activeCourseState, image)
        } else {
            courseView.visibility = View.GONE
            dividerCourse.visibility = View.GONE
        }
    }

    private fun refreshKMatch() {
        // Both the row and its divider follow the host flag.
        if (screen.isKMatchPossible) {
            actionItemKMatch.visibility = View.VISIBLE
            dividerKMatch.visibility = View.VISIBLE
        } else {
            actionItemKMatch.visibility = View.GONE
            dividerKMatch.visibility = View.GONE
        }
    }


    private fun prepareItems() {
        // Get my KFox App host
        val actServerUrl = settingsManager.getActiveServerUrl()
        val myAppHost = URL(actServerUrl).host

        var cockpitTitle = getString(R.string.app_name)

        // Waits synchronously for the platform list; blockingGet rethrows any error from the
        // source. The first platform with a matching host wins; if none matches or its override is
        // null, the title stays the app name.
        learningPlatformRepository.getAvailableLearningPlatforms()
            .blockingGet()
            .firstOrNull { it.host == myAppHost }
            ?.overrideCockpitTitle
            ?.let {
                cockpitTitle = it
            }

        // Label is the localized "my" text, a space, then the cockpit title from above.
        prepareItem(
            actionItemMyFox,
            getString(R.string.CP_MyFox) + " " + cockpitTitle,
            NeoIconKey.COCKPIT_PROFILE_MYKFOX,
            MY_FOX
        )
        prepareItem(
            actionItemMyCourses, getString(R.string.CP_MyCourses),
            NeoIconKey.COCKPIT_MY_COURSES, MY_COURSES
        )

        prepareItem(
            actionItemFurtherCourses, getString(R.string.CP_SubscribeNewCourses),
            NeoIconKey.COCKPIT_FURTHER_COURSES, FURTHER_COURSES
        )

        prepareItem(
            actionItemActivity, getString(R.string.CP_Activity),
            NeoIconKey.COCKPIT_ACTIVITY, NEW_ACTIVITY
        )

        prepareItem(
            actionItemKMatch, getString(R.string.CP_KnowledgeMatches),
            NeoIconKey.COCKPIT_KMATCH, KNOWLEDGE_MATCH
        )

        // Unlike the knowledge-match row, the further-courses row and its divider are always
        // forced visible here.
        actionItemFurtherCourses.visibility = View.VISIBLE
        dividerFurtherCourses.visibility = View.VISIBLE

        actionItemAbout.setOnClickListener {
            screen.showAboutFragment()
        }

        actionTODO_REMOVE_newLearning!!.visibility = View.GONE

    }

    /**
     * Expects each item layout to contain views with ids icon and text; the icon is tinted with
     * the cockpit colour type from the skinning helper.
     */
    private fun prepareItem(item: View, text: CharSequence, key: NeoIconKey, action: Int) {
        val icon = item.findViewById<ImageView>(R.id.icon)
        val textView = item.findViewById<TextView>(R.id.text)

        icon.setImageDrawable(NeoSkinningHelper.getInstance().getNeoIconDrawable(requireContext(), key, NeoIconColorType.COCKPIT))

        textView.gravity = Gravity.CENTER_VERTICAL
        textView.text = text

        // The action code is captured in the listener and later routed through
        // handleDefaultItemClick.
        item.setOnClickListener { handleDefaultItemClick(action) }

    }

    private fun checkOnline(): Boolean {
        return settingsManager.checkOnline()
    }

    /**
     * Passes checkOnline as the check and func as the action to DialogHelper, which decides
     * whether to run func or show its restricted dialog.
     */
    private fun guardOnline(func: () -> Unit) {
        DialogHelper.guardOnlineWithRestrictedDialog(requireContext(), {checkOnline()}, func)
    }

    /**
     * CONTINUE_LEARNING returns early, so no Intent is built for it; every other code reuses one
     * explicit Intent.
     */
    private fun handleDefaultItemClick(action: Int) {
        val activity = requireActivity()
        when (action) {
            CONTINUE_LEARNING -> {
                IntentLearningExtras.startLearning(activity)
                return
            }
        }
        val intent = Intent()
        when (action) {
            MY_FOX -> {
                intent.setClass(activity, NeoMyKFoxScreen::class.java)
                requireActivity().startActivity(intent)
            }
            MY_COURSES -> {
                intent.setClass(activity, NeoMyCoursesScreen::class.java)
                // CLEAR_TOP reuses an existing my-courses screen in the task and finishes the
                // activities above it instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                requireActivity().startActivity(intent)
            }
            FURTHER_COURSES -> {
                intent.setClass(activity, NeoAvailableCoursesScreen::class.java)
                // The Intent is prepared first; only the startActivity call waits behind the
                // online guard.
                guardOnline {
                    requireActivity().startActivity(intent)
                }
            }
            KNOWLEDGE_MATCH -> {
                // Checked again at click time because the row's visibility is only refreshed in
                // onResume; a stale click is logged instead of opening the screen.
                if (screen.isKMatchPossible) {
                    intent.setClass(activity, KMOverview::class.java)
                    guardOnline {
                        requireActivity().startActivity(intent)
                    }
                } else {
                    Timber.e("This view should not be possible")
                }
            }
            NEW_ACTIVITY -> {
                intent.setClass(activity, ActivityScreen::class.java)
                guardOnline {
                    requireActivity().startActivity(intent)
                }
            }
        }
    }

    companion object {
        /**
         * Action codes only need to be distinct; an unknown code matches no branch and does
         * nothing.
         */
        private const val MY_FOX: Int = 110
        private const val MY_COURSES = 111
        private const val FURTHER_COURSES = 112
        private const val KNOWLEDGE_MATCH = 113
        private const val NEW_ACTIVITY = 114
        private const val CONTINUE_LEARNING = 100
    }
}
