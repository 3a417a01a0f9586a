package at.sollaria.knowledgepulse.feature.courses_further

import android.os.Bundle
import android.view.View
import android.widget.SearchView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.common.Category
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.common.SkinDialogHelper
import at.sollaria.knowledgepulse.gui.helpers.NeoCourseViewHelper
import at.sollaria.knowledgepulse.gui.widgets.NeoCourseView
import at.sollaria.knowledgepulse.gui.widgets.OnCategoryViewClickHandler
import at.sollaria.knowledgepulse.gui.widgets.OnCourseListViewClickHandler
import at.sollaria.knowledgepulse.helpers.adapters.NeoCategoryCourseAdapter
import at.sollaria.knowledgepulse.rsa_legacy.KPAlertDialog
import at.sollaria.parents.FoxToolbarActivity

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The further courses by category; "show N" opens a category's courses, a tap shows a course.
 */
class NeoAvailableCoursesScreen : FoxToolbarActivity(), OnCategoryViewClickHandler, OnCourseListViewClickHandler {

    val coursesModel: AvailableCoursesModel by viewModel()
    lateinit var constantOtherCategoryTitle: String
    private lateinit var categoryAdapter: NeoCategoryCourseAdapter
    private val courseViewHelper: NeoCourseViewHelper by inject()

    override fun createRootLayout() = R.layout.activity_neo_available_courses

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        constantOtherCategoryTitle = getString(R.string.categories_uncategorized)
        categoryAdapter = NeoCategoryCourseAdapter(this, this, this)
        val categoriesView = findViewById<RecyclerView>(R.id.categoriesRecyclerView)
        categoriesView.layoutManager = LinearLayoutManager(this)
        categoriesView.adapter = categoryAdapter

        coursesModel.currentLangCategoryCoursesMap.observe(this) {
            categoryAdapter.refresh(coursesModel.categories.value.orEmpty(), it)
        }
        coursesModel.selectedCourse.observe(this) { showCourse(it) }

        findViewById<SearchView>(R.id.courseSearch).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String) =
                shownCategory()?.onQueryTextSubmit(query) ?: filterCategories(query)

            override fun onQueryTextChange(newText: String) =
                shownCategory()?.onQueryTextChange(newText) ?: filterCategories(newText)
        })
    }

    private fun shownCategory() =
        supportFragmentManager.findFragmentById(R.id.coursesContent) as? NeoCategoryDetailFragment

    private fun filterCategories(query: String): Boolean {
        categoryAdapter.filter.filter(query)
        return false
    }

    override fun handleViewCourseClick(v: View?, category: Category?) {
        coursesModel.selectedCategory.value = category ?: Category(0L, "")
        supportFragmentManager.beginTransaction()
            .replace(R.id.coursesContent, NeoCategoryDetailFragment())
            .addToBackStack(null)
            .commit()
    }

    override fun handleCourseClick(v: View?, course: Course) {
        coursesModel.selectedCourse.value = course
    }

    private fun showCourse(course: Course) {
        val courseView = NeoCourseView(this)
        courseView.refreshForCourse(course, courseViewHelper.loadCourseImage(course))
        KPAlertDialog.Builder(this).apply {
            setView(courseView)
            setPositiveButton(android.R.string.ok, null)
        }.show(SkinDialogHelper)
    }
}
