package com.pritelor.core.model

/** The kind of an app object (e.g. a session, a speaker), by name. */
data class ObjectType(val name: String)
