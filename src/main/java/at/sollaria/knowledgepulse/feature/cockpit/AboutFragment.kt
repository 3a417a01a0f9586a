package at.sollaria.knowledgepulse.feature.cockpit

import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.rsa_legacy.KPAlertDialog
import at.sollaria.knowledgepulse.skinning.neolight.NeoSkinningHelper

/**
 * The app's name and version.
 */
class AboutFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        val dialog = KPAlertDialog.Builder(context)
            .setTitle(R.string.app_name)
            .setMessage(getString(R.string.about_version, versionName))
            .setPositiveButton(android.R.string.ok, null)
            .create()
        NeoSkinningHelper.getInstance().applySkinToDialog(dialog)
        return dialog
    }

    companion object {
        const val TAG = "about"
    }
}
