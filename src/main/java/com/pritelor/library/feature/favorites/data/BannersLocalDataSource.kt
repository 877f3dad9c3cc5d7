package com.pritelor.library.feature.favorites.data

import com.pritelor.library.feature.favorites.data.model.Banner
import kotlinx.coroutines.flow.Flow

/**
 * The ad banners of the app's pages, from the local database.
 */
interface BannersLocalDataSource {
    /**
     * Returns a Flow, so callers collect it from a coroutine.
     */
    fun getAdBanners(page: String): Flow<List<Banner>>
}
