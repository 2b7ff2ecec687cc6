/*
 * Round-trips recording lists through the two forms a result is saved in. Each list's createJSON
 * goes under its JSON_KEY in one JSONObject, and the sample bytes are written in sequence to one
 * DataOutputStream. Loading must read the lists in the order they were written, because each
 * create consumes its part of the shared stream; EventFlagDataList uses JSON only. The second test
 * feeds hand-written revision 1 heart-rate bytes and checks their conversion. It also checks that
 * short data and an unknown revision load as null.
 */
package jp.co.altenor.bu01a.data.list;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.altenor.bu01a.AppDefine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataListTest {

	/** A run's lists take samples, are saved as one JSON plus one .dat stream, and read back. */
	@Test
	public void recordSaveAndLoadResultLists() throws Exception {
		TorqueDataList torque = TorqueDataList.create(4, 100);
		HeartRateDataList hr = HeartRateDataList.create(4, 1000);
		PedalPulseDataList pedal = PedalPulseDataList.create(4, 100, 2, 6.0f);
		AssembledTimeDataList assembled = new AssembledTimeDataList(4);
		EventFlagDataList events = EventFlagDataList.create();
		// 30 s at 100 ms, the heart rate once a second, as the aggregater appends them.
		for (int t = 100; t <= 30000; t += 100) {
			// t / 10000 spans 0.01 to 3.0 kp; the sample at t = 15000 holds 1.5.
			torque.addRecordingTorque(TorqueDataList.convertToRecordingTorque(t / 10000.0f));
			// t % 7 gives pulse counts 0 to 6.
			pedal.addPedalPulseCount((byte)(t % 7));
			assembled.addAssembledTime(t);
			events.addEventFlag(t);
			// Adds entries until the total time is within 1000 ms of t. At t = 1000 the total is
			// 0, so one entry is added and the total becomes 1000; by t = 30000 there are 30, as
			// asserted.
			while (t >= hr.getTotalTime() + 1000) {
				// The third entry, index 2, carries the sensor-disconnect state that is checked
				// after reload.
				boolean lost = hr.getCount() == 2;
				hr.addHeartRate(72.3f, lost ? AppDefine.HEART_RATE_STATE_SENSOR_DISCONNECT : 0);
			}
		}
		assertEquals(30000, torque.getTotalTime());
		assertEquals(30, hr.getCount());

		JSONObject file = new JSONObject();
		file.put(TorqueDataList.JSON_KEY, torque.createJSON());
		file.put(HeartRateDataList.JSON_KEY, hr.createJSON());
		file.put(PedalPulseDataList.JSON_KEY, pedal.createJSON());
		file.put(AssembledTimeDataList.JSON_KEY, assembled.createJSON());
		file.put(EventFlagDataList.JSON_KEY, events.createJSON());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// && short-circuits, so a failed save skips the rest; this order must match the read order
		// below.
		assertTrue(torque.save(out) && hr.save(out) && pedal.save(out) && assembled.save(out));
		out.close();

		// Reparsing from text makes the load see only what survives serialization.
		JSONObject json = new JSONObject(file.toString());
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		TorqueDataList torque2 = TorqueDataList.create(json.getJSONObject(TorqueDataList.JSON_KEY), in);
		HeartRateDataList hr2 = HeartRateDataList.create(json.getJSONObject(HeartRateDataList.JSON_KEY), in);
		PedalPulseDataList pedal2 = PedalPulseDataList.create(json.getJSONObject(PedalPulseDataList.JSON_KEY), in);
		AssembledTimeDataList assembled2 = AssembledTimeDataList.create(json.getJSONObject(AssembledTimeDataList.JSON_KEY), in);
		EventFlagDataList events2 = EventFlagDataList.create(json.getJSONObject(EventFlagDataList.JSON_KEY));
		// End of stream shows the four readers consumed exactly the bytes written.
		assertEquals(-1, in.read());

		assertEquals(100, torque2.getUnitTime());
		// 14950 / 100 gives index 149, the sample for t = 15000, whose torque 15000 / 10000 is
		// exactly 1.5.
		assertEquals(1.5f, torque2.getFloatTorqueAtIndex(torque2.getIndexAtMillis(14950)), 0f);
		// 30001 ms is past the last sample, and -1.0 comes back for it.
		assertEquals(-1.0f, torque2.getFloatTorqueAtIndex(torque2.getIndexAtMillis(30001)), 0f);
		assertEquals(1000, hr2.getUnitTime());
		// Heart rate is kept in 1/64 bpm: 72.3 × 64 = 4627.2 is stored as 4627, which reads back
		// as 4627 / 64 = 72.296875.
		assertEquals(72.296875f, HeartRateDataList.convertHeartRateFromInnerHeartRate(hr2.getInnerHeartRateAtIndex(0)), 0f);
		assertEquals(AppDefine.HEART_RATE_STATE_SENSOR_DISCONNECT,
				HeartRateDataList.convertHeartRateStateFromInnerHeartRate(hr2.getInnerHeartRateAtIndex(2)));
		assertEquals(2, pedal2.getSensorCount());
		assertEquals(6.0f, pedal2.getDistancePerRolling(), 0f);
		assertEquals(300, pedal2.getCount());
		assertEquals(pedal.getPedalPulseCountAtIndex(299), pedal2.getPedalPulseCountAtIndex(299));
		assertEquals(30000L, assembled2.getAssembledTimeAtIndex(299));
		assertEquals(300, events2.getCount());
		assertEquals(30000, events2.getEventFlagTimeAtIndex(299));
		final List<Integer> seen = new ArrayList<Integer>();
		// The range crosses the segment border at entry 128 (12900 ms | 13000 ms).
		assertEquals(11, events2.getEventFlagDatas(12500, 13500, new EventFlagDataList.EventFlagDataReceiver() {
			@Override
			public void receiveEventFlagData(int eventFlagTime) {
				seen.add(eventFlagTime);
			}
		}));
		assertEquals(Integer.valueOf(12500), seen.get(0));
		assertEquals(Integer.valueOf(13500), seen.get(10));
	}

	/** Revision 1 heart rates (whole bpm) read back ×64; other revisions and short data are refused. */
	@Test
	public void heartRateRevisionsAndBrokenData() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Two revision-1 entries, one short each: a whole 75 bpm, then the disconnect state.
		out.writeShort(75);
		out.writeShort(AppDefine.HEART_RATE_STATE_SENSOR_DISCONNECT);
		out.close();
		// count 2 matches the two shorts written.
		JSONObject json = new JSONObject("{\"revision\":1,\"unitTime\":1000,\"count\":2}");

		HeartRateDataList hr = HeartRateDataList.create(json, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		// Whole bpm from revision 1 converts to 75.0 through the ×64 inner form.
		assertEquals(75.0f, HeartRateDataList.convertHeartRateFromInnerHeartRate(hr.getInnerHeartRateAtIndex(0)), 0f);
		assertEquals(AppDefine.HEART_RATE_STATE_SENSOR_DISCONNECT,
				HeartRateDataList.convertHeartRateStateFromInnerHeartRate(hr.getInnerHeartRateAtIndex(1)));

		json.put("count", 3);
		// count 3 asks for a third short the stream lacks, so create returns null.
		assertNull(HeartRateDataList.create(json, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
		json.put("count", 2).put("revision", 3);
		// With a matching count, revision 3 alone is refused.
		assertNull(HeartRateDataList.create(json, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
	}
}
