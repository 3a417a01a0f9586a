package at.sollaria.knowledgepulse.gui.helpers

import android.content.Context

import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.common.SkinDialogHelper
import at.sollaria.knowledgepulse.rsa_legacy.KPAlertDialog

object DialogHelper {

    /**
     * Runs func when online; else tells the user that this needs a connection.
     */
    fun guardOnlineWithRestrictedDialog(context: Context, checkOnline: () -> Boolean, func: () -> Unit) {
        if (checkOnline()) {
            func()
        } else {
            KPAlertDialog.Builder(context).apply {
                setTitle(R.string.restricted_title)
                setMessage(R.string.restricted_message)
                setPositiveButton(android.R.string.ok, null)
            }.show(SkinDialogHelper)
        }
    }
}
