/*
 * Bound Android service that runs one print job at a time over a PrinterConnection. startJob
 * stores the printer address, file URIs and options, and sets a static flag that refuses further
 * jobs until reset. PrintThread then connects, calls openSession, calls sendFile once per file,
 * and finally calls reset. Each exchange sends a built command in chunks, sleeps, reads a status
 * buffer and parses it with ResponseParser; handleResponse turns those results into the shared
 * status code. The volatile cancelled flag, set by cancelJob, onDestroy or any failure, is polled
 * inside the loops and stops the job.
 */
package jp.co.fenrovex.bsd.android.aepp.network.print;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.co.fenrovex.bsd.android.aepp.common.ByteUtils;
import jp.co.fenrovex.bsd.android.aepp.common.IntervalTimer;
import jp.co.fenrovex.bsd.android.aepp.common.JobTracker;
import jp.co.fenrovex.bsd.android.aepp.network.CommandBuilder;
import jp.co.fenrovex.bsd.android.aepp.network.PrinterConnection;
import jp.co.fenrovex.bsd.android.aepp.network.ResponseParser;

public class PrintService extends Service {
	/**
	 * Static, so it blocks a second job across all instances; startJob sets it and reset clears
	 * it.
	 */
	private static boolean sessionActive = false;

	private final PrintServiceStub binder;

	/**
	 * Written from binder calls and onDestroy and read by the print thread, which is why it is
	 * volatile.
	 */
	volatile boolean cancelled;
	/**
	 * First slot of getStatus. Values are set as follows: 1 by startJob, 2 by PrintThread before
	 * the printer lookup, 3 once the session opens, 4 or 12 by reset, 11 on communication
	 * failures, and other values by handleResponse or connection retries.
	 */
	int status;
	int currentIndex;
	int totalFiles;
	/**
	 * Percent of the current file sent, from 0 to 100; reset sets it and the two counters above to
	 * -1.
	 */
	int progress;

	PrinterConnection connection;
	JobTracker jobTracker;

	private CommandBuilder commandBuilder;
    private ResponseParser responseParser;
    
	List files;
	private List options;
	byte[] printerMac;

