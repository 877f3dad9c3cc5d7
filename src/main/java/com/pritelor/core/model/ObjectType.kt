package com.pritelor.core.model

/**
 * The kind of an app object, e.g. a session or a gap.
 */
data class ObjectType(val name: String)
