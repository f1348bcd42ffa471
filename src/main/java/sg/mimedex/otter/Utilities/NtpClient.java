/*
 * Sends one SNTP client request over UDP port 123 and turns the reply into a millisecond time,
 * correcting for the clock offset. A query that returns true stores the corrected time and the
 * elapsed-realtime moment it belongs to, and the getters return those. After a failed query both
 * keep their earlier values, which start at 0.
 */
package sg.mimedex.otter.Utilities;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpClient {
	// Number of seconds between Jan 1, 1900 and Jan 1, 1970
	// 70 years plus 17 leap days
	private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

	private long networkTime;
	private long syncElapsedTime;
	private long roundTripDelay;

	public boolean queryServer(String server, int timeout) {
		DatagramSocket sock = null;
		try {
			sock = new DatagramSocket();
			sock.setSoTimeout(timeout);

			InetAddress serverAddress;
			serverAddress = InetAddress.getByName(server);
			byte[] data = new byte[48];
			DatagramPacket dgPacket = new DatagramPacket(data, data.length, serverAddress, 123);
			// Sets the first byte to leap indicator 0, version 3 and mode 3 (client).
			data[0] = (0 << 6) | (3 << 3) | (3 << 0);
			long localSendTime = System.currentTimeMillis();
			long localSendTimeElapsed = SystemClock.elapsedRealtime();
			// The send time goes in the transmit slot. The server echoes it back as the originate
			// timestamp read at offset 24.
			writeNtpTimestamp(data, 40, localSendTime);
			sock.send(dgPacket);
			// The reply overwrites the same 48-byte buffer.
			dgPacket = new DatagramPacket(data, data.length);
			sock.receive(dgPacket);
			long localReceiveTimeElapsed = SystemClock.elapsedRealtime();
			// Derived from the monotonic elapsed clock, so a wall-clock change during the exchange
			// does not skew the receive time.
			long localReceiveTime = localSendTime + (localReceiveTimeElapsed - localSendTimeElapsed);

			long originateTimestamp = readNtpTimestamp(data, 24); // T0
			long receiveTimestamp = readNtpTimestamp(data, 32);   // T1
			long transmitTimestamp = readNtpTimestamp(data, 40);  // T2

			long clockOffset = ((receiveTimestamp-originateTimestamp)+(transmitTimestamp-localReceiveTime))/2; // ((T1-T0) + (T2-T3)) / 2
			networkTime = localReceiveTime + clockOffset;
			syncElapsedTime = localReceiveTimeElapsed;
			roundTripDelay = (localReceiveTimeElapsed-localSendTimeElapsed) - (transmitTimestamp-receiveTimestamp); // (T3-T0) - (T2-T1)
		} catch (Exception e) {
			return false;
		} finally {
			if (sock != null)
				sock.close();
		}
		return true;
	}

	public long getNetworkTime() { return networkTime; }

	public long getSyncElapsedTime() { return syncElapsedTime; }

	private long readUnsignedInt(byte[] buffer, int offset) {
		int b1 = buffer[offset];
		int b2 = buffer[offset + 1];
		int b3 = buffer[offset + 2];
		int b4 = buffer[offset + 3];

		// Turns a signed byte back into the range 0..255, so -1 (0xFF) becomes 127 + 128 = 255.
		b1 = ((b1 & 0x80) == 128) ? (b1 & 0x7F) + 128 : b1;
		b2 = ((b2 & 0x80) == 128) ? (b2 & 0x7F) + 128 : b2;
		b3 = ((b3 & 0x80) == 128) ? (b3 & 0x7F) + 128 : b3;
		b4 = ((b4 & 0x80) == 128) ? (b4 & 0x7F) + 128 : b4;

		return ((long) b1 << 24) + ((long) b2 << 16) + ((long) b3 << 8) + b4;
	}

	private long readNtpTimestamp(byte[] buffer, int offset) {
		long seconds = readUnsignedInt(buffer, offset);
		long fraction = readUnsignedInt(buffer, offset + 4);
		// The fraction counts units of 1/2^32 second, so a fraction of 0x80000000 adds 500 ms.
		return (((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L));
	}

	private void writeNtpTimestamp(byte[] buffer, int offset, long ms) {
		long seconds = ms / 1000L;
		long secondsSince1900 = seconds + OFFSET_1900_TO_1970;
		buffer[offset++] = (byte)(secondsSince1900 >> 24);
		buffer[offset++] = (byte)(secondsSince1900 >> 16);
		buffer[offset++] = (byte)(secondsSince1900 >> 8);
		buffer[offset++] = (byte)(secondsSince1900 >> 0);

		// For 1500 ms this gives 1 second and a fraction of 500 × 2^32 / 1000 = 0x80000000. Only
		// the top three bytes of the fraction are written.
		long fraction = ((ms-(seconds*1000L))*0x100000000L)/1000L;
		buffer[offset++] = (byte)(fraction >> 24);
		buffer[offset++] = (byte)(fraction >> 16);
		buffer[offset++] = (byte)(fraction >> 8);

		// Low byte of the fraction is filled with random bits.
		double rand = Math.random() * 255.0;
		buffer[offset++] = (byte)(rand);
	}
}
