/*
 * Lists the phases a navigation flow can be in; NavigationViewModel parcels the phase by its name.
 */
package com.pritelor.deepmaps.view.model

enum class NavigationState {
    PLANNING, NAVIGATE, CANCEL
}
