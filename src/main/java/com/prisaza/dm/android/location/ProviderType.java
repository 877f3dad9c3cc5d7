/*
 * Gives each type a distinct power-of-two bit flag, with NONE as zero, so types combine into int
 * masks.
 */
package com.prisaza.dm.android.location;

public enum ProviderType {
    GPS(1), MIST(2), COMTECH(4), CISCO(8), HDM_MQTT(16), OTHER(1 << 16), NONE(0);
    private int flag;

    ProviderType(int flag) {
        this.flag = flag;
    }

    public int and(ProviderType t) {
        return this.flag & t.toInt();
    }

    /**
     * For example, GPS.or(MIST) gives 1 | 2 = 3.
     */
    public int or(ProviderType t) {
        return this.flag | t.toInt();
    }

    public int toInt() {
        return this.flag;
    }
}
