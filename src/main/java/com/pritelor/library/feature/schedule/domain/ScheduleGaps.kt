package com.pritelor.library.feature.schedule.domain

import com.pritelor.core.model.ObjectType

/**
 * The object type of the agenda's gap items.
 */
val GAP_OBJECT_TYPE = ObjectType("gap")
