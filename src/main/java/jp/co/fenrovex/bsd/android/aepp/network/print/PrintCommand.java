/*
 * Selects which control message PrintService.sendCommand builds and which reply ends its wait.
 */
package jp.co.fenrovex.bsd.android.aepp.network.print;

enum PrintCommand {
	MODESHIFT, ENDJOB, SETTIME, SETCONFIG
}
