package com.selbero.azimov.model;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.pritelor.library.feature.favorites.data.DefaultBannerLocalDataSource;
import com.pritelor.library.feature.favorites.data.mapper.BannerMapperFromCursor;
import com.pritelor.library.feature.favorites.data.model.Banner;
import com.selbero.azimov.pojo.Nav;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.rx2.RxConvertKt;

/**
 * An ad banner: a row of the content table {@code advertising_banners}.
 */
public class AdOld extends DataObject implements IBanner {

    public AdOld(long serial) {
        // Type "ad"; the row is read from advertising_banners by serial.
        super("advertising_banners", "ad", serial);
    }

    /**
     * The banners of the fragment's page (the path of the Nav in its arguments; none without one),
     * as {@link DefaultBannerLocalDataSource} reads them from the content database.
     */
    public static ArrayList<IBanner> getBannersForPage(Context context, Fragment fragment) {
        ArrayList<IBanner> banners = new ArrayList<>();
        // No arguments or no Nav: an empty list.
        Nav nav = fragment.getArguments() == null ? null : (Nav) fragment.getArguments().getSerializable(Nav.NAVIGATION);
        if (nav == null) {
            return banners;
        }
        DefaultBannerLocalDataSource source = new DefaultBannerLocalDataSource(
                Observable.just(Database.getDB().getdb()), new BannerMapperFromCursor(), new PrefsCache(context));
        // blockingFirst waits on the calling thread until the first list of banners arrives.
        List<Banner> page = RxConvertKt.asObservable(source.getAdBanners(nav.getPath()), EmptyCoroutineContext.INSTANCE).blockingFirst();
        for (Banner banner : page) {
            // Only the serial is kept; name and picture are read from the table on first use.
            banners.add(new AdOld(banner.getSerial()));
        }
        return banners;
    }
}
