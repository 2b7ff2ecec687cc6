/*
 * Holds references to every list of one recorded run, its program, and optional extra data. Each
 * field has a plain getter and setter, and clear drops all seven references without touching the
 * lists themselves.
 */
package jp.co.altenor.bu01a.data;

import jp.co.altenor.bu01a.data.list.EventFlagDataList;
import jp.co.altenor.bu01a.data.list.HeartRateDataList;
import jp.co.altenor.bu01a.data.list.PedalPulseDataList;
import jp.co.altenor.bu01a.data.list.RevolutionDataList;
import jp.co.altenor.bu01a.data.list.TorqueDataList;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;

/**
 * The lists of one record and the program it ran. The App keeps one instance and clears it in
 * place.
 */
public class RecordDataSet
{
	private PedalPulseDataList _pedalPulseDataList;
	private HeartRateDataList _heartRateDataList;
	private ProgramDataList _programDataList;
	private RevolutionDataList _revolutionDataList;
	private TorqueDataList _torqueDataList;
	private EventFlagDataList _eventFlagDataList;
	private ExtendData _extendData;

	/**
	 * After clear, every getter returns null until its setter runs again, so readers must handle
	 * null lists; a list already handed out stays usable by whoever holds it.
	 */
	public void clear()
	{
		_pedalPulseDataList = null;
		_heartRateDataList = null;
		_programDataList = null;
		_revolutionDataList = null;
		_torqueDataList = null;
		_eventFlagDataList = null;
		_extendData = null;
	}

	/**
	 * Setters store the given reference as is, with no copy and no null check, so later changes to
	 * a list are seen through the getter.
	 */
	public PedalPulseDataList getPedalPulseDataList()				{ return _pedalPulseDataList; }
	public void setPedalPulseDataList(PedalPulseDataList list)		{ _pedalPulseDataList = list; }
	public HeartRateDataList getHeartRateDataList()					{ return _heartRateDataList; }
	public void setHeartRateDataList(HeartRateDataList list)		{ _heartRateDataList = list; }
	public ProgramDataList getProgramDataList()						{ return _programDataList; }
	public void setProgramDataList(ProgramDataList list)			{ _programDataList = list; }
	public RevolutionDataList getRevolutionDataList()				{ return _revolutionDataList; }
	public void setRevolutionDataList(RevolutionDataList list)		{ _revolutionDataList = list; }
	public TorqueDataList getTorqueDataList()						{ return _torqueDataList; }
	public void setTorqueDataList(TorqueDataList list)				{ _torqueDataList = list; }
	public EventFlagDataList getEventFlagDataList()					{ return _eventFlagDataList; }
	public void setEventFlagDataList(EventFlagDataList list)		{ _eventFlagDataList = list; }
	public ExtendData getExtendData()								{ return _extendData; }
	public void setExtendData(ExtendData extendData)				{ _extendData = extendData; }
}
