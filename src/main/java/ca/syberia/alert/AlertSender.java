/*
 * BufferedConsumer hands alerts to this class, which sends them as UDP datagrams. open creates one
 * DatagramSocket, process logs each alert's text and sends it as UTF-8, and close releases the
 * socket. If the socket could not be opened, alerts are still logged but not sent.
 */
package ca.syberia.alert;

import ca.syberia.util.BufferedConsumer;
import ca.syberia.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 Logs each alert and sends its text as a UDP datagram to the alert host and
 port of its configuration.
 */

public class AlertSender extends BufferedConsumer
{
	private AlertSenderConfig cfg;
	private DatagramSocket socket;

	public AlertSender(AlertSenderConfig config)
	{
		super("AlertSender", 100);
		cfg = config;
	}

	protected void open()
	{
		try
		{
			socket = new DatagramSocket();
		}
		catch (IOException e)
		{
			Log.report(this, 1, Log.ERROR, "cannot open alert socket: " + e.getMessage());
		}
	}

	protected void process(Object obj)
	{
		String text = obj.toString();
		Log.report(this, 2, Log.INFO, "alert " + text);
		if (socket == null)
		{
			return;
		}
		try
		{
			byte[] data = text.getBytes("UTF-8");
			// The host is looked up on every alert. A failed lookup throws an IOException, which
			// is caught below and logged as a warning.
			InetAddress host = InetAddress.getByName(cfg.getAlertHost());
			socket.send(new DatagramPacket(data, data.length, host, cfg.getAlertPort()));
		}
		catch (IOException e)
		{
			Log.report(this, 3, Log.WARNING, "cannot send alert to "
				+ cfg.getAlertHost() + ":" + cfg.getAlertPort() + ": " + e.getMessage());
		}
	}

	protected void close()
	{
		if (socket != null)
		{
			socket.close();
		}
	}
}
