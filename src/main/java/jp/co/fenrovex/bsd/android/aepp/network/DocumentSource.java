package jp.co.fenrovex.bsd.android.aepp.network;

/**
 * Where a scan reads the paper from: the platen (BOOK), the one-sided feeder (ADF) or the duplex
 * feeder (BOTH_ADF).
 */
public enum DocumentSource {
    BOOK, ADF, BOTH_ADF
}
