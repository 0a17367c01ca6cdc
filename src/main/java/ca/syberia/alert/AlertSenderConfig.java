package ca.syberia.alert;

/**
 Where an AlertSender sends its alerts.
 */

public abstract class AlertSenderConfig
{
	/** @return name or address of the host that receives alerts */
	public abstract String getAlertHost();

	/** @return UDP port of the alert receiver */
	public abstract int getAlertPort();
}
