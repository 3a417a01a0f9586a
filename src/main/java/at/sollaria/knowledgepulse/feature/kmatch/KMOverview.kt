package at.sollaria.knowledgepulse.feature.kmatch

import at.sollaria.knowledgepulse.R
import at.sollaria.parents.FoxToolbarActivity

/**
 * Its content is not part of this code: the screen shows its toolbar, titled by its manifest label.
 */
class KMOverview : FoxToolbarActivity() {
    override fun createRootLayout() = R.layout.activity_toolbar
}
