/*
 * Packs five on/off flags of a sensor node into one int, one bit each, starting with only the
 * light bit set. Each setter sets or clears its own bit and leaves the others as they are, and
 * getStatus returns the packed value. For example, a fresh status after setPaired(true) and
 * setRecording(true) holds 0x08|0x01|0x04 = 0x0D.
 */
package com.telbevex.admirego.services.ble;

public class SensorStatus
{
	// Constants
	private static final int BIT_IS_PAIRED = 0x01;
	private static final int BIT_IS_EXPLORER_PING = 0x02;
	private static final int BIT_IS_RECORDING = 0x04;
	private static final int BIT_IS_LIGHT_ON = 0x08;
	private static final int BIT_IS_VIBRATION_ON = 0x10;

	// Members
	private int _value;

	public SensorStatus()
	{
		// Default values at connect: light bit set
		_value = BIT_IS_LIGHT_ON;
	}

	public void setPaired(boolean isPaired)
	{
		_value = isPaired ? _value | BIT_IS_PAIRED : _value & ~BIT_IS_PAIRED;
	}

	public void setPing(boolean isPing)
	{
		_value = isPing ? _value | BIT_IS_EXPLORER_PING : _value & ~BIT_IS_EXPLORER_PING;
	}

	public void setRecording(boolean isRecording)
	{
		_value = isRecording ? _value | BIT_IS_RECORDING : _value & ~BIT_IS_RECORDING;
	}

	public void setLed(boolean LedOn)
	{
		_value = LedOn ? _value | BIT_IS_LIGHT_ON : _value & ~BIT_IS_LIGHT_ON;
	}

	public void setAlert(boolean innerAlertOn)
	{
		_value = innerAlertOn ? _value | BIT_IS_VIBRATION_ON : _value & ~BIT_IS_VIBRATION_ON;
	}

	public int getStatus()
	{
		return _value;
	}
}
