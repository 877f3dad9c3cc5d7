package com.pritelor.core.model

/** One app object: its type and its id (the serial as text for the base app's objects). */
data class ObjectIdentifier(val type: ObjectType, val id: String)
