/*
 * Holds four public constant int arrays of resource-style identifiers with eleven, eight, seven
 * and one entries, and no logic that reads them.
 */
package com.elbeto.client;

public final class ResourceIds {
    /**
     * Taken together, the four arrays hold one consecutive run of values with no repeats, split
     * into groups; each group lists its values in ascending order.
     */
    public static final int[] primaryIds = {
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
            0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
            0x7f010012
    };

    public static final int[] secondaryIds = {
            0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
            0x7f010018, 0x7f010019, 0x7f01001a
    };

    public static final int[] tertiaryIds = {
            0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
    };

    public static final int[] singleId = {
            0x7f010000
    };
}
