/*
 * Supplies deep maps as RxJava Singles, either an exact version of a MapProject or the newest one,
 * and installs it on the device before emitting it. Each public method runs its lookup inside
 * Single.create, so the work happens when a subscriber subscribes. Both methods hand the chosen
 * DeepMap to downloadAndInstallDeepMap, which emits success with that map or fails with
 * NetworkErrorException. Errors go through onErrorIfNotDisposed rather than onError.
 */
package com.pritelor.deepmaps.data.remote

import android.accounts.NetworkErrorException
import com.pritelor.deepmaps.onErrorIfNotDisposed
import com.pritelor.deepmaps.data.DeepMapResult
import com.pritelor.deepmaps.data.MapTimeParser
import com.pritelor.deepmaps.domain.MapProject
import com.prisaza.dm.android.deepmap.DeepMap
import com.prisaza.dm.android.utils.MapDownloader
import com.prisaza.dm.android.utils.MapSDKUtil
import com.selbero.azimov.Controller
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.NetworkUtil
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.io.IOException
import java.io.InterruptedIOException

/**
 * The default [RemoteDeepMapDataSource] implementation
 *
 * @constructor
 *
 * @param timeParser the [MapTimeParser] provide an implementation used to transform deep map times
 * into [Date]s
 */
class DefaultRemoteDeepMapDataSource(
    private val timeParser: MapTimeParser = MapTimeParser()
) : RemoteDeepMapDataSource {

    companion object {

        /**
         * The tag used for logging
         */
        private const val TAG = "DefaultRemoteDeepMapDataSource"
    }

    /** @inheritdoc */
    override fun getDeepMap(mapProject: MapProject) = Single.create<DeepMapResult> { source ->
        if (!NetworkUtil.isInternetConnected()) {
            source.onErrorIfNotDisposed(NetworkErrorException("No internet"))
            return@create
        }

        try {
            val map = MapDownloader(
                mapProject.baseUrl,
                mapProject.customer,
                mapProject.isLive
            )
                .fetchAvailableMaps()
                ?.firstOrNull {
                    // A map counts only if its project name and its parsed update time both equal
                    // the project's values; customer and live flag are already applied through the
                    // downloader. If several match, the first one listed wins.
                    it.projectName == mapProject.project &&
                            timeParser.parse(it.updated) == mapProject.creationDate
                }

            // Null covers both a null map list from fetchAvailableMaps, through the safe call, and
            // a list with no matching entry.
            if (map != null) {
                downloadAndInstallDeepMap(source, map, mapProject.baseUrl)
            } else {
                source.onErrorIfNotDisposed(IllegalArgumentException("No map exists with given values"))
            }
        } catch (exception: IOException) {
            // Only IOException and IllegalArgumentException are caught here. Either one ends the
            // Single with that same exception.
            source.onErrorIfNotDisposed(exception)
        } catch (exception: IllegalArgumentException) {
            source.onErrorIfNotDisposed(exception)
        }
    }

    /** @inheritdoc */
    override fun getLatestDeepMap(mapProject: MapProject) = Single.create<DeepMapResult> { source ->
        val mapDownloader = MapDownloader(
            mapProject.baseUrl, mapProject.customer, mapProject.isLive)

        // Check if an installed maps exists
        val installedMap = MapSDKUtil.getInstalledMaps(Controller.getContext())
            .filter {
                // Installed maps must match customer, project and live flag. Of these, the one
                // with the greatest creationDate is kept.
                it.customerName == mapProject.customer &&
                        it.projectName == mapProject.project &&
                        it.isLive == mapProject.isLive
            }
            .maxByOrNull { it.creationDate }

        // Use installed maps if exists, otherwise try to download it first
        if (installedMap != null) {
            // Check if an update exists for the installed map
            val deepMap = mapDownloader.checkForUpdate(installedMap)

            // If checkForUpdate returns a map equal to the installed one, that map is emitted
            // without downloading. Any other result is downloaded and installed.
            if (installedMap == deepMap) {
                source.onSuccess(DeepMapResult.Success(installedMap))
            } else {
                downloadAndInstallDeepMap(source, deepMap, mapProject.baseUrl)
            }
        } else {
            // The connectivity check happens only on this path, when nothing matching is
            // installed.
            if (!NetworkUtil.isInternetConnected()) {
                source.onErrorIfNotDisposed(NetworkErrorException("No internet"))
                return@create
            }

            // Unlike getDeepMap, the creation date is not matched here. The newest listed map of
            // the project is chosen instead.
            val map = mapDownloader
                .fetchAvailableMaps()
                ?.filter { it.projectName == mapProject.project }
                ?.maxByOrNull { it.creationDate }

            if (map != null) {
                downloadAndInstallDeepMap(source, map, mapProject.baseUrl)
            } else {
                source.onErrorIfNotDisposed(IllegalArgumentException("No map exists with given values"))
            }
        }
    }

    /**
     * Downloads deep map files from the region's map server
     *
     * @param source the [SingleEmitter] used to update
     * @param deepMap the [DeepMap] that is being downloaded
     * @param baseUrl the map server the map list came from
     */
    private fun downloadAndInstallDeepMap(
        source: SingleEmitter<DeepMapResult>,
        deepMap: DeepMap,
        baseUrl: String
    ) {
        var result: Boolean

        try {
            // An InterruptedIOException is logged and treated like a false return. Both cases end
            // in the same "Failed to download" error.
            result = MapDownloader.downloadAndInstallMap(Controller.getContext(), baseUrl, deepMap)
        } catch (exception: InterruptedIOException) {
            Log.d(TAG, "Downloading interrupted.")
            result = false
        }

        if (result) {
            source.onSuccess(DeepMapResult.Success(deepMap))
        } else {
            source.onErrorIfNotDisposed(NetworkErrorException("Failed to download"))
        }
    }
}
