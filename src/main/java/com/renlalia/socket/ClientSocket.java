package com.renlalia.socket;

import com.renlalia.v2.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The TCP connection to the game server. One message is one UTF-8 line of fields separated by
 * TAB; inside a field backslash, TAB, LF and CR are written as \\ \t \n \r. A reader thread hands
 * every line read to the receiver; a writer thread sends the queued lines in order, so sending
 * never blocks the caller.
 */
public class ClientSocket {
	private static final String TAG = "ClientSocket";
	private static final int CONNECT_TIMEOUT = 10000;

	/** Gets the lines read from the server, split into their fields. */
	public interface Receiver {
		void connected();

		void received(String[] fields);
	}

	private final Receiver receiver;
	private Socket socket;
	private LinkedBlockingQueue<String> outQueue;
	private Thread readerThread;
	private Thread writerThread;
	private volatile boolean closed = true;

	public ClientSocket(Receiver receiver) {
		this.receiver = receiver;
	}

	/**
	 * Opens the connection and starts the reader and writer threads. On failure the socket stays
	 * closed; isClientClosed() tells the caller.
	 */
	public synchronized void connect(String ip, int port) {
		stop();
		final Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
			socket = s;
			final Writer writer = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
			final BufferedReader reader = new BufferedReader(new InputStreamReader(
					s.getInputStream(), "UTF-8"));
			final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
			outQueue = queue;
			closed = false;
			Utils.debug(TAG, "connected " + ip + ":" + port);
			receiver.connected();
			readerThread = new Thread("ClientSocket-reader") {
				public void run() {
					read(s, reader);
				}
			};
			readerThread.setDaemon(true);
			readerThread.start();
			writerThread = new Thread("ClientSocket-writer") {
				public void run() {
					write(s, writer, queue);
				}
			};
			writerThread.setDaemon(true);
			writerThread.start();
		} catch (IOException e) {
			Utils.debug(TAG, "connect " + ip + ":" + port + " failed: " + e);
			try {
				s.close();
			} catch (IOException e1) {
			}
			closed = true;
		}
	}

	public boolean isClientClosed() {
		return closed;
	}

	/** Closes the connection; the reader and writer threads end with it. */
	public synchronized void stop() {
		closed = true;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
		}
		if (writerThread != null) {
			writerThread.interrupt();
			writerThread = null;
		}
		readerThread = null;
		outQueue = null;
	}

	/** Closes the present connection, if any, and connects to ip:port. */
	public void reconnect(String ip, int port) {
		connect(ip, port);
	}

	/**
	 * Queues one message. Returns false when the connection is closed.
	 */
	public boolean send(String[] fields) {
		LinkedBlockingQueue<String> queue = outQueue;
		if (closed || queue == null) {
			return false;
		}
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				line.append('\t');
			}
			line.append(escape(fields[i]));
		}
		line.append('\n');
		queue.add(line.toString());
		return true;
	}

	private void write(Socket s, Writer writer, LinkedBlockingQueue<String> queue) {
		try {
			while (true) {
				String line = queue.take();
				synchronized (this) {
					if (s != socket) {
						return;
					}
				}
				writer.write(line);
				writer.flush();
			}
		} catch (InterruptedException e) {
		} catch (IOException e) {
			Utils.debug(TAG, "write failed: " + e);
			lost(s);
		}
	}

	private void read(Socket s, BufferedReader reader) {
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.length() == 0) {
					continue;
				}
				try {
					receiver.received(split(line));
				} catch (RuntimeException e) {
					Utils.debug(TAG, "message not handled: " + line + " " + e);
				}
			}
		} catch (IOException e) {
			Utils.debug(TAG, "read ended: " + e);
		}
		lost(s);
	}

	private synchronized void lost(Socket s) {
		if (s == socket) {
			Utils.debug(TAG, "connection lost");
			stop();
		}
	}

	public static String escape(String field) {
		if (field == null) {
			return "";
		}
		StringBuilder b = new StringBuilder(field.length());
		for (int i = 0; i < field.length(); i++) {
			char c = field.charAt(i);
			switch (c) {
			case '\\':
				b.append("\\\\");
				break;
			case '\t':
				b.append("\\t");
				break;
			case '\n':
				b.append("\\n");
				break;
			case '\r':
				b.append("\\r");
				break;
			default:
				b.append(c);
			}
		}
		return b.toString();
	}

	/** Splits a line at TAB and undoes the escapes in each field. */
	public static String[] split(String line) {
		List<String> fields = new ArrayList<String>();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '\t') {
				fields.add(b.toString());
				b.setLength(0);
			} else if (c == '\\' && i + 1 < line.length()) {
				char n = line.charAt(++i);
				if (n == 't') {
					b.append('\t');
				} else if (n == 'n') {
					b.append('\n');
				} else if (n == 'r') {
					b.append('\r');
				} else {
					b.append(n);
				}
			} else if (c != '\r') {
				b.append(c);
			}
		}
		fields.add(b.toString());
		return fields.toArray(new String[fields.size()]);
	}
}