	public PrintService() {
		cancelled = false;
		status = 1;
		currentIndex = 0;
		totalFiles = 0;
		progress = 0;

		connection = new PrinterConnection();
		commandBuilder = new CommandBuilder();
		responseParser = new ResponseParser();

		files = null;
		options = null;
		printerMac = null;

		jobTracker = new JobTracker();

		binder = new PrintServiceImpl(this);
	}
	
	
	/**
	 * Callers invoke this after a parse returned 1. It returns 1 to stop waiting, -1 for a result
	 * callers treat as failure, and 0 to continue. A parser status of -2 changes nothing. Status 5
	 * raises cancelled. Statuses other than 3 and 4 set status 3. For 3 or 4, the detail picks the
	 * status; for example, detail 2 sets status 8 and returns -1, and detail 3 sets 9 with return
	 * 0.
	 */
	private int handleResponse(int jobId) {
		int status;
		int ret = 0;

		status = responseParser.getStatusForJob(jobId);
		if (status != -2) {
			if (status == 5) {
				cancelled = true;
				ret = 1;
			} else if (status != 3 && status != 4) {
				this.status = 3;
				ret = 1;
			} else {
				switch (responseParser.getStatusDetailForJob(jobId)) {
				case 0:
				case 6:
					this.status = 3;
					break;
				case 2:
					this.status = 8;
					ret = -1;
					break;
				case 3:
					this.status = 9;
					break;
				case 4:
					this.status = 7;
					break;
				default:
					this.status = 10;
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * Sends one file as its own job: it requests a job id, sends SETCONFIG built from the first
	 * three options, announces the byte count, and streams the data in 4096-byte chunks before
	 * calling endJob. Any failure sets cancelled, so PrintThread stops after this file. Status
	 * becomes 11 unless the failure came from a cancel.
	 */
	void sendFile(String uriString) {
		byte[] data;
		boolean interrupted;
		int jobId;
		int pos;
		int available, bytes, read, error;
		Uri fileUri;
		InputStream jobInputStream;

		interrupted = false;
		try {
			fileUri = Uri.parse(uriString);
			jobInputStream = getContentResolver().openInputStream(fileUri);
			// The data size announced to the printer and the progress denominator. available()
			// gives only what can be read without blocking (0 for a pipe), so the stream is read
			// through once to count its bytes, then opened again for sending.
			available = 0;
			data = new byte[4096];
			for (read = jobInputStream.read(data); read > 0; read = jobInputStream.read(data)) {
				available += read;
			}
			jobInputStream.close();
			jobInputStream = getContentResolver().openInputStream(fileUri);
		} catch (IOException e) {
			// If the file cannot be opened or read, wait up to 5 s (50 × 100 ms) unless cancelled,
			// then skip it without changing status.
			for (int i = 0; i < 50 && !cancelled; i++) {
				ByteUtils.sleep(100);
			}
			return;
		}

		progress = 0;
		try {
			jobId = requestJobId();
			// requestJobId returns 0 on failure, so any id below 1 aborts the file.
			if (jobId < 1) {
				throw new Exception();
			}

			if (!sendCommand(PrintCommand.SETCONFIG, jobId)) {
				throw new Exception();
			}

			if (!sendDataSize(jobId, available)) {
				throw new Exception();
			}

			data = new byte[4096];
			// timer decides when sending pauses to poll printer status; longTimer decides when a
			// short sleep is inserted between chunks.
			IntervalTimer timer = new IntervalTimer(4000);
			IntervalTimer longTimer = new IntervalTimer(1000);
			pos = 0;

			while (true) {
				if (cancelled) {
					interrupted = true;
					throw new Exception();
				}

				if (longTimer.checkElapsed()) {
					ByteUtils.sleepShortly();
				}

				read = jobInputStream.read(data);
				if (read < 1) {
					progress = 100;

					endJob(jobId);
					break;
				}

				bytes = 0;
				do {
					// The return value is treated as the count written, so the do-while resends
					// the remainder of the chunk until all read bytes are out.
					error = connection.sendData(data, bytes, read - bytes);
					if (error < 0) {
						throw new Exception();
					}
					bytes += error;

					if (timer.checkElapsed()) {
						int statusRes = 0;
						boolean interrupt = false;
						// poll the printer status until it is ready for more data
						while (true) {
							if (cancelled) {
								interrupted = true;
								throw new Exception();
							}

							byte[] statusBuf = connection.readStatus();
							if (statusBuf == null) {
								throw new Exception();
							}

							// After a -1 result, status is still read every 500 ms but no longer
							// parsed, so this loop then exits only on cancel or a null read.
							if (!interrupt) {
								if (1 == responseParser.parse(new StringReader(
										new String(statusBuf, 0, statusBuf.length, "UTF-8")))) {
									statusRes = handleResponse(jobId);
								}

								if (statusRes == -1) {
									interrupt = true;
								}

								if (statusRes == 1) {
									// A 1 result means the printer can take more data, so the poll
									// interval is restarted at 4 s.
									timer.setInterval(4000L);
									break;
								}
							}
							ByteUtils.sleep(500);
						}
					}
				} while (bytes < read);

				pos += read;
				// The product is computed as long so pos*100 cannot overflow int on large files;
				// for example, pos 3000 of 12000 gives 25.
				progress = (int) ((long) pos * 100 / available);
			}
		} catch (Exception e) {
			// Cancel-driven exits keep whatever status was already set.
			if (!interrupted) {
				this.status = 11;
			}

			cancelled = true;
		} finally {
			try {
				jobInputStream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Per-connection handshake before any file: it obtains a job id, then sends MODESHIFT, SETTIME
	 * and ENDJOB in that order under that id. On failure it returns false and sets cancelled;
	 * status becomes 11 unless cancel was already raised on entry.
	 */
	final boolean openSession() {
		boolean retb = false;
		boolean stop = false;
		int jobId;

		try {
			if (cancelled) {
				stop = true;
				throw new Exception();
			}

			retb = true;
			jobId = requestJobId();
			if (jobId < 1) {
				throw new Exception();
			}

			if (retb && !sendCommand(PrintCommand.MODESHIFT, jobId)) {
				throw new Exception();
			}

			if (retb && !sendCommand(PrintCommand.SETTIME, jobId)) {
				throw new Exception();
			}

			if (retb && !sendCommand(PrintCommand.ENDJOB, jobId)) {
				throw new Exception();
			}
		} catch (Exception e) {
			if (!stop) {
				this.status = 11;
			}

			cancelled = true;
			retb = false;
		}

		return retb;
	}

	/**
	 * Sends the data-size announcement for jobId. Between partial writes it waits 500 ms and
	 * parses a status, failing on a -1 result. Once all bytes are written it returns true without
	 * waiting for a reply.
	 */
	private boolean sendDataSize(int jobId, int bytes) {
		byte cmdBytes[] = null;
		boolean retb = false;
		int statusRes;
		int pos;
		byte[] statusBuf;

		try {
			String cmdStr = commandBuilder.sendDataXml(jobId, bytes);
			cmdBytes = cmdStr.getBytes();

			retb = true;
			pos = 0;
			do {
				bytes = connection.sendData(cmdBytes, pos, cmdBytes.length - pos);
				if (bytes < 0) {
					throw new Exception();
				}
				if (cancelled) {
					throw new Exception();
				}
				pos += bytes;

				if (pos < cmdBytes.length) {
					ByteUtils.sleep(500);

					statusBuf = connection.readStatus();
					if (statusBuf == null) {
						throw new Exception();
					}

					if (1 == responseParser.parse(new StringReader(
							new String(statusBuf, 0, statusBuf.length, "UTF-8")))) {
						statusRes = handleResponse(jobId);
						if (-1 == statusRes) {
							throw new Exception();
						}
					}
				}
			} while (pos < cmdBytes.length);
		} catch (Exception e) {
			retb = false;
		}

		return retb;
	}

	/**
	 * Sends one control command, then reads status every 500 ms until the reply that completes it
	 * arrives. That reply is parse result 3 for MODESHIFT, 6 plus a confirmed end for ENDJOB, and
	 * 7 plus an accepted configuration for SETCONFIG; SETTIME only needs its bytes written. The
	 * loop has no timeout and leaves only on success, cancel, a send error or a null status.
	 */
	private boolean sendCommand(PrintCommand cmd, int jobId) {
		byte cmdBytes[] = null;
		boolean retb = false;
		int statusRes;
		int pos;
		byte[] statusBuf;

		try {
			if (cmd == PrintCommand.MODESHIFT) {
				cmdBytes = commandBuilder.modeShiftXml(jobId).getBytes();
			} else if (cmd == PrintCommand.ENDJOB) {
				cmdBytes = commandBuilder.endJobXml(jobId).getBytes();
			} else if (cmd == PrintCommand.SETTIME) {
				cmdBytes = buildTimePacket();
			} else if (cmd == PrintCommand.SETCONFIG) {
				// An options list shorter than three makes get throw, and the catch turns that
				// into false.
				String cmdStr = commandBuilder.setConfigurationXml(
						jobId,
						options.get(0).toString(),
						options.get(1).toString(),
						options.get(2).toString());
				cmdBytes = cmdStr.getBytes();
			} else {
				throw new Exception();
			}
			pos = 0;
			while (true) {
                if (cancelled) {
                    throw new Exception();
                }

                // After the last byte is written, the loop keeps reading status without sending
                // until the awaited reply arrives.
                if (pos < cmdBytes.length) {
                    statusRes = connection.sendData(cmdBytes, pos, cmdBytes.length - pos);
                    if (statusRes < 0) {
                        throw new Exception();
                    } else {
                        pos += statusRes;
                    }
                }
				ByteUtils.sleep(500);

				statusBuf = connection.readStatus();
				if (statusBuf == null) {
					throw new Exception();
				}

				statusRes = responseParser.parse(new StringReader(new String(statusBuf, 0, statusBuf.length, "UTF-8")));
				if (cmd == PrintCommand.MODESHIFT) {
					if (statusRes == 3) {
						retb = true;
						break;
					}
				} else if (cmd == PrintCommand.ENDJOB) {
					if (statusRes == 6) {
						retb = responseParser.isEndJobConfirmed(jobId);
						break;
					}
				} else if (cmd == PrintCommand.SETTIME) {
					if (pos >= cmdBytes.length) {
						retb = true;
						break;
					}
				} else if (cmd == PrintCommand.SETCONFIG) {
					if (statusRes == 7) {
						retb = responseParser.isSetConfigurationOk(jobId);
						break;
					}
				} else {
					if (statusRes == 1) {
						if (-1 == handleResponse(jobId)) {
							throw new Exception();
						}
					}
				}
			}
		} catch (Exception e) {
			retb = false;
		}

		return retb;
	}

	/**
	 * Accepts a job only if all three arguments are non-null and no session is active. It neither
	 * connects nor checks contents; PrintThread does the work afterwards. Returns false otherwise.
	 */
	final boolean startJob(byte[] printerMac, List fileUriStrings, List options) {
		boolean ret = false;

		if (printerMac != null && fileUriStrings != null && options != null && !sessionActive) {
			sessionActive = true;

			this.printerMac = printerMac;
			files = fileUriStrings;
			this.options = options;

			cancelled = false;
			status = 1;
			currentIndex = 0;
			totalFiles = files.size();
			progress = 0;

			ret = true;
		}

		return ret;
	}

	/**
	 * Sends a start-job request and polls until parse returns 2, then returns the parser's job id.
	 * Any failure or cancel returns 0. handleResponse receives 0 here because no job id exists
	 * yet.
	 */
	private int requestJobId() {
		byte cmdBytes[] = null;
		int ret = 0;
		int statusRes;
		int pos;
		byte[] statusBuf;

		try {
			cmdBytes = commandBuilder.startJobXml().getBytes();
			pos = 0;
			while (true) {
				if (cancelled) {
					throw new Exception();
				}
				
				if(pos < cmdBytes.length) {
					statusRes = connection.sendData(cmdBytes, pos, cmdBytes.length - pos);
					if (statusRes < 0) {
						throw new Exception();
					} else {
						pos += statusRes;
					}
				}
				ByteUtils.sleep(500);

				statusBuf = connection.readStatus();
				if (statusBuf == null) {
					throw new Exception();
				}

				statusRes = responseParser.parse(new StringReader(new String(statusBuf, 0, statusBuf.length, "UTF-8")));
				if (statusRes == 2) {
					ret = responseParser.getJobIdIfReady();
					break;
				} else if (statusRes == 1) {
					if (-1 == handleResponse(0)) {
						throw new Exception();
					}
				}
			}
		} catch (Exception e) {
			ret = 0;
		}

		return ret;
	}

	/**
	 * Sends the end-job command, then reads status at most every 2 s, sleeping 500 ms per pass,
	 * until the printer confirms the end for jobId. The return inside the wait loop is the only
	 * success path. Otherwise status becomes 11 unless the exit came from a cancel, and cancelled
	 * is set.
	 */
	private void endJob(int jobId) {
		byte cmdBytes[];
		boolean stopped;
		int bytes, pos;

		cmdBytes = null;
		stopped = false;
		pos = 0;
		try {
			String cmdStr = commandBuilder.endJobXml(jobId);
			cmdBytes = cmdStr.getBytes();

			pos = 0;
			while (true) {
				bytes = connection.sendData(cmdBytes, pos, cmdBytes.length - pos);
				if (bytes < 0) {
					throw new Exception();
				}
				if (cancelled) {
					stopped = true;
					throw new Exception();
				}
				pos += bytes;

				// Breaks before the sleep and status read once all bytes have been sent.
				if (pos >= cmdBytes.length) {
					break;
				}
				ByteUtils.sleep(500);

				byte[] statusBuf = connection.readStatus();
				if (statusBuf == null) {
					throw new Exception();
				}

				if (1 == responseParser.parse(new StringReader(new String(statusBuf, 0, statusBuf.length, "UTF-8")))) {
					if (-1 == handleResponse(jobId)) {
						throw new Exception();
					}
				}
			}

			IntervalTimer timer = new IntervalTimer(2000);

			bytes = 0;

			// wait for the printer to confirm the end of the job
			while (true) {
				if (cancelled) {
					stopped = true;
					throw new Exception();
				}

				if (timer.checkElapsed()) {
					byte[] statusBuf = connection.readStatus();
					if (statusBuf == null) {
						throw new Exception();
					}

					if (bytes == 0) {
						int statusRes = responseParser.parse(new StringReader(new String(statusBuf, 0, statusBuf.length, "UTF-8")));
						if (statusRes == 6) {
							if (responseParser.isEndJobConfirmed(jobId)) {
								return;
							}
						} else if (1 == statusRes) {
							if (-1 == handleResponse(jobId)) {
								// bytes is reused as a flag: after a -1 result, status is still
								// read but not parsed, so the wait ends only by cancel or a null
								// read.
								bytes = 1;
							}
						}
					}
				}

				ByteUtils.sleep(500);
			}
		} catch (Exception ignored_1) {
		}

		if (!stopped) {
			status = 11;
		}
		cancelled = true;
	}

	/**
	 * Wraps the US-ASCII command text between a fixed 16-byte header and a 7-byte footer; for
	 * example, a 40-byte body gives a 63-byte packet. Returns null if encoding fails.
	 */
	private byte[] buildPacket(String commands) {
		byte[] header;
		byte[] footer;
		byte[] body;
		byte[] result;

		header = new byte[] {
				0x1b, 0x5b, 0x4b, 0x02,
				0x00, 0x00, 0x1f, 0x42,
				0x4a, 0x4c, 0x53, 0x54,
				0x41, 0x52, 0x54, 0x0a
		};

		footer = new byte[] { 0x42, 0x4a, 0x4c, 0x45, 0x4e, 0x44, 0x0a};

		body = null;
		try {
			body = commands.getBytes("US-ASCII");
		} catch (Exception e) {
			return null;
		}

		result = new byte[(header.length + footer.length + body.length)];
		if (result != null) {
			System.arraycopy(header, 0, result, 0, header.length);
			System.arraycopy(body, 0, result, header.length, body.length);
			System.arraycopy(footer, 0, result, header.length + body.length, footer.length);
		}
		return result;
	}

	/**
	 * Ends a job. Status 11 is kept; otherwise status becomes 12 if cancelled, else 4. Counters
	 * become -1. sessionActive is cleared last, so a new startJob is accepted only after the rest
	 * is reset.
	 */
	final void reset() {
		this.printerMac = null;
		this.files = null;
		this.options = null;

		if (status != 11) {
			if (cancelled) {
				status = 12;
			} else {
				status = 4;
			}
		}
		cancelled = false;
		currentIndex = -1;
		totalFiles = -1;
		progress = -1;

		sessionActive = false;
	}

	private byte[] buildTimePacket() {
		Date date;
		SimpleDateFormat format;
		String cmdStr;

		date = new Date();
		format = new SimpleDateFormat("yyyyMMddHHmmss");
		// The time is formatted as 14 digits, from year down to seconds, in the device's default
		// zone.
		cmdStr = "ControlMode=Common\nSetTime=" + format.format(date) + "\n";

		return buildPacket(cmdStr);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Lets a running PrintThread stop at its next cancel check.
		cancelled = true;
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes Android call onRebind when clients bind again.
		return true;
	}
}
