package com.pritelor.library.feature.schedule.view.model.position

/**
 * Where a schedule list scrolls to once its new items are shown.
 */
interface PositionDataViewModel
