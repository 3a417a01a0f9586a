package at.sollaria.knowledgepulse.common

import androidx.appcompat.app.AlertDialog

import at.sollaria.knowledgepulse.rsa_legacy.KPAlertDialog
import at.sollaria.knowledgepulse.skinning.neolight.NeoSkinningHelper

object SkinDialogHelper : KPAlertDialog.SkinningHook {

    @JvmStatic
    fun getInstance(): SkinDialogHelper = this

    override fun applySkin(dialog: AlertDialog) {
        NeoSkinningHelper.getInstance().applySkinToDialog(dialog)
    }
}
