package com.pritelor.library.feature.discover.view.model.container

/** What a discover container shows: its loading indicator, its data, or nothing when empty. */
enum class ContainerViewState { Loading, Data, Empty }
