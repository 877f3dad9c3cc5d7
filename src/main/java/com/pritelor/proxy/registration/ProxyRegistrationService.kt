package com.pritelor.proxy.registration

import com.pritelor.registration.RegistrationService

/** The registration service on the customer backend. */
class ProxyRegistrationService : RegistrationService
