/*
 * Fills in the user's own position in a navigation model while a route is being planned.
 * processNavigationViewModel checks whether either endpoint is flagged isUserLoc. If so, it
 * requests one reading from FindMeUseCase, converts it with parseNavigationLocationViewModel,
 * derives an error with parseError, and rebuilds the model with that endpoint replaced. Both
 * helpers read DeepMapConfig to learn whether GPS may be used and which level to use by default.
 * Models in any other state, or with no user endpoint, pass through unchanged.
 */
package com.pritelor.deepmaps.domain.navigation

import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.data.location.LocationDataSourceType
import com.pritelor.deepmaps.domain.location.FindMeUseCase
import com.pritelor.deepmaps.domain.location.LocationResultDTO
import com.pritelor.deepmaps.domain.location.error.LocationError
import com.pritelor.deepmaps.domain.location.error.LocationErrorType
import com.pritelor.deepmaps.view.model.NavigationLocationViewModel
import com.pritelor.deepmaps.view.model.NavigationState
import com.pritelor.deepmaps.view.model.NavigationViewModel

import io.reactivex.Single

class DefaultNavigationUseCase(
        private val config: DeepMapConfig,
        private val findMeUseCase: FindMeUseCase) : NavigationUseCase {

    /**
     * Emits the input object itself when no lookup is needed. Otherwise it emits a new model, and
     * an error signalled by getSingleLocation reaches the returned Single through flatMap.
     */
    override fun processNavigationViewModel(navigationViewModel: NavigationViewModel): Single<NavigationViewModel> {
        return Single.just(navigationViewModel)
                .flatMap { nvm ->
                    if (nvm.state == NavigationState.PLANNING
                            && ((nvm.from?.isUserLoc == true) || (nvm.to?.isUserLoc == true))) {

                        // A single reading serves both endpoints, so if from and to are both user
                        // locations they receive the same view model.
                        findMeUseCase.getSingleLocation().map {
                            val navLocVm = parseNavigationLocationViewModel(it)
                            // All other fields are copied unchanged; error is set even
                            // when a location resolved, for example when its level is null.
                            NavigationViewModel(
                                    from = if(nvm.from?.isUserLoc == true)
                                        navLocVm
                                    else nvm.from,
                                    to = if(nvm.to?.isUserLoc == true)
                                        navLocVm
                                    else nvm.to,
                                    state = nvm.state,
                                    selectedStep = nvm.selectedStep,
                                    pan = nvm.pan,
                                    error = parseError(it),
                                    userInitiated = nvm.userInitiated)
                        }

                    }
                    else Single.just(nvm)
                }
    }

    /**
     * Always returns isUserLoc = true. A successful reading with a null level takes
     * config.defaultLevelForNavigation(). An Error result, or a GPS reading when GPS is not
     * allowed, yields an entry built from isUserLoc alone.
     */
    internal fun parseNavigationLocationViewModel(locationResultDTO: LocationResultDTO): NavigationLocationViewModel {
        // A GPS fix is only used as the user's position when navigation allows GPS
        return if (locationResultDTO is LocationResultDTO.Success && !config.useGPSForNavigation()
                && locationResultDTO.location.source == LocationDataSourceType.GPS) {
            NavigationLocationViewModel(isUserLoc = true)
        } else {
            if (locationResultDTO is LocationResultDTO.Success)
                NavigationLocationViewModel(
                        location = locationResultDTO.location.location,
                        level = locationResultDTO.location.level
                                ?: config.defaultLevelForNavigation(),
                        isUserLoc = true
                )
            else NavigationLocationViewModel(isUserLoc = true)
        }
    }

    /**
     * Returns the error to show with the resolved position, or null when there is none. For
     * example, an Error with GPS_LOCATION_NOT_FOUND becomes NAVIGATION_NO_BEACON, while an Error
     * with BLUETOOTH_DISABLED returns the same reason object.
     */
    internal fun parseError(locationResultDTO: LocationResultDTO): LocationError? {
        return when (locationResultDTO) {
            is LocationResultDTO.Error ->
                    if (locationResultDTO.reason.type == LocationErrorType.BEACON_LOCATION_NOT_FOUND
                            || locationResultDTO.reason.type == LocationErrorType.GPS_LOCATION_NOT_FOUND)
                        LocationError(LocationErrorType.NAVIGATION_NO_BEACON)
                    else locationResultDTO.reason
            is LocationResultDTO.Success -> {
                // A success without a level is still reported as an error for navigation; which
                // type it gets depends on whether GPS is allowed.
                if (locationResultDTO.location.level == null) {
                    if (config.useGPSForNavigation()) LocationError(LocationErrorType.NAVIGATION_NO_BEACON_WITH_GPS)
                    else LocationError(LocationErrorType.NAVIGATION_NO_BEACON)
                } else null
            }
            else -> null
        }
    }
}
