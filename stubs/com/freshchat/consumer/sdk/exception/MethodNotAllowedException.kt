// Stand-in for the Freshchat chat SDK (not served here): the exception for a call the SDK refuses (see Freshchat).
package com.freshchat.consumer.sdk.exception

class MethodNotAllowedException(message: String) : Exception(message)
