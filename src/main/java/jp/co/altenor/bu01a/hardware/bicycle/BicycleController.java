/*
 * Base for a bicycle device driver that runs on its own thread: start launches run, and subclasses
 * feed samples through the add methods. Each add method appends to a command buffer borrowed from
 * the listener controller, and when that buffer reports no room it is handed on for sending and
 * the entry is retried on a new one. setTorque and setPower record a load target under the object
 * lock as a pending flag, which manageTorque later turns into one doWritePower or doWriteTorque
 * call on the controller thread. The same flags byte holds the stop and finished states. start
 * sets finished, so pedal, rpm, time, other-data and hardware-info entries are dropped until
 * startWarmingup clears it, and finishRecord sets it again while queuing a single stop-record
 * entry. Heart-rate intervals pass through a HeartRateCalculater, and didStopMachine adds the run
 * time since willStartMachine and the turn count to the stored preferences.
 */
package jp.co.altenor.bu01a.hardware.bicycle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.data.heartrate.HeartRateCalculater;
import jp.co.altenor.bu01a.hardware.HardwareCommandBuffer;
import jp.co.altenor.bu01a.hardware.HardwareListenerController;
import jp.co.altenor.bu01a.hardware.HardwareManager;
import jp.co.altenor.bu01a.hardware.info.HardwareInfo;

