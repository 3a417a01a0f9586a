package at.sollaria.knowledgepulse.business.repository

import at.sollaria.knowledgepulse.business.ServerDocuments
import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.business.model.domain.LearningPlatform
import at.sollaria.knowledgepulse.business.objects
import at.sollaria.knowledgepulse.business.optNullableString

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import org.json.JSONArray

class LearningPlatformRepository(private val settingsManager: SettingsManager) {

    /**
     * The platforms of the server's learningplatforms.json; none when it can't be had.
     */
    fun getAvailableLearningPlatforms(): Single<List<LearningPlatform>> =
        Single.fromCallable {
            val document = ServerDocuments.loadText(settingsManager, "learningplatforms.json")
            JSONArray(document ?: "[]").objects().map {
                LearningPlatform(
                    it.getString("host"),
                    it.optNullableString("overrideCockpitTitle")
                )
            }
        }.subscribeOn(Schedulers.io())
}
