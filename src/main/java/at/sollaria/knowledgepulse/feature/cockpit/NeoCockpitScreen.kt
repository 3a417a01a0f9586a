package at.sollaria.knowledgepulse.feature.cockpit

import android.app.Dialog
import android.view.View

import androidx.core.content.pm.PackageInfoCompat

import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.business.ServerDocuments
import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.common.SkinDialogHelper
import at.sollaria.knowledgepulse.rsa_legacy.KPAlertDialog
import at.sollaria.parents.FoxToolbarActivity

import org.json.JSONObject

import org.koin.android.ext.android.inject

/**
 * The launcher: holds the CockpitFragment and the cockpit's state from the server's cockpit.json.
 */
class NeoCockpitScreen : FoxToolbarActivity() {

    var activeCourse: Course? = null
    var isKMatchPossible = false
    private var introCourse: Course? = null
    private var minVersionCode = 0L

    private var updateDialog: Dialog? = null
    private var analyticsDialog: Dialog? = null

    private val settingsManager: SettingsManager by inject()

    override fun createRootLayout() = R.layout.activity_neo_cockpit

    override fun onResume() {
        super.onResume()
        loadCockpit()
        cockpitFragment().refreshActiveCourse()
    }

    private fun cockpitFragment() = supportFragmentManager.findFragmentById(R.id.cockpitFragment) as CockpitFragment

    private fun loadCockpit() {
        val cockpit = JSONObject(ServerDocuments.loadText(settingsManager, "cockpit.json") ?: "{}")
        activeCourse = cockpit.optJSONObject("activeCourse")?.let { Course.fromJson(it) }
        introCourse = cockpit.optJSONObject("introCourse")?.let { Course.fromJson(it) }
        isKMatchPossible = cockpit.optBoolean("kmatchPossible")
        minVersionCode = cockpit.optLong("minVersionCode")
    }

    fun hideToolbar() {
        toolbar?.visibility = View.GONE
    }

    fun configureToolbar(showBack: Boolean, title: String) {
        supportActionBar?.setDisplayHomeAsUpEnabled(showBack)
        supportActionBar?.title = title
    }

    /**
     * Asks for an update when the server no longer supports this version.
     */
    fun checkClientSupport() {
        val versionCode = PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0))
        if (versionCode < minVersionCode && updateDialog?.isShowing != true) {
            updateDialog = KPAlertDialog.Builder(this).apply {
                setTitle(R.string.update_title)
                setMessage(R.string.update_message)
                setPositiveButton(android.R.string.ok, null)
            }.show(SkinDialogHelper)
        }
    }

    /**
     * Asks once whether usage analytics may be collected, and keeps the answer.
     */
    fun checkAnalyticsEnabled() {
        if (!settingsManager.isAnalyticsAnswered() && analyticsDialog?.isShowing != true) {
            analyticsDialog = KPAlertDialog.Builder(this).apply {
                setTitle(R.string.analytics_title)
                setMessage(R.string.analytics_message)
                setCancelable(false)
                setPositiveButton(android.R.string.yes) { _, _ -> settingsManager.setAnalyticsEnabled(true) }
                setNegativeButton(android.R.string.no) { _, _ -> settingsManager.setAnalyticsEnabled(false) }
            }.show(SkinDialogHelper)
        }
    }

    /**
     * Without an active course, the intro course becomes the active one.
     */
    fun checkIntroCourse() {
        if (activeCourse == null && introCourse != null) {
            activeCourse = introCourse
            cockpitFragment().refreshActiveCourse()
        }
    }

    fun showAboutFragment() {
        AboutFragment().show(supportFragmentManager, AboutFragment.TAG)
    }
}
