package at.sollaria.knowledgepulse.feature.courses_further

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import at.sollaria.knowledgepulse.business.ServerDocuments
import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.business.objects
import at.sollaria.knowledgepulse.common.Category
import at.sollaria.knowledgepulse.common.Course

import java.util.Locale

import org.json.JSONArray

/**
 * The further courses: the server's categories, and its courses of the device's language by
 * categoryId (0 for courses without a category), with what the user selected and searched.
 */
class AvailableCoursesModel(settingsManager: SettingsManager) : ViewModel() {

    val categories = MutableLiveData<List<Category>>()
    val currentLangCategoryCoursesMap = MutableLiveData<Map<Long, List<Course>>>()
    val selectedCategory = MutableLiveData<Category>()
    val selectedCourse = MutableLiveData<Course>()
    val lastCourseFilter = MutableLiveData<String>()

    init {
        categories.value = JSONArray(ServerDocuments.loadText(settingsManager, "categories.json") ?: "[]")
            .objects().map { Category(it.getLong("categoryId"), it.getString("name")) }
        val language = Locale.getDefault().language
        currentLangCategoryCoursesMap.value = JSONArray(ServerDocuments.loadText(settingsManager, "courses.json") ?: "[]")
            .objects().map { Course.fromJson(it) }
            .filter { it.language == language }
            .groupBy { it.categoryId ?: 0L }
    }
}
