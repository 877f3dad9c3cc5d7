package com.pritelor.auth

import com.pritelor.core.AppComponent

/** The app component of the product's sign-in. */
interface AuthAppComponent : AppComponent
