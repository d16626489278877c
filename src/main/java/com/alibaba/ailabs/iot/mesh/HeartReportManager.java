/*
 * Pushes mesh network parameters to the multi-end bridge and then queues two mesh tasks built from
 * the same parameters. updateMeshNetworkParameters sizes a BatchParams from the device map, copies
 * its fields into BridgeOptions, and submits each task through offerBizRequest. offerBizRequest
 * places a task list on the packet queue of its first task's link; if there is no link or queue,
 * it reports error -30 to every task's callback.
 */
package com.alibaba.ailabs.iot.mesh;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.ailabs.iot.mesh.network.MeshNetworkManager;
import com.alibaba.ailabs.iot.mesh.util.HexUtils;
import com.alibaba.ailabs.iot.mesh.task.MeshTask;
import com.alibaba.ailabs.iot.mesh.task.MeshTask.BatchParams;
import com.alibaba.ailabs.iot.mesh.task.MeshTaskFactory;
import com.alibaba.ailabs.iot.mesh.callback.MeshCallback;
import com.alibaba.android.multiendinonebridge.BridgeOptions;
import com.alibaba.android.multiendinonebridge.IoTMultiendInOneBridge;

import app.mesh.model.ProductDetail;
import common.android.core.util.log.Logger;
import protocol.PacketQueue;
import protocol.ProtocolStack;
import protocol.codec.KeyFormatter;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class HeartReportManager {

    private Handler handler;

    /**
     * Binds the handler to the looper of whichever thread first calls getInstance, because the
     * holder class is initialized on that first call; a thread without a looper gets the main looper.
     */
    private HeartReportManager() {
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /**
     * The holder class defers creating the instance until the first getInstance call, and JVM
     * class initialization runs that creation exactly once.
     */
    private static class SingletonHolder {

        private static final HeartReportManager instance = new HeartReportManager();

    }

    public static HeartReportManager getInstance() {

        return SingletonHolder.instance;
    }

    /**
     * Hands the tasks to the packet queue of the first task's link; when no queue is
     * available, every task's callback gets an internal error.
     */
    public void offerBizRequest(List<MeshTask> bizOnceTasks) {
        String tag = "BleMeshHeartReportManager";
        Logger.log(tag, "offerBizRequest");
        // A null or empty list returns without touching any queue or callback.
        if (bizOnceTasks == null || bizOnceTasks.size() == 0) {
            return;
        }
        boolean isSuccess = false;
        // Only the first task's link is consulted, and the whole list goes to that link's queue.
        ProtocolStack.Link link = bizOnceTasks.get(0).getLink();
        if (link != null) {
            PacketQueue packetQueue = link.getQueue();
            if (packetQueue != null) {
                packetQueue.enqueue(bizOnceTasks);
                isSuccess = true;
            }
        }
        if (!isSuccess) {
            // Each task gets its own failure callback, so a list of two tasks produces two -30
            // reports.
            for (MeshTask task : bizOnceTasks) {
                HexUtils.reportError(task.getCallback(), -30, "Internal error");
            }
        }
    }

    public void updateMeshNetworkParameters() {
        String tag = "BleMeshHeartReportManager";
        Logger.log(tag, "updateMeshNetworkParameters");
        ConcurrentHashMap<String, ProductDetail> deviceMap = MeshNetworkManager.getInstance().getDeviceMap();
        // With no known devices, neither the bridge update nor any task is sent.
        if (deviceMap == null || deviceMap.size() <= 0) {
            return;
        }
        final BatchParams meshNetParams = BatchParams.of(deviceMap.size());

        // The link comes from the current network and is dereferenced without a null check, so a
        // network must already be set up.
        ProtocolStack.Link link = MeshManager.getInstance().getNetwork().getLink();

        String networkKey = KeyFormatter.format(link.getNetworkKey(), false);
        BridgeOptions bridgeOptions = new BridgeOptions();
        // The bridge is enabled only when mode equals 0x01, and type is fixed at 3. The remaining
        // fields are narrowed to bytes that keep the low 8 bits, so 0x105 would become 0x05.
        bridgeOptions.enabled = meshNetParams.mode == 0x01;
        bridgeOptions.type = 3;
        bridgeOptions.priority = (byte) meshNetParams.priority;
        bridgeOptions.status = (byte) meshNetParams.status;
        bridgeOptions.flags = (byte) meshNetParams.flags;
        bridgeOptions.reserved = (byte) meshNetParams.reserved;
        bridgeOptions.version = (byte) meshNetParams.version;

        IoTMultiendInOneBridge.getInstance().updateMeshNetworkParameters(networkKey, bridgeOptions);

        // Two passes mutate the same BatchParams. The first uses task flag 0x05 with node flag
        // 0x05, and the second uses 0x03 with 0x02. The bridge receives its flags before either
        // pass changes them.
        for (int i = 0; i < 2; i++) {
            int meshTaskFlag = i == 0 ? 0x05 : 0x03;
            int meshNodeFlag = i == 0 ? 0x05 : 0x02;
            meshNetParams.setFlags(meshTaskFlag);
            // The callbacks only log their result, so a task failure never reaches the caller of
            // this method.
            MeshTask meshTask = MeshTaskFactory.createTask(meshNetParams.getPriority(), meshNodeFlag, new MeshCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    String tag = "BleMeshHeartReportManager";
                    Logger.d(tag, "updateMeshNetworkParameters onSuccess() called with: result = [" + result + "]");
                }

                @Override
                public void onFailure(int errorCode, String desc) {
                    String tag = "BleMeshHeartReportManager";
                    Logger.d(tag, "updateMeshNetworkParameters onFailure() called with: errorCode = [" + errorCode + "], desc = [" + desc + "]");
                }
            });

            // Each task is wrapped in its own list, so each pass does a separate enqueue, or
            // raises a separate error if no queue exists.
            List<MeshTask> bizOnceTasks = new LinkedList<>();
            bizOnceTasks.add(meshTask);
            offerBizRequest(bizOnceTasks);
        }
    }
}
