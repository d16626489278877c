/*
 * Runs a NanoHTTPD server on the loopback address and routes each request by its URI path to a
 * controller. serve looks the path up first in a small LRU cache of controller instances and then
 * in a map from path to controller class. A class found in the map is created by reflection,
 * cached and used. Anything unmatched falls back to NanoHTTPD's base serve. Connections run on a
 * fixed pool of five threads that also tracks open handlers so they can be closed together. start
 * must run before getListeningPort reports a real port.
 */
package com.zennetra.picamera.httpserver;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import androidx.collection.LruCache;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.httpserver.controller.CameraCoverController;
import com.zennetra.picamera.httpserver.controller.MessagePictureController;
import com.zennetra.picamera.utils.AppPreferences;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalHttpServer {
    private static final String TAG = "LocalHttpServer";
    private static final int[] PORTS = {28910, 38209, 50020, 60024, 61010};

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile LocalHttpServer instance = null;
    private ProxyHttpServer server = null;
    /**
     * Holds at most five controller instances keyed by path; a cached controller is shared by
     * every request to that path, possibly on several pool threads at once.
     */
    private LruCache<String, HttpController> controllerCache = new LruCache<>(5);
    private Map<String, Class<? extends HttpController>> controllerClasses = new ArrayMap<>();
    private PoolAsyncRunner asyncRunner = new PoolAsyncRunner();

    private LocalHttpServer() {
        // Registers the two routable paths; each class needs a public no-argument constructor
        // because serve creates it with newInstance.
        controllerClasses.put(CameraCoverController.REQUEST_COVER_PATH, CameraCoverController.class);
        controllerClasses.put(MessagePictureController.PICTURE_PATH, MessagePictureController.class);
    }

    public static LocalHttpServer getInstance() {
        if (instance == null) {
            synchronized (LocalHttpServer.class) {
                if (instance == null) {
                    instance = new LocalHttpServer();
                }
            }
        }

        return instance;
    }

    public int getListeningPort() {
        if (server != null) {
            return server.getListeningPort();
        } else {
            AppLog.debug(TAG, "proxyHTTPD is null");
        }

        // Fallback when start has not yet created a server, so URLs built at that point name port
        // 80.
        return 80;
    }

    private class ProxyHttpServer extends NanoHTTPD {
        public ProxyHttpServer(int port) {
            super("127.0.0.1", port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            AppLog.debug(TAG, "queryParameterString: " + session.getQueryParameterString());
            AppLog.debug(TAG, "method: " + session.getMethod());

            Map<String, String> headerMap = session.getHeaders();
            if (headerMap != null) {
                AppLog.debug(TAG, "header size: " + headerMap.size());

                Set<Map.Entry<String, String>> set = headerMap.entrySet();
                for (Map.Entry<String, String> entry : set) {
                    AppLog.debug(TAG, "header key: " + entry.getKey() + ", name: " + entry.getValue());
                }
            } else {
                AppLog.debug(TAG, "header: null");
            }

            String path = session.getUri();
            AppLog.debug(TAG, "path: " + path);

            // An empty path logs an error and drops to the base serve at the end.
            if (TextUtils.isEmpty(path)) {
                Log.e(TAG, "ProxyHTTPD::serv() error. path is empty");
            } else {
                HttpController controller = null;

                controller = controllerCache.get(path);
                if (controller != null) {
                    return controller.handle(session);
                }

                Class<? extends HttpController> controllerClass = controllerClasses.get(path);
                if (controllerClass != null) {
                    try {
                        // A creation failure is only logged and nothing is cached; control falls
                        // through to the base serve, and the next request to the path tries again.
                        controller = controllerClass.newInstance();
                        controllerCache.put(path, controller);

                        return controller.handle(session);
                    } catch (IllegalAccessException | InstantiationException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.w(TAG, "ProxyHTTPD::serv() error. path is empty. not match path: '" + path + "'," +
                            " Please define controller");
                }
            }

            // Reached for an empty path, an unregistered path or a failed instantiation.
            return super.serve(session);
        }
    }

    /**
     * Creates the http server on the given port and starts it
     *
     * @return true if the server was started
     */
    private boolean startServer(int port) {
        try {
            this.server = new ProxyHttpServer(port);
            // Set before start so accepted connections run on the shared pool instead of
            // NanoHTTPD's default runner, which starts a new thread for each one.
            server.setAsyncRunner(asyncRunner);
            server.start();
            AppLog.debug(TAG, "listening port: " + server.getListeningPort());
        } catch (IOException ioe) {
            ioe.printStackTrace();

            return false;
        }

        return true;
    }

    public void start() {
        App app = App.getInstance();

        // 先尝试上次保存的端口
        int currentPort = AppPreferences.getLocalHttpPort(app);
        // -1 means no saved port; a saved port that binds is kept, and the preference is left
        // unchanged.
        if (-1 != currentPort && startServer(currentPort)) {
            return;
        }

        for (int i = 0; i < PORTS.length; i++) {
            int port = PORTS[i];
            // Example: if saved port 38209 failed above, the loop tries 28910, skips 38209, then
            // goes on with 50020.
            if (currentPort == port) { // 避免再次尝试上面已试过的端口号
                continue;
            }

            if (startServer(port)) {
                AppPreferences.setLocalHttpPort(app, port);
                return;
            }
        }

        // Port 0 asks the operating system for any free port, whose actual number is then read
        // back and saved.
        startServer(0); // 系统自动分配端口
        AppPreferences.setLocalHttpPort(app, server.getListeningPort());
    }

    public void stop() {
        server.stop();
    }

    private class PoolAsyncRunner implements NanoHTTPD.AsyncRunner {
        /**
         * At most five connections are handled at once; further handlers wait in the executor's
         * queue until a thread frees.
         */
        private ExecutorService executor = Executors.newFixedThreadPool(5);
        /**
         * Tracks handlers passed to exec that have not yet reported closed, so closeAll can close
         * them.
         */
        private Queue<NanoHTTPD.ClientHandler> queue = new ConcurrentLinkedQueue<>();

        @Override
        public void closeAll() {
            Iterator<NanoHTTPD.ClientHandler> it = queue.iterator();
            while (it.hasNext()) {
                it.next().close();
            }

            queue.clear();
        }

        @Override
        public void closed(NanoHTTPD.ClientHandler clientHandler) {
            queue.remove(clientHandler);
        }

        @Override
        public void exec(NanoHTTPD.ClientHandler code) {
            queue.add(code);
            executor.execute(code);
        }
    }
}
