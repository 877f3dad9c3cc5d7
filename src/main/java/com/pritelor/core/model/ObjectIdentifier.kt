package com.pritelor.core.model

/**
 * Names one app object: its [type] and its [id] within that type.
 */
data class ObjectIdentifier(val type: ObjectType, val id: String)
