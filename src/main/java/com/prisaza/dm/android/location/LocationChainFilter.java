/*
 * A single yes/no check that is handed to a provider through setChainFilter.
 */
package com.prisaza.dm.android.location;

public interface LocationChainFilter {
    boolean checkFilter();
}
