package at.sollaria.parents

import androidx.fragment.app.Fragment

/**
 * Base of the app's fragments.
 */
open class BaseFoxFragment : Fragment()
