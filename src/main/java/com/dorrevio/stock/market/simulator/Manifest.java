/*
 * Exposes one permission name as a static string constant.
 */
package com.dorrevio.stock.market.simulator;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.marketwolf.permission.C2D_MESSAGE";
    }
}
