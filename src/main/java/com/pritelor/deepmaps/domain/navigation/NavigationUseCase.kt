/*
 * Contract for completing a navigation model asynchronously, emitting the updated model.
 */
package com.pritelor.deepmaps.domain.navigation

import com.pritelor.deepmaps.view.model.NavigationViewModel

import io.reactivex.Single

interface NavigationUseCase {
    fun processNavigationViewModel(navigationViewModel: NavigationViewModel): Single<NavigationViewModel>
}
