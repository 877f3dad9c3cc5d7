/*
 * Describes a shared link: author, commentary, media title, description and URL, and a public or
 * connections-only audience.
 */
package com.pritelor.integration.linkedin.data.entities

data class ShareUrl(
        val author: String,
        val shareCommentary: String,
        val mediaTitle: String,
        val mediaDescription: String,
        val mediaUrl: String,
        val visibility: ShareUrl.Visibility) {

  enum class Visibility {
    PUBLIC,
    CONNECTIONS
  }
}
