package at.sollaria.knowledgepulse.skinning.neolight

/**
 * The skin's images, by their path on the server.
 */
enum class ImageKey(val path: String) {
    IMG_COCKPIT_BANNER("skin/cockpit_banner.png"),
    IMG_APP_ICON("skin/app_icon.png")
}
