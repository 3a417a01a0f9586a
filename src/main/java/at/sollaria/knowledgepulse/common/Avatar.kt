package at.sollaria.knowledgepulse.common

/**
 * A profile picture to choose from; data holds the encoded image.
 */
class Avatar(val data: ByteArray?)
