/*
 * Loads a deep map for a region id by fetching the region, turning its tiles URL into a MapProject
 * and asking the repository for that project. The repository result is then converted to a
 * DeepMapResultDTO.
 */
package com.pritelor.deepmaps.domain

import com.pritelor.deepmaps.data.DeepMapRepository
import com.pritelor.deepmaps.data.DeepMapResult
import com.pritelor.deepmaps.data.MapRegionDataSource
import io.reactivex.Single

class DefaultLoadMapUseCase(
    private val mapRegionDataSource: MapRegionDataSource,
    private val deepMapRepository: DeepMapRepository,
    private val transformer: MapProjectTransformer,

    ) : LoadMapUseCase {

    override fun loadMap(mapRegionDTO: MapRegionDTO): Single<DeepMapResultDTO> {
        // The fetched MapRegion stays in scope so a success can carry it along with the map. If
        // transform throws, the returned Single fails.
        return mapRegionDataSource.getMapRegion(mapRegionDTO)
            .flatMap { mapRegion ->
                deepMapRepository.getDeepMap(transformer.transform(mapRegion))
                    .map {
                        when (it) {
                            is DeepMapResult.Success -> DeepMapResultDTO.Success(it.map, mapRegion)
                            is DeepMapResult.Error -> DeepMapResultDTO.Error(it.reason)
                        }
                    }
            }
    }

}
