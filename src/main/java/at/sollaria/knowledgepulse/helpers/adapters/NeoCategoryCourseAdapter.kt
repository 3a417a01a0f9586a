/*
 * Shows one RecyclerView row per category, each listing that category's courses in a
 * NeoTitleCourseListView. refresh stores the category list and the id-to-courses map, and it
 * resets the visible map to the full map. The filter flattens all courses, keeps those whose title
 * contains the query, regroups them by category id and swaps in that visible map. Both paths end
 * in notifyDataSetChanged. Row count and binding read only filteredCategoryCoursesListMap, while
 * fullCategoriesList is used only to find each row's title by matching ids.
 */
package at.sollaria.knowledgepulse.helpers.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.common.Category
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.gui.widgets.NeoTitleCourseListView
import at.sollaria.knowledgepulse.gui.widgets.OnCategoryViewClickHandler
import at.sollaria.knowledgepulse.gui.widgets.OnCourseListViewClickHandler

import java.util.Locale

class NeoCategoryCourseAdapter(
    private val context: Context,
    private val courseListViewClickHandler: OnCourseListViewClickHandler,
    private val onCategoryViewClickHandler: OnCategoryViewClickHandler
) :
    RecyclerView.Adapter<NeoCategoryCourseAdapter.ViewHolder>(),
    Filterable {
    // view holder for every category
    class ViewHolder(var view: View) : RecyclerView.ViewHolder(view)

    // full list of available categories
    private var fullCategoriesList: List<Category> = emptyList()

    // <categoryId, list of courses of this category>
    private var categoryCoursesListMap: Map<Long, List<Course>> = mutableMapOf()

    // filtered list
    private var filter: Filter? = null
    /**
     * Its keys, in iteration order, are the rows: position n binds the n-th key.
     */
    private var filteredCategoryCoursesListMap: Map<Long, List<Course>> = mutableMapOf()

    // translated text for "uncategorized"
    private val constantOtherCategoryTitle: String =
        context.getString(R.string.categories_uncategorized)

    fun refresh(
        categoriesList: List<Category>,
        categoryCourses: Map<Long, List<Course>>
    ) {
        // Replaces all data and drops any active filter result, so a query typed before this call
        // is not applied to the new data until the filter runs again.
        this.fullCategoriesList = categoriesList
        this.categoryCoursesListMap = categoryCourses
        this.filteredCategoryCoursesListMap = categoryCourses
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        // Created lazily once and reused, so later filter runs read whatever maps the adapter
        // holds at that time.
        if (null == this.filter) {
            this.filter = createFilter()
        }
        return filter as Filter
    }

    private fun createFilter(): Filter {
        return object : Filter() {
            /**
             * Android runs this on a Filter worker thread. Queries shorter than three characters
             * return null, which publishResults treats as "show everything". Longer ones match the
             * title as a case-insensitive substring with Locale.ROOT, so "bio" keeps a course
             * titled "Intro to Biology".
             */
            override fun performFiltering(constraint: CharSequence): FilterResults? {
                val filteredCourses = ArrayList<Course>()
                val s = constraint.toString()
                if (s.length < 3) return null
                // Flattening concatenates every category's list, so a course stored under two keys
                // is matched and listed twice.
                val fullList: List<Course> = categoryCoursesListMap.values.flatten()
                if (s.isEmpty()) {
                    filteredCourses.addAll(fullList)
                } else {
                    for (course in fullList) {
                        if (course.title.lowercase(Locale.ROOT)
                                .contains(s.lowercase(Locale.ROOT))
                        ) {
                            filteredCourses.add(course)
                        }
                    }
                }
                val filterResults = FilterResults()
                filterResults.count = filteredCourses.size
                filterResults.values = filteredCourses
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Runs on the UI thread. It uses the same three-character threshold, so null,
                // short or empty-result queries restore the unfiltered map.
                if (constraint != null && constraint.length >= 3 && results != null && results.values != null) {
                    val tempMap = HashMap<Long, MutableList<Course>>()
                    // group the matching courses by category, uncategorized ones under 0
                    (results.values as ArrayList<Course>).forEach {
                        // Courses with a null categoryId are grouped under key 0, which binds as
                        // the uncategorized row.
                        val categoryId = it.categoryId ?: 0L
                        if (tempMap[categoryId] == null) {
                            tempMap[categoryId] = mutableListOf()
                        }
                        tempMap[categoryId]?.add(it)
                    }
                    // Row order now follows the HashMap's key iteration order, not the order of
                    // fullCategoriesList.
                    filteredCategoryCoursesListMap = tempMap
                } else {
                    filteredCategoryCoursesListMap = categoryCoursesListMap
                }
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.item_view_list_courses,
            parent,
            false
        )
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category: Category?
        val categoryId: Long
        val categoryTitle: String

        // Example: with filtered keys {5, 0}, position 0 looks up category 5 by id and position 1
        // finds no category for id 0.
        if (position < filteredCategoryCoursesListMap.keys.size) {
            category =
                fullCategoriesList.firstOrNull { it.categoryId == filteredCategoryCoursesListMap.keys.elementAt(position) }
        } else {
            category = null
        }
        // check if real category or "other" category
        if (category == null || category.categoryId == 0L) {
            categoryId = 0L
            categoryTitle = constantOtherCategoryTitle
        } else {
            categoryId = category.categoryId
            categoryTitle = category.name
        }
        val courseList = filteredCategoryCoursesListMap[categoryId]

        // Rows with a missing or empty list are hidden with GONE rather than removed, so they
        // still count in getItemCount.
        if (courseList != null && courseList.isNotEmpty()) {
            holder.itemView.visibility = View.VISIBLE
            val courseListSize = courseList.size
            val titleCourseListView =
                holder.view.findViewById<NeoTitleCourseListView>(R.id.recyclerItemCategoryView)
            titleCourseListView.initWithCourses(courseListViewClickHandler, courseList)

            // configure title etc.
            if (courseListSize > 2) { // only provide a subtext link, if there are hidden elements
                // With five courses, the count string is formatted with 5 and passed along with
                // true, where the else branch passes false to hide the group chevron.
                val categoryItemCountTitle = context.getString(
                    R.string.neo_further_courses_category_show_items,
                    courseListSize
                )
                titleCourseListView.configureTitle(
                    categoryTitle,
                    categoryItemCountTitle,
                    true
                )
                titleCourseListView.setOnGroupClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Passes the category found for this row, which is null when no category
                        // in fullCategoriesList matched the key.
                        onCategoryViewClickHandler.handleViewCourseClick(v, category)
                    }
                })
            } else {
                titleCourseListView.configureTitle(
                    categoryTitle,
                    "",
                    false // group chevron not visible
                )
            }


        } else {
            holder.itemView.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        // Counts every key, including keys whose rows bind as hidden.
        return filteredCategoryCoursesListMap.keys.size
    }

}
