/*
 * Simulated bicycle that produces data without hardware, sleeping 10 ms between passes of its run
 * loop until stop is requested. Each pass derives the elapsed time from System.nanoTime and queues
 * rpm and pedal positions, plus heart-rate beats when pulses are enabled. A plain time entry is
 * added when rpm is not sent and no pedal entry falls exactly on that time. The rpm swings between
 * 80 and 120 unless setRevolution fixes it, and heart rate swings between 85 and 135 bpm over a
 * minute unless setHeartRate fixes it. Each pass then calls the delegate, manageTorque and
 * sendCommandBuffer, so queued data and pending load writes go out once per pass.
 */
package jp.co.altenor.bu01a.hardware.bicycle;

import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.hardware.HardwareManager;
import jp.co.altenor.bu01a.hardware.HardwareTimeController;

/*############################################################################*/
public class DummyBicycleController extends BicycleController
	{
	/**
	 * LOOP_NANOS is the period of the automatic rpm cycle in nanoseconds; HEART_RATE_LOOP_TIME is
	 * the heart-rate cycle in milliseconds.
	 */
	private static final long SLEEP_MILLIS	= 10 ;
	private static final int LOOP_NANOS		= 1410065408 ;
	private static final int HEART_RATE_LOOP_TIME = 60000 ;
	private static final int MIN_HEART_RATE	= 85 ;
	private static final int MAX_HEART_RATE	= 135 ;
	private float							_revolution ;
	private int								_pedalPos ;
	private boolean							_isRpmEnabled ;
	private boolean							_isPedalEnabled ;

	private long							_baseNanos ;
	private long							_sendPedalNanos ;

	private boolean							_isAutoRpmEnabled ;
	private boolean							_isAutoHeartRateEnabled ;
	private float							_heartRate ;
	private int								_heartRateTime ;
	private int								_heartRateSendTime ;
	private boolean							_isPulseEnabled ;

	/*------------------------------------------------------------------------*/
	public DummyBicycleController( HardwareManager manager, int commands )
		{
		super( manager, commands ) ;

		_isAutoRpmEnabled		= true ;
		_isAutoHeartRateEnabled	= true ;
		// -1 means no beat has been sent yet, so the next heartRate call starts timing from its
		// own time.
		_heartRateSendTime		= -1 ;

		_isRpmEnabled			= ( commands & COMMAND_NEED_RPM_SEND ) != 0 ;
		_isPedalEnabled			= ( commands & COMMAND_NEED_PEDAL_SEND ) != 0 ;
		}

	/*------------------------------------------------------------------------*/
	@Override
	public void _setHeartRatePulseEnabled( boolean value )
		{
		_isPulseEnabled			= value ;
		if ( ! value )
			{ _heartRateSendTime	= -1 ; }

		// In auto mode heartRate recomputes the interval each pass; otherwise the interval follows
		// the fixed _heartRate.
		if ( _isAutoHeartRateEnabled )
			{ _heartRateTime	= -1 ; }
		else
			{ _heartRateTime	= (int)( 60000.f / _heartRate ) ; }
		}

	/*------------------------------------------------------------------------*/
	@Override
	public void startWarmingup( )
		{
		super.startWarmingup() ;
		}

	/*------------------------------------------------------------------------*/
	@Override
	public void run( )
		{
		_baseNanos			= System.nanoTime() ;
		addHeartRate( 0.f, (short)0, false ) ;

		for (;;)
			{
			if (( getFlags() & FLAG_MASK_STOP ) != 0 )
				{ break ; }

			long nanos			= System.nanoTime() - _baseNanos ;
			if ( nanos < 0 )
				{ nanos				+= Long.MAX_VALUE ; }

			HardwareTimeController.convertAssembledTimeToMillis(
							HardwareTimeController.convertNanosToAssembledTime( nanos ) ) ;

			// Rpm and pedal entries are queued first; the returned flag says whether this pass
			// still needs a plain time entry.
			boolean addTimeArg	= revolution( nanos ) ;
			heartRate( HardwareTimeController.convertAssembledTimeToMillis(
							HardwareTimeController.convertNanosToAssembledTime(
									nanos ) ) ) ;

			if ( addTimeArg )
				{
				addTime(
								HardwareTimeController
									.convertNanosToAssembledTime( nanos ) ) ;
				}

			BicycleControlDelegate dlg	= getDelegate() ;
			if ( dlg != null )
				{ dlg.controlOnRecord( this ) ; }

			manageTorque() ;
			sendCommandBuffer() ;

	// スレッドを切り替える。
			sleep( SLEEP_MILLIS ) ;
			}		// run loop

	// ストップ時。
		getHardwareManager().stopBike() ;
		}

	/*------------------------------------------------------------------------*/
	private boolean revolution( long nanos )
		{
		float rpm ;
		if ( _isAutoRpmEnabled )
			{
	// 80〜120rpm の間を周期的に変化させる。
			rpm	= (float)( ( Math.sin(
									( nanos % LOOP_NANOS )
									* Math.PI * 2 / LOOP_NANOS ) + 1 ) * 20 + 80 ) ;
			}
		else
			{ rpm	= _revolution ; }

		boolean addTimeArg ;

		if ( _isRpmEnabled )
			{
			addRpm(
						HardwareTimeController
							.convertNanosToAssembledTime( nanos ),
						CalcTool.convertFloatRpmToInt( rpm ) ) ;
			addTimeArg		= false ;
			}
		else
			{ addTimeArg		= true ; }

		if ( _isPedalEnabled )
			{
			int pedalCount		= getPedalCount() ;
			// At zero or negative rpm no pedal entries are made and the pedal clock moves to now,
			// so pedalling later resumes from this time instead of catching up.
			if ( rpm <= 0.f )
				{
				_sendPedalNanos		= nanos ;
				return addTimeArg ;
				}
			// Nanoseconds per sensor position, 60e9 / (positions × rpm). Example: 60 positions at
			// 100 rpm gives 10,000,000 ns, about one position per 10 ms pass.
			long add			= Math.round( 60.e9 / ( pedalCount * rpm ) ) ;

			long pedalNanos		= _sendPedalNanos ;
			// Emits one entry for each position time that has passed since the last one sent,
			// wrapping _pedalPos back to 0 at the position count.
			for (;;)
				{
				pedalNanos			+= add ;
				if ( pedalNanos > nanos )
					{
					// False when an rpm or pedal entry already carries this tick's time.
					return addTimeArg && _sendPedalNanos != nanos ;
					}

				addPedalPosition(
						HardwareTimeController.convertNanosToAssembledTime(
								pedalNanos ),
						(short)_pedalPos,
						false ) ;

				++_pedalPos ;
				if ( _pedalPos >= pedalCount )
					{ _pedalPos	= 0 ; }
				_sendPedalNanos		= pedalNanos ;
				}
			}

		return addTimeArg ;
		}

	/*------------------------------------------------------------------------*/
	private void heartRate( int millis )
		{
		if ( ! _isPulseEnabled )
			{ return ; }

		if ( _isAutoHeartRateEnabled )
			{
	// MIN_HEART_RATE〜MAX_HEART_RATE の間を周期的に変化させた心拍間隔。
			_heartRateTime	= (int)( 60. * 1000 / (
							( MAX_HEART_RATE - MIN_HEART_RATE ) / 2.
							* ( 1. + Math.sin(
								( millis % HEART_RATE_LOOP_TIME )
								* Math.PI * 2 / HEART_RATE_LOOP_TIME ) )
							+ MIN_HEART_RATE ) ) ;
			}

		if ( _heartRateTime > 0 )
			{
			// The first beat after a reset is sent at once. After that, a single manageHeartRate
			// call covers however many whole intervals have passed, and _heartRateSendTime
			// advances by each of them.
			boolean enabled		= _heartRateSendTime < 0 ;
			if ( enabled )
				{
				_heartRateSendTime	= millis ;
				}
			else
				{
				while ( millis - _heartRateSendTime >= _heartRateTime )
					{
					_heartRateSendTime	+= _heartRateTime ;
					enabled				= true ;
					}
				}

			if ( enabled )
				{ manageHeartRate( _heartRateTime, true ) ; }
			}
		}

	/*------------------------------------------------------------------------*/
	@Override
	public void setRevolution( float rpm )
		{
		// A negative rpm switches back to the automatic cycle; zero or more fixes the rpm at that
		// value.
		_revolution			= rpm ;
		_isAutoRpmEnabled	= rpm < 0.f ;
		}

	/*------------------------------------------------------------------------*/
	@Override
	public void setHeartRate( float value )
		{
		// A negative value switches back to the automatic cycle. A fixed value becomes an interval
		// in milliseconds; for example, 120 gives 500.
		_heartRate				= value ;
		_isAutoHeartRateEnabled	= value < 0.f ;

		if ( ! _isAutoHeartRateEnabled )
			{ _heartRateTime	= (int)( 60000.f / _heartRate ) ; }
		}

	/*------------------------------------------------------------------------*/
	}
