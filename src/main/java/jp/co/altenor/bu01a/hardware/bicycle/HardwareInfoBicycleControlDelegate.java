/*
 * Fetches hardware info by sending queued command parameters through command 81 while recording,
 * at most one send per controlOnRecord call. Each parameter is marked as failed in HardwareInfo
 * until onHardwareReceiveInfo stores its reply, and a parameter left unanswered for 1 s goes back
 * to the end of the queue. When the queue empties it reports success; if a send is still pending
 * 10 s after attachment it reports failure. Both reports go through addOtherData after the
 * listener is cleared.
 */
package jp.co.altenor.bu01a.hardware.bicycle;

import java.util.ArrayDeque;
import java.util.Queue;

import jp.co.altenor.bu01a.hardware.HardwareDefine;
import jp.co.altenor.bu01a.hardware.HardwareListeners;
import jp.co.altenor.bu01a.hardware.IHardwareCommand;
import jp.co.altenor.bu01a.hardware.info.HardwareInfo;
import jp.co.altenor.lib.util.MethodLog;

public class HardwareInfoBicycleControlDelegate extends BicycleControlDelegate implements HardwareListeners.OnHardwareReceiveInfoListener
{
    private HardwareInfo _info;

    private Queue<Integer> _queue;

    /**
     * -1 when no command awaits a reply, otherwise the parameter last sent.
     */
    private int _lastSendingCommandId;
    private long _lastSendingTime;
    private long _startTime;

    public HardwareInfoBicycleControlDelegate(BicycleController controller, int[] paramArray) {
        _info = controller.getHardwareManager().getHardwareInfo();

        controller.getListenerController().setOnHardwareReceiveInfoListener(this);

        _queue = new ArrayDeque<Integer>();
        _lastSendingCommandId = -1;

        // Parameters that HardwareDefine rejects are only logged and never sent.
        for (int param : paramArray) {
            if (HardwareDefine.isCommandParam(param)) {
                // 応答があるまでは_infoに失敗として記録しておく
                _info.addFailure(param);

                _queue.add(param);
            } else {
                MethodLog.e("paramArray内のパラメタ%dは不当", param);
            }
        }
    }

    @Override
    public void didAttachController(BicycleController controller) {
        _startTime = System.currentTimeMillis();
    }

    @Override
    public void controlOnRecord(BicycleController controller) {
        if (_lastSendingCommandId >= 0) {
            long passed = System.currentTimeMillis() - _startTime;
            // The timeout counts from attachment, not from this send, so all retries share one 10
            // s budget.
            if (passed > 10 * 1000) { // 10秒間でタイムアウト
                finish(controller, false);
            } else {
                long diff = System.currentTimeMillis() - _lastSendingTime;
                if (diff >= 1 * 1000) { // 1秒で応答なければ再送する
                    // The unanswered parameter goes to the back of the queue, so other queued
                    // parameters are sent before it again.
                    _queue.add(_lastSendingCommandId);
                    _lastSendingCommandId = -1;
                }
            }
        } else {
            if (_queue.size() == 0) {
                finish(controller, true);
            } else {
                int param = _queue.poll();
                controller.write(81, _lastSendingCommandId = param);
                _lastSendingTime = System.currentTimeMillis();
            }
        }
    }

    private void finish(BicycleController controller, boolean ret) {
        // リスナーを解除する
        controller.getListenerController().setOnHardwareReceiveInfoListener(null);

        // Reports 1 for completion or 0 for timeout.
        controller.addOtherData(IHardwareCommand.OTHER_DATA_VALUE_FINISH_HARDWARE_INFO, ret ? 1 : 0, 0);
    }

    @Override
    public void stop(BicycleController controller) {
        // リスナーを解除する
        controller.getListenerController().setOnHardwareReceiveInfoListener(null);
    }

    @Override
    public void onHardwareReceiveInfo(int command, int data) {
        // Either way the data is stored; a reply to the awaited command frees the slot for the
        // next send.
        if (command == _lastSendingCommandId) {
            _lastSendingCommandId = -1;
        } else {
            // _lastSendingCommandIdが違うので、何か別のものが送られてきたと分かる。が、“応答があった”のは事実
            _lastSendingCommandId = command;
        }

        _info.setHardwareInfo(command, data);
    }
}