/*############################################################################*/
abstract public class BicycleController implements Runnable
	{
	/**
	 * Bits for the commands argument. DummyBicycleController reads the pedal and rpm bits to
	 * decide which samples it emits, and the constructor maps the heart-rate bit onto
	 * HeartRateCalculater's own option.
	 */
	public static final int			COMMAND_NIL						= 0 ;
	public static final int			COMMAND_NEED_PEDAL_SEND			= 0x0001 ;
	public static final int			COMMAND_NEED_RPM_SEND			= 0x0002 ;
	public static final int			COMMAND_HEART_RATE_IGNORE_DISCONNECT = 0x0004 ;

	/**
	 * Bits kept together in _flags. Stop is what DummyBicycleController's run loop checks to end,
	 * finished blocks most sample entries, and the two sending bits mark a pending power or torque
	 * write for manageTorque.
	 */
	protected static final byte		FLAG_MASK_STOP						= (byte)0x01 ;
	protected static final byte		FLAG_MASK_DEVICE_DETACHED			= (byte)0x02 ;
	protected static final byte		FLAG_MASK_FINISHED					= (byte)0x04 ;
	protected static final byte		FLAG_MASK_SENDING_TORQUE_NEEDED		= (byte)0x08 ;
	protected static final byte		FLAG_MASK_SENDING_POWER_NEEDED		= (byte)0x10 ;

	/**
	 * Values for _recordMode; setRecordMode stores whatever it is given, and nothing here checks
	 * or changes it.
	 */
	public static final byte		RECORD_MODE_NIL						= (byte)0x00 ;
	public static final byte		RECORD_MODE_PRE_WARMING_UP			= (byte)0x01 ;
	public static final byte		RECORD_MODE_RECORD					= (byte)0x02 ;
	public static final byte		RECORD_MODE_FINISHING				= (byte)0x03 ;

	/**
	 * Created once by start; while it is non-null, later start calls return without doing
	 * anything.
	 */
	private Thread						_thread ;
	private HardwareManager				_manager ;
	private HardwareListenerController	_listenerController ;
	private byte						_flags ;
	private int							_commands ;
	/**
	 * Buffer being filled right now; null until getCommandBuffer borrows one, and null again after
	 * sendCommandBuffer registers it.
	 */
	private HardwareCommandBuffer		_activeBuffer ;
	private BicycleControlDelegate		_dlg ;
	private boolean						_isBluetoothSensorConnected ;
	private HeartRateCalculater			_hrCalc ;
	/**
	 * Number of sensor positions per turn. The half and minus-half values are derived from it and
	 * must be recomputed together, as the constructor and reflectHardwareInfo do.
	 */
	private int							_pedalCount ;
	private int							_halfPedalCount ;
	private int							_minusHalfPedalCount ;
	/**
	 * Zero while a record is open. finishRecord stores the first non-zero stop state and ignores
	 * later calls until startWarmingup resets it.
	 */
	private int							_stopState ;
	private long						_startTime ;
	private byte						_recordMode ;

	// 負荷関連
	private int				_torque ;
	/**
	 * _torque and _maxTorque hold whole hundredths of the Nm value from CalcTool.convertKpToNm,
	 * and -1 in _torque or _power means not set. _maxKp is _maxTorque converted back to Kp and
	 * divided by 100; setTorque returns it when it clamps.
	 */
	private int				_maxTorque ;
	private int				_power ;
	private int				_maxPower ;
	private float			_maxKp ;
	private boolean			_isPedalPositionEnabled ;

	/*------------------------------------------------------------------------*/
	protected BicycleController( HardwareManager manager, int commands )
		{
		_manager			= manager ;
		_listenerController	= manager.getListenerController() ;
		_commands			= commands ;

		// HeartRateCalculater takes this option as its own command bits, not as a boolean.
		int ignoreHeartRateDisconnect
						= ( commands & COMMAND_HEART_RATE_IGNORE_DISCONNECT ) != 0
							? HeartRateCalculater.COMMAND_IGNORE_DISCONNECT : HeartRateCalculater.COMMAND_NIL ;

		// The calculator is created once here; later it is only cleared, by
		// setHeartRatePulseEnabled.
		_hrCalc				= new HeartRateCalculater( AppDefine.HEART_RATE_CALCLATOR_BUFFER_SIZE, ignoreHeartRateDisconnect ) ;

	// デバイスの情報が未定なので仮初の設定。
		_pedalCount			= 60 ;
		// Example: 60 gives 30 and -30. With an odd count the half rounds toward zero, so 61 also
		// gives 30.
		_halfPedalCount		= _pedalCount / 2 ;
		_minusHalfPedalCount = -_halfPedalCount ;
		}

	/*------------------------------------------------------------------------*/
	public int getCommands( )
		{ return _commands ; }

	/*------------------------------------------------------------------------*/
	public byte getRecordMode( ) { return _recordMode ; }
	public void setRecordMode( byte flag ) { _recordMode = flag ; }

	/*------------------------------------------------------------------------*/
	protected int getStopState( ) { return _stopState ; }

	/*------------------------------------------------------------------------*/
	public void reflectHardwareInfo( )
		{
		// Replaces the placeholder pedal count and the torque and power limits with the hardware's
		// values. setTorque and setPower clamp to the limits read here, so until this runs both
		// maxima are 0 and every positive target is clamped to 0.
		HardwareInfo info = getHardwareManager().getHardwareInfo() ;

		_pedalCount			= (int)info.getSensorPositionCount() ;
		_halfPedalCount		= _pedalCount / 2 ;
		_minusHalfPedalCount = -_halfPedalCount ;

		_isPedalPositionEnabled
						= info.isPedalPositionEnabled() ;

		_maxTorque			= info.getHardwareMaxTorque() ;
		_maxKp				= CalcTool.convertNmToKp( _maxTorque ) / 100.f ;

		_maxPower			= info.getMaxPower() ;
		}

	/*------------------------------------------------------------------------*/
	protected HardwareManager getHardwareManager( ) { return _manager ; }

	/*------------------------------------------------------------------------*/
	protected HardwareListenerController getListenerController( )
		{ return _listenerController ; }

	/*------------------------------------------------------------------------*/
	protected int getPedalCount( ) { return _pedalCount ; }
	protected int getHalfPedalCount( ) { return _halfPedalCount ; }
	protected int getMinusHalfPedalCount( ) { return _minusHalfPedalCount ; }
	protected boolean isPedalPositionEnabled( ) { return _isPedalPositionEnabled ; }
	protected void setPedalPositionEnabled( )
		{
	// 一度OFFがONになることは無いとする。
		if ( _isPedalPositionEnabled )
			{ return ; }

	// 状態変化する時だけハードウェア情報に書き込むようにする。
		_isPedalPositionEnabled	= true ;
		getHardwareManager().getHardwareInfo().setPedalPositionEnabled() ;
		}

	/*------------------------------------------------------------------------*/
	protected byte getFlags( )
		{ return _flags ; }

	/*------------------------------------------------------------------------*/
	protected void manageHeartRate(
						int					intervalMilliseconds,
						boolean				sensorConnected )
		{
		// A zero or negative interval is no new beat, but the calculator still ticks so state changes
		// such as disconnection get reported.
		boolean enabled			= intervalMilliseconds > 0 ;
		if ( enabled )
			{ _hrCalc.setHeartRate( intervalMilliseconds ) ; }
		// An entry is added when tick reports a change or when a new interval was given. The pulse
		// argument is true only in the second case.
		if ( _hrCalc.tick( sensorConnected ) || enabled )
			{
			addHeartRate(
							_hrCalc.getHeartRate(),
							_hrCalc.getHeartRateState(),
							enabled ) ;
			}
		}

	/*------------------------------------------------------------------------*/
	protected HardwareCommandBuffer getCommandBuffer( )
		{
		// Borrows a buffer from the listener controller only when none is held, so successive add
		// calls fill the same buffer until it is sent.
		if ( _activeBuffer == null )
			{
			_activeBuffer
						= _listenerController.getCommandBuffer() ;
			}
		return _activeBuffer ;
		}

	/*------------------------------------------------------------------------*/
	protected void sendCommandBuffer( )
		{
		// Hands the current buffer to the listener controller and forgets it, so the next
		// getCommandBuffer borrows a new one. With no buffer held it does nothing.
		HardwareCommandBuffer buffer = _activeBuffer ;
		if ( buffer != null )
			{
			_listenerController.registerSendingCommandBuffer( buffer ) ;
			_activeBuffer	= null ;
			}
		}

	/*------------------------------------------------------------------------*/
	protected void manageTorque( )
		{
		// Makes at most one write per call. Power is checked first and its branch clears both
		// bits. The write runs while the lock is held, so setTorque and setPower wait until it
		// finishes.
		synchronized ( this )
			{
			if (( _flags & FLAG_MASK_SENDING_POWER_NEEDED ) != 0 )
				{
				_flags		&= ~( FLAG_MASK_SENDING_POWER_NEEDED
								| FLAG_MASK_SENDING_TORQUE_NEEDED ) ;
				 doWritePower( _power ) ;
				}
			else
			if (( _flags & FLAG_MASK_SENDING_TORQUE_NEEDED ) != 0 )
				{
				_flags		&= ~FLAG_MASK_SENDING_TORQUE_NEEDED ;
				doWriteTorque( _torque ) ;
				}
			}
		}

	/*------------------------------------------------------------------------*/
	public void addError( int errorCode )
		{
		// Each time the buffer reports no room, it is sent and the entry is retried on a new
		// buffer. The buffer is then sent at once instead of waiting for the run loop's own send.
		// Errors are added even while finished is set.
		while ( ! getCommandBuffer().addError( errorCode ) )
			{ sendCommandBuffer() ; }
		sendCommandBuffer() ;
		}

	/*------------------------------------------------------------------------*/
	public void addHardwareInfo( int key, int value )
		{
		// While finished is set (from start until startWarmingup, and after finishRecord or
		// finish), the entry is silently dropped. addOtherData, addPedalPosition, addRpm and
		// addTime follow the same rule.
		if (( _flags & FLAG_MASK_FINISHED ) != 0 )
			{ return ; }

		// A false return means the current buffer had no room, so it is sent and the loop retries
		// on the next one.
		while ( ! getCommandBuffer()
						.addHardwareInfo( key, value ) )
			{
			sendCommandBuffer() ;
			}
		}

	/*------------------------------------------------------------------------*/
	public void addHeartRate(
						float				heartRate,
						short				state,
						boolean				pulse )
		{
		// Heart-rate entries ignore the finished flag, so they keep being queued after a record
		// ends.
		int hrArg = CalcTool.convertFloatHeartRateToInt( heartRate ) ;
		while ( ! getCommandBuffer().addHeartRate( hrArg, state, pulse ) )
			{
			sendCommandBuffer() ;
			}
		}

	/*------------------------------------------------------------------------*/
	protected void addOtherData( int key, int value1, int value2 )
		{
		if (( _flags & FLAG_MASK_FINISHED ) != 0 )
			{ return ; }

		while ( ! getCommandBuffer().addOtherData( key, value1, value2 ) )
			{
			sendCommandBuffer() ;
			}
		}

	/*------------------------------------------------------------------------*/
	protected void addPedalPosition(
						long				assembledTime,
						short				position,
						boolean				isReverse )
		{
		if (( _flags & FLAG_MASK_FINISHED ) != 0 )
			{ return ; }

		// Time arguments here and in addRpm and addTime are assembled times;
		// DummyBicycleController produces them with
		// HardwareTimeController.convertNanosToAssembledTime.
		while ( ! getCommandBuffer()
						.addPedalPosition( assembledTime, position, isReverse ) )
			{
			sendCommandBuffer() ;
			}
		}

	/*------------------------------------------------------------------------*/
	protected void addRpm( long assembledTime, int rpm )
		{
		if (( _flags & FLAG_MASK_FINISHED ) != 0 )
			{ return ; }

		while ( ! getCommandBuffer()
						.addRpm( assembledTime, rpm ) )
			{
			sendCommandBuffer() ;
			}
		}

	/*------------------------------------------------------------------------*/
	protected void addTime( long assembledTime )
		{
		if (( _flags & FLAG_MASK_FINISHED ) != 0 )
			{ return ; }

		while ( ! getCommandBuffer()
						.addTime( assembledTime ) )
			{
			sendCommandBuffer() ;
			}
		}

	/*------------------------------------------------------------------------*/
	protected void addWarning( int warningCode, int param )
		{
		while ( ! getCommandBuffer()
						.addWarning( warningCode, param ) )
			{
			sendCommandBuffer() ;
			}
		// Sent immediately, like addError, and also added regardless of finished.
		sendCommandBuffer() ;
		}

	/*------------------------------------------------------------------------*/
	protected void willStartMachine( )
		{ _startTime = System.currentTimeMillis() ; }

	/*------------------------------------------------------------------------*/
	protected void didStopMachine( int revolutions )
		{
		// Adds the milliseconds since willStartMachine to the stored ageing time. It also adds the
		// revolutions divided by the sensor position count to the roll count; for example, 600
		// revolutions with 60 positions adds 10.
		Preferences pref	= Preferences.getDefault() ;
		pref.setAgeingTime(
						pref.getAgeingTime()
							+ System.currentTimeMillis()
							- _startTime ) ;

		pref.setRollCount(
 						pref.getRollCount()
							+ Math.round( revolutions
								/ _manager.getHardwareInfo()
									.getSensorPositionCount() ) ) ;
		}

	/*------------------------------------------------------------------------*/
	protected BicycleControlDelegate getDelegate( ) { return _dlg ; }

	/*------------------------------------------------------------------------*/
	public void setHeartRate( float value ) { }

	/*------------------------------------------------------------------------*/
	public void setRevolution( float value ) { }

	/*------------------------------------------------------------------------*/
	protected void sleep( long millis )
		{
		// Interruption is swallowed, so an interrupt only cuts the current sleep short and does
		// not end the caller's loop.
		try
			{ Thread.sleep( millis ) ; }
		catch ( InterruptedException e ) { }
		}

	/*------------------------------------------------------------------------*/
	public void write( int key, int value ) { }
	/**
	 * Hooks for subclasses. The base versions do nothing, and isHeartRatePulseEnabled reports
	 * false unless it is overridden.
	 */
	protected void doWritePower( int power ) { }
	protected void doWriteTorque( int torque ) { }
	protected boolean isHeartRatePulseEnabled( )
		{ return false ; }
	/**
	 * Called by setHeartRatePulseEnabled only when the requested state differs from
	 * isHeartRatePulseEnabled.
	 */
	protected abstract void _setHeartRatePulseEnabled( boolean value ) ;

	/*------------------------------------------------------------------------*/
	public final void start( )
		{
		// Only the first call starts a thread. The flags are reset to finished alone, which clears
		// stop and any pending load send, so sample entries are dropped until startWarmingup.
		if ( _thread != null )
			{ return ; }

		_flags	= FLAG_MASK_FINISHED ;

		_thread	= new Thread( this ) ;
		_thread.start() ;
		}

	/*------------------------------------------------------------------------*/
	public void receiveHeartRateDiffTime( int value ) { }

	/*------------------------------------------------------------------------*/
	public void setHeartRatePulseEnabled( boolean value )
		{
		// DummyBicycleController keeps the base isHeartRatePulseEnabled, so there a true value
		// always goes through and a false value always returns here.
		if ( value == isHeartRatePulseEnabled() )
			{ return ; }

		_setHeartRatePulseEnabled( value ) ;

		// The calculator is cleared when pulses turn on, so the heart rate is built only from
		// intervals that arrive afterwards.
		if ( value )
			{ _hrCalc.clear() ; }
		}

	/*------------------------------------------------------------------------*/
	public boolean isBluetoothSensorConnected( )
		{ return _isBluetoothSensorConnected ; }

	/*------------------------------------------------------------------------*/
	public void setBluetoothSensorConnected( boolean value )
		{
		synchronized ( this )
			{ _isBluetoothSensorConnected = value ; }
		}

	/*------------------------------------------------------------------------*/
	public void setControlDelegate( BicycleControlDelegate dlg )
		{
		// Under the lock, the old delegate gets stop before the new one is stored, and the new one
		// then gets didAttachController. Setting the same delegate again does nothing, and null
		// only detaches.
		synchronized ( this )
			{
			if ( _dlg != dlg )
				{
				if ( _dlg != null )
					{ _dlg.stop( this ) ; }
				_dlg	= dlg ;
				if ( dlg != null )
					{ _dlg.didAttachController( this ) ; }
				}
			}
		}

	/*------------------------------------------------------------------------*/
	public void startWarmingup( )
		{
		synchronized ( this )
			{
			// Stop state 0 means the record is not finished. Torque and power at -1 make the next
			// setTorque or setPower differ, so its value is always sent; a send still pending from
			// before is dropped, or the -1 itself would be written.
			_stopState	= 0 ;
			_flags		&= ~( FLAG_MASK_FINISHED | FLAG_MASK_SENDING_TORQUE_NEEDED | FLAG_MASK_SENDING_POWER_NEEDED ) ;

			_torque		= -1 ;
			_power		= -1 ;
			}
		}

	/*------------------------------------------------------------------------*/
	public void finishRecord( int stopState, int sec )
		{
		synchronized ( this )
			{
			// Only the first non-zero stop state after startWarmingup is kept. A zero stopState or
			// a second call returns without queuing anything.
			if ( _stopState != 0
					|| stopState == 0 )
				{ return ; }

			_stopState	= stopState ;
			_flags		|= FLAG_MASK_FINISHED ;
			}

		// Uses a separate buffer taken straight from the listener controller, not _activeBuffer,
		// and registers it at once. The stop entry therefore goes out even though finished is now
		// set.
		HardwareCommandBuffer	buffer
						= _listenerController.getCommandBuffer() ;
		buffer.addStopRecord( _stopState, sec ) ;
		_listenerController.registerSendingCommandBuffer( buffer ) ;
		}		//finishRecord

	/*------------------------------------------------------------------------*/
	public void finish( )
		{
		// Sets finished without a stop-record entry; the run loop itself keeps going.
		synchronized ( this )
			{ _flags	|= FLAG_MASK_FINISHED ; }
		}

	/*------------------------------------------------------------------------*/
	public void stop( )
		{
		// DummyBicycleController checks this bit at the top of each pass, leaves its loop and then
		// calls stopBike.
		synchronized ( this )
			{ _flags	|= FLAG_MASK_STOP ; }
		}

	/*------------------------------------------------------------------------*/
	public void deviceDetached( )
		{
		synchronized ( this )
			{ _flags	|= FLAG_MASK_DEVICE_DETACHED ; }
		}

	/*------------------------------------------------------------------------*/
	protected int getTorque( )
		{ return _torque ; }

	/*------------------------------------------------------------------------*/
	public float setTorque( float torque )
		{
		// NaN is returned unchanged with no change of state. Otherwise the Kp value is converted
		// to hundredths of Nm and clamped to 0.._maxTorque; for example, if convertKpToNm returns
		// 12.5, torqueArg is 1250. A value inside the range is returned as given, and a clamped
		// one comes back as 0 or _maxKp.
		if ( Float.isNaN( torque ) )
			{ return torque ; }

		int torqueArg	= Math.round( CalcTool.convertKpToNm( torque ) * 100.f ) ;
		if ( torqueArg < 0 )
			{
			torqueArg		= 0 ;
			torque			= 0.f ;
			}
		else
		if ( torqueArg > _maxTorque )
			{
			torqueArg		= _maxTorque ;
			torque			= _maxKp ;
			}

		synchronized ( this )
			{
			// A NaN return tells the caller the target is unchanged, and no write is queued.
			if ( torqueArg == _torque )
				{ return Float.NaN ; }
			_flags		|= FLAG_MASK_SENDING_TORQUE_NEEDED ;
			_flags		&= ~FLAG_MASK_SENDING_POWER_NEEDED ;
			_torque		= torqueArg ;
			// Torque and power are exclusive; setting one marks the other unset with -1 and drops
			// its pending send.
			_power		= -1 ;
			}
		return torque ;
		}

	/*------------------------------------------------------------------------*/
	public int getPower( )
		{ return _power ; }

	/*------------------------------------------------------------------------*/
	public float setPower( float power )
		{
		// Same contract as setTorque in whole units: the value is rounded, clamped to
		// 0.._maxPower, and NaN is returned when it is unchanged. Example: 150.6 rounds to 151;
		// with _maxPower 120 it becomes 120, and 120 is returned.
		if ( Float.isNaN( power ) )
			{ return power ; }

		int powerArg		= Math.round( power ) ;
		if ( powerArg < 0 )
			{
			powerArg		= 0 ;
			power			= 0 ;
			}
		else
		if ( powerArg > _maxPower )
			{
			powerArg		= _maxPower ;
			power			= _maxPower ;
			}

		synchronized ( this )
			{
			if ( powerArg == _power )
				{ return Float.NaN ; }
			_flags		|= FLAG_MASK_SENDING_POWER_NEEDED ;
			_flags		&= ~FLAG_MASK_SENDING_TORQUE_NEEDED ;
			_power		= powerArg ;
			_torque		= -1 ;
			}
		return power ;
		}

	/*------------------------------------------------------------------------*/
	protected void doWriteKPTorque( float torque )
		{
		// Writes a torque at once on the calling thread instead of through the pending flag, even
		// if it equals the current target. It uses the same conversion and clamp as setTorque and
		// clears both pending bits, so manageTorque will not overwrite the write. _power is left
		// as it was.
		synchronized ( this )
			{
 			_torque		= Math.round(
								CalcTool.convertKpToNm( torque ) * 100.f ) ;
 			if ( _torque < 0 )
				{ _torque		= 0 ; }
			else
			if ( _torque > _maxTorque )
				{ _torque		= _maxTorque ; }

			_flags		&= ~( FLAG_MASK_SENDING_POWER_NEEDED
								| FLAG_MASK_SENDING_TORQUE_NEEDED ) ;

			doWriteTorque( _torque ) ;
			}
		}

	/*------------------------------------------------------------------------*/
	abstract public void run( ) ;
	}
