package protocol;

import com.alibaba.ailabs.iot.mesh.task.MeshTask;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Tasks waiting for a link, sent in the order they were queued.
 */
public class PacketQueue extends LinkedBlockingQueue<MeshTask> {

    public void enqueue(List<MeshTask> tasks) {
        addAll(tasks);
    }
}
