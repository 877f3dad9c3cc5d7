package com.pritelor.library.feature.discover.view.common

/** Card size of a discover section: large cards or compact ones. */
enum class LayoutType { LARGE, COMPACT }
