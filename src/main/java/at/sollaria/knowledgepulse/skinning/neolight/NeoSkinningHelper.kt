/*
 * One shared helper for skinning. It loads skin images from the active server by the paths in
 * ImageKey, gives icon drawables from app resources, and colours alert dialog buttons. Each image
 * load looks up the SettingsManager through Koin at that moment.
 */
package at.sollaria.knowledgepulse.skinning.neolight

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.business.ServerDocuments
import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.skinning.neo_drawables.models.NeoIconColorType
import at.sollaria.knowledgepulse.skinning.neo_drawables.models.NeoIconKey

import org.koin.java.KoinJavaComponent

/**
 * The skin: its images come from the active server, its icons and colours from the app.
 */
class NeoSkinningHelper private constructor() {

    /**
     * Returns whatever loadBitmap gives for the banner's path, including null.
     */
    fun getCockpitBanner(context: Context): Bitmap? = getImageBitmap(ImageKey.IMG_COCKPIT_BANNER)

    fun getImageBitmap(key: ImageKey): Bitmap? =
        ServerDocuments.loadBitmap(KoinJavaComponent.get(SettingsManager::class.java), key.path)

    /**
     * ContextCompat resolves the drawable against the given context's theme.
     */
    fun getNeoIconDrawable(context: Context, key: NeoIconKey, colorType: NeoIconColorType): Drawable? =
        ContextCompat.getDrawable(context, key.drawableRes)

    /**
     * Gives the dialog's buttons the skin's colour, now or, before the dialog shows, when it shows.
     */
    fun applySkinToDialog(dialog: AlertDialog) {
        // The colour is resolved against the dialog's own context.
        val color = ContextCompat.getColor(dialog.context, R.color.skin_primary)
        val colorButtons = {
            for (button in listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL)) {
                // getButton gives null for a button the dialog does not have, so missing buttons
                // are skipped.
                dialog.getButton(button)?.setTextColor(color)
            }
        }
        // A dialog not yet shown gets a show listener instead. That listener takes the place of
        // any show listener set earlier on the dialog.
        if (dialog.isShowing) colorButtons() else dialog.setOnShowListener { colorButtons() }
    }

    companion object {
        /**
         * Built once, when the companion is first used; the private constructor means no other
         * instance can be made.
         */
        private val instance = NeoSkinningHelper()

        @JvmStatic
        fun getInstance(): NeoSkinningHelper = instance
    }
}
