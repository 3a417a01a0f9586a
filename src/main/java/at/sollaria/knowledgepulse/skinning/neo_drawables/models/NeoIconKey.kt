/*
 * Each cockpit icon, with the drawable resource that NeoSkinningHelper.getNeoIconDrawable loads
 * for it; that resource is all a key carries.
 */
package at.sollaria.knowledgepulse.skinning.neo_drawables.models

import androidx.annotation.DrawableRes

import at.sollaria.knowledgepulse.R

enum class NeoIconKey(@DrawableRes val drawableRes: Int) {
    COCKPIT_PROFILE_MYKFOX(R.drawable.ic_cockpit_mykfox),
    COCKPIT_MY_COURSES(R.drawable.ic_cockpit_my_courses),
    COCKPIT_FURTHER_COURSES(R.drawable.ic_cockpit_further_courses),
    COCKPIT_ACTIVITY(R.drawable.ic_cockpit_activity),
    COCKPIT_KMATCH(R.drawable.ic_cockpit_kmatch)
}
