package com.pritelor.library.feature.discover.analytics

import com.pritelor.core.model.ObjectIdentifier

/** An analytics event of an entities section: the entity with this id was tapped. */
data class EntityTrack(val id: ObjectIdentifier)
