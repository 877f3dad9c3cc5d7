/*
 * Gives a deep map creator access to its screen component.
 */
package com.pritelor.deepmaps

import com.pritelor.screen.map.DeepMapCreator

interface DeepMapMapCreator : DeepMapCreator {

    val component: DeepMapScreenComponent
}
