package at.sollaria.knowledgepulse.business.exceptions

class UnexpectedAuthorizationFailedException(message: String) : Exception(message)
