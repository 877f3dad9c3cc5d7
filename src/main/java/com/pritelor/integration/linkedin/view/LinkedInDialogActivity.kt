/*
 * Runs the LinkedIn sign-in as a screen of its own: it takes the LinkedIn component from the
 * product, authenticates with this activity, records whether login succeeded and closes.
 */
package com.pritelor.integration.linkedin.view

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.integration.linkedin.LinkedInComponent
import com.pritelor.integration.linkedin.auth.LinkedInAuthenticationRequest
import com.pritelor.integration.linkedin.auth.LoginResult

class LinkedInDialogActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val linkedInComponent = Product.getInstance().get<LinkedInComponent>()
    val loginRequest = LinkedInAuthenticationRequest(linkedInComponent)

    loginRequest.authenticate(this) { result ->
      linkedInComponent.loginManager.updateLoginStatus(result is LoginResult.Success)
      finish()
    }
  }
}
