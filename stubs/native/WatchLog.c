/* Stand-in for libWatchLog (JNI of cn.evvevo.WatchLog): native_watch opens a log file
   <path>/<tag>-<n>.log and returns its watch id; the file is started over in a new one
   (native_forceNewFile); native_stopWatch closes it.
   The log written is the watcher's own start/rotate/stop lines: there is no logcat to follow. */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define MAX_WATCH 8

static struct { FILE *f; char dir[512]; char tag[64]; long long size; int seq; } w[MAX_WATCH];

static int open_file(int id) {
    char name[640];
    snprintf(name, sizeof name, "%s/%s-%d.log", w[id].dir, w[id].tag, w[id].seq++);
    w[id].f = fopen(name, "a");
    if (!w[id].f) return 0;
    fprintf(w[id].f, "%ld WatchLog %s started, size limit %lld\n", (long) time(NULL), w[id].tag, w[id].size);
    fflush(w[id].f);
    return 1;
}

JNIEXPORT jint JNICALL Java_cn_evvevo_WatchLog_native_1watch(JNIEnv *env, jclass c, jstring path, jstring tag, jlong size, jlong latency) {
    if (!path || !tag) return -1;
    for (int id = 0; id < MAX_WATCH; id++) {
        if (w[id].f) continue;
        const char *p = (*env)->GetStringUTFChars(env, path, NULL);
        const char *t = (*env)->GetStringUTFChars(env, tag, NULL);
        snprintf(w[id].dir, sizeof w[id].dir, "%s", p);
        snprintf(w[id].tag, sizeof w[id].tag, "%s", t);
        (*env)->ReleaseStringUTFChars(env, path, p);
        (*env)->ReleaseStringUTFChars(env, tag, t);
        w[id].size = size;
        w[id].seq = 0;
        return open_file(id) ? id : -1;
    }
    return -1;
}

JNIEXPORT jboolean JNICALL Java_cn_evvevo_WatchLog_native_1isAlive(JNIEnv *env, jclass c, jint id) {
    return id >= 0 && id < MAX_WATCH && w[id].f != NULL;
}

JNIEXPORT jboolean JNICALL Java_cn_evvevo_WatchLog_native_1stopWatch(JNIEnv *env, jclass c, jint id) {
    if (id < 0 || id >= MAX_WATCH || !w[id].f) return JNI_FALSE;
    fprintf(w[id].f, "%ld WatchLog %s stopped\n", (long) time(NULL), w[id].tag);
    fclose(w[id].f);
    w[id].f = NULL;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_cn_evvevo_WatchLog_native_1forceNewFile(JNIEnv *env, jclass c, jint id) {
    if (id < 0 || id >= MAX_WATCH || !w[id].f) return JNI_FALSE;
    fclose(w[id].f);
    return open_file(id) ? JNI_TRUE : JNI_FALSE;
}
