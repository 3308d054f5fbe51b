package jp.co.fenrovex.bsd.android.aepp.network.scan;

/**
 * Five resolution constants, declared in an order that is not sorted by the number in each name.
 */
enum Resolution {
    DPI150,
    DPI300,
    DPI75,
    DPI600,
    DPI9600
}
