/*
 * Shows the courses of the host screen's selected category in a two-column grid and lets a search
 * query narrow them. The host activity supplies the selected category, the per-category course map
 * and the fallback title. onResume rebuilds the adapter from these each time the fragment is
 * shown. Query text goes into the shared model's lastCourseFilter and is applied to the adapter,
 * so a rebuilt adapter can apply it again. A tapped course is written to the host's
 * selectedCourse.
 */
package at.sollaria.knowledgepulse.feature.courses_further

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.helpers.adapters.NeoVerticalCourseAdapter
import at.sollaria.parents.BaseFoxFragment

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import timber.log.Timber

class NeoCategoryDetailFragment : BaseFoxFragment(), SearchView.OnQueryTextListener {
    private lateinit var recyclerView: RecyclerView
    private lateinit var coursesScreen: NeoAvailableCoursesScreen
    private val model: AvailableCoursesModel by sharedViewModel()
    private var adapter: NeoVerticalCourseAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_neo_category_courses, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host must be a NeoAvailableCoursesScreen, and showCategory needs coursesScreen set
        // here before onResume runs.
        coursesScreen = activity as NeoAvailableCoursesScreen
        recyclerView = requireView().findViewById(R.id.coursesRecyclerView)
    }

    override fun onResume() {
        super.onResume()
        showCategory()
    }

    /**
     * Each call builds a new adapter, so the previous filter is reapplied at the end from the
     * model.
     */
    fun showCategory() {
        val selectedCategory = coursesScreen.coursesModel.selectedCategory.value
        // With no category selected, the title and the list stay as they were.
        if (selectedCategory == null) {
            Timber.d("Cannot show category")
            return
        }
        val categoryCoursesMap = coursesScreen.coursesModel.currentLangCategoryCoursesMap.value

        // An empty category name falls back to the host's constant title.
        val title: String? = if (selectedCategory.name.isNotEmpty()) {
            selectedCategory.name
        } else {
            coursesScreen.constantOtherCategoryTitle
        }
        requireActivity().title = title
        // A missing map, or no entry for this categoryId, gives an empty grid.
        val courseList: List<Course> =
            categoryCoursesMap?.get(selectedCategory.categoryId) ?: ArrayList<Course>()

        this.adapter = NeoVerticalCourseAdapter(context, courseList, null)
        adapter?.positionClicks?.subscribe { positionClick -> showCourseScreen(positionClick.course) }
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        recyclerView.adapter = adapter
        recyclerView.setNestedScrollingEnabled(false)

        //check filter if there was a former filter
        if(model.lastCourseFilter.value != null) adapter?.filter?.filter(model.lastCourseFilter.value)


    }

    private fun showCourseScreen(course: Course) {
        coursesScreen.coursesModel.selectedCourse.value = course
    }

    /**
     * Returning false lets the SearchView also run its default submit handling.
     */
    override fun onQueryTextSubmit(filter: String): Boolean {
        model.lastCourseFilter.postValue(filter)
        safelyCheckFilter(adapter, filter)

        return false
    }

    override fun onQueryTextChange(filter: String): Boolean {
        model.lastCourseFilter.postValue(filter)

        safelyCheckFilter(adapter, filter)

        return false
    }

    /**
     * A query can arrive before onResume has created an adapter. Then nothing is filtered, but the
     * caller has already stored the query.
     */
    private fun safelyCheckFilter(adapter: NeoVerticalCourseAdapter?, filterString: String): Boolean {
        if (adapter == null) {
            return false
        }
        adapter.filter.filter(filterString)
        return true
    }
}
