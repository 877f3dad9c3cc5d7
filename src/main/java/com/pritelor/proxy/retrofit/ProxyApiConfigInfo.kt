package com.pritelor.proxy.retrofit

/** What every call to the customer backend sends: the API version, the event and the attendee's single sign-on id and token. */
data class ProxyApiConfigInfo(val version: String, val eventCode: String, val ssoId: String, val ssoToken: String)

/** The customer backend cannot be asked: a setting it needs is missing. */
class ProxyConfigurationException(message: String) : Exception(message)
