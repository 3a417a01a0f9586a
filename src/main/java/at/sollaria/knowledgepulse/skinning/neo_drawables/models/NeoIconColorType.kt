/*
 * Colour kinds an icon can be asked for; only the cockpit kind exists.
 */
package at.sollaria.knowledgepulse.skinning.neo_drawables.models

enum class NeoIconColorType {
    COCKPIT
}
