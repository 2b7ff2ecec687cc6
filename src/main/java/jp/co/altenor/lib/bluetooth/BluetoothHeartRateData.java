/*
 * Parses a Bluetooth Heart Rate Measurement value: a flags byte followed by the heart rate, then
 * optional energy-expended and RR-interval fields whose presence the flags announce. Each reflect
 * call overwrites every field, and absent values are reset to zero.
 */
package jp.co.altenor.lib.bluetooth;

public class BluetoothHeartRateData
{
	// Heart Rate Measurement
	private final static byte HR_FORMAT_MASK = 0x01;

	/**
	 * Both contact-status bits must be set for isSensorContacted to be true.
	 */
	private final static byte SENSOR_CONTACT_MASK = 0x02 | 0x04;

	private final static byte ENERGY_EXPANDED_MASK = 0x08;

	private final static byte RR_INTERVAL_MASK = 0x10;

	private boolean _sensorContacted;

	private boolean _energyExpandedEnabled;

	private short _heartRate;

	private short _energyExpanded;

	private short _rrInterval;
	
	// ---------- getter/setter
	public boolean isSensorContacted()
	{
		return _sensorContacted;
	}
	
	public boolean isEnergyExpandedEnabled()
	{
		return _energyExpandedEnabled;
	}
	
	public short getHeartRate()
	{
		return _heartRate;
	}

	public short getEnergyExpanded()
	{
		return _energyExpanded;
	}

	public short getRRInterval()
	{
		return _rrInterval;
	}
	
	// ---------- util
	private static short getShortValue(byte[] bytes, int index)
	{
		// Reads two bytes little-endian: bytes 0x48, 0x00 give 72.
		return (short)((bytes[index + 0] & 0xff) | ((bytes[index + 1] & 0xff) << 8));
	}

	public void reflect(byte[] bytes)
	{
		byte head = bytes[0];
		int offset = 1;
		
		_heartRate = 0;
		_energyExpanded = 0;
		_rrInterval = 0;
		
		// Flag bit 0 clear means an 8-bit heart rate and set means a 16-bit one; the offset
		// advances past whichever was read.
		if((head & HR_FORMAT_MASK) == 0)
		{
			// 8bit値は符号なし
			_heartRate = (short)(bytes[offset] & 0xff);
			offset++;
		}
		else
		{
			_heartRate = getShortValue(bytes, offset);
			offset += 2;
		}

		_sensorContacted = ((head & SENSOR_CONTACT_MASK) == SENSOR_CONTACT_MASK);
		_energyExpandedEnabled = ((head & ENERGY_EXPANDED_MASK) != 0);

		if(_energyExpandedEnabled)
		{
			_energyExpanded = getShortValue(bytes, offset);
			offset += 2;
		}

		// Only the first RR interval is read. Example: flags 0x10 followed by 0x48, 0x00, 0x04
		// give heart rate 72 and raw interval 1024, stored as 1000 ms.
		if(((head & RR_INTERVAL_MASK) != 0) && (offset < bytes.length))
		{
			// rrIntervalは1/1024秒単位のresolutionで検出されている
			double tmp = getShortValue(bytes, offset);
			_rrInterval = (short)(tmp / 1024.0 * 1000.0);
				
		}

	}

}
