package com.pritelor.library.feature.discover.view.sections.entity

/** How an entity card's picture is cut: square, or round (a circle inset in the square). */
enum class ImageLayout { SQUARE, ROUND }
