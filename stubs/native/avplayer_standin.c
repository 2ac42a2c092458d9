/*
 * Stand-in for the camera maker's native device SDK (libQBase, libwebrtc_audio, libAVPlayer:
 * player, P2P link and MQTT client), which cannot be had. It exports every native method of
 * com.selnevik.NativeAgent, returns success, and plays the device's side where a call asks for an
 * answer, through NativeAgent's own callbacks:
 *   addMqttClient        -> onMqttMessageCallback(1, 1 = connected, clientid, gid = clientid, topic, "")
 *   destroyMqtt          -> onMqttMessageCallback(2, 0, clientid, clientid, "", "")
 *   avConnect            -> onNativeMsgCallBack(11, deviceId)            (P2P link up)
 *   avDisConnect         -> onNativeMsgCallBack(21, deviceId)            (P2P link lost)
 *   avStartLive          -> onNativeVideoCallBack(1, 1), then (1, 0)     (buffering, then playing)
 *   avScanWifi, avGetWifiAndSetTimeZone -> onNativeMsgCallBack(10, {"message":{"response":{... scan_result_array}}})
 *   avGetPasswdFetch     -> onNativeMsgCallBack(10, {"message":{"response":{"passwd":...}}})
 *   avGetPlaybackTimeRange(yyyymmdd) -> onNativeSDPlayBackTime(day, n, times, types)
 *   avStartPlayback(day, id, begin, end) -> onNativeVideoCallBack(1, 0), onNativePlaybackCallBack(0)
 *   avSeekPlayback(id, time) -> onNativePlaybackCallBack(minutes from the playback's begin to time)
 *   avNotificationHistory(page, from, to) -> onNativeMsgCallBack(10, history_record_resp), each
 *                           record a minute of recording (rec_offset 60)
 *   onSnapshot(file)     -> writes a small image file; onStartRecordMP4/onStopRecordMP4 write a file.
 * The device's networks and SD-card records come from system properties, the stand-in's settings:
 *   standin.wifi    = "ssid:rssi:auth_mode,..."     (networks the camera sees)
 *   standin.records = "epochSeconds:type,..."       (type 0 plain recording, else alarm)
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static JavaVM *vm;
static jobject agent;          /* the NativeAgent given to setCallBack */
static FILE *recording;
static char current_device[128];

JNIEXPORT jint JNI_OnLoad(JavaVM *jvm, void *reserved) { vm = jvm; return JNI_VERSION_1_6; }

static void copy_str(JNIEnv *env, jstring s, char *out, size_t n)
{
    out[0] = 0;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, n, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

/* System.getProperty(name) into out, "" when unset. */
static void property(JNIEnv *env, const char *name, char *out, size_t n)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring v = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, name));
    copy_str(env, v, out, n);
}

static jmethodID method(JNIEnv *env, const char *name, const char *sig)
{
    return (*env)->GetMethodID(env, (*env)->GetObjectClass(env, agent), name, sig);
}

static void msg_callback(JNIEnv *env, int status, const char *text)
{
    if (agent == NULL) return;
    (*env)->CallVoidMethod(env, agent, method(env, "onNativeMsgCallBack", "(ILjava/lang/String;)V"),
                           status, (*env)->NewStringUTF(env, text));
}

static void mqtt_callback(JNIEnv *env, int status, int code, jstring clientid, jstring topic)
{
    if (agent == NULL) return;
    jstring empty = (*env)->NewStringUTF(env, "");
    (*env)->CallVoidMethod(env, agent,
        method(env, "onMqttMessageCallback", "(IILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V"),
        status, code, clientid, clientid, topic ? topic : empty, empty);
}

static void video_callback(JNIEnv *env, int status, int type)
{
    if (agent == NULL) return;
    (*env)->CallVoidMethod(env, agent, method(env, "onNativeVideoCallBack", "(II)V"), status, type);
}

static void pts_callback(JNIEnv *env, int t)
{
    if (agent == NULL) return;
    (*env)->CallVoidMethod(env, agent, method(env, "onNativePlaybackCallBack", "(I)V"), t);
}

/* JSON string escaping of s into out. */
static void json_escape(const char *s, char *out, size_t n)
{
    size_t j = 0;
    for (; *s && j + 3 < n; s++) {
        if (*s == '"' || *s == '\\') out[j++] = '\\';
        out[j++] = *s;
    }
    out[j] = 0;
}

/* The response object is JSON text inside the "response" string, as the fragments parse it. */
static void send_response(JNIEnv *env, const char *response)
{
    size_t n = strlen(response) * 2 + 64;
    char *esc = malloc(n), *msg = malloc(n + 64);
    json_escape(response, esc, n);
    snprintf(msg, n + 64, "{\"message\":{\"response\":\"%s\"}}", esc);
    msg_callback(env, 10, msg);
    free(esc);
    free(msg);
}

static int day_of(time_t t)
{
    struct tm tm;
    localtime_r(&t, &tm);
    return (tm.tm_year + 1900) * 10000 + (tm.tm_mon + 1) * 100 + tm.tm_mday;
}

#define MAX_RECORDS 512
static long rec_time[MAX_RECORDS];
static int rec_type[MAX_RECORDS];

static int load_records(JNIEnv *env)
{
    char buf[8192], *save = NULL;
    int n = 0;
    property(env, "standin.records", buf, sizeof buf);
    for (char *tok = strtok_r(buf, ",", &save); tok && n < MAX_RECORDS; tok = strtok_r(NULL, ",", &save)) {
        char *colon = strchr(tok, ':');
        rec_time[n] = atol(tok);
        rec_type[n] = colon ? atoi(colon + 1) : 0;
        n++;
    }
    return n;
}

#define AGENT(ret, name) JNIEXPORT ret JNICALL Java_com_selnevik_NativeAgent_##name

AGENT(void, setCallBack)(JNIEnv *env, jobject self)
{
    if (agent) (*env)->DeleteGlobalRef(env, agent);
    agent = (*env)->NewGlobalRef(env, self);
}

AGENT(void, initPlayer)(JNIEnv *env, jobject self) {}
AGENT(jint, onStartPlayer)(JNIEnv *env, jobject self) { return 0; }
AGENT(jint, onStopPlayer)(JNIEnv *env, jclass c) { return 0; }

AGENT(jint, onMqttPublishMsg)(JNIEnv *env, jclass c, jstring id, jstring topic, jstring msg) { return 0; }
AGENT(jint, onMqttUnSubTopic)(JNIEnv *env, jclass c, jstring id, jstring topic) { return 0; }
AGENT(jint, onMqttSubTopic)(JNIEnv *env, jclass c, jstring id, jstring topic) { return 0; }

AGENT(jint, destroyMqtt)(JNIEnv *env, jclass c, jstring id)
{
    mqtt_callback(env, 2, 0, id, NULL);
    return 0;
}

AGENT(jint, destroyAllMqtt)(JNIEnv *env, jclass c) { return 0; }

AGENT(jint, addMqttClient)(JNIEnv *env, jclass c, jstring id, jstring url, jint port, jstring comment,
                           jstring commtype, jstring passwd, jstring topic)
{
    mqtt_callback(env, 1, 1, id, topic);
    return 0;
}

AGENT(void, init)(JNIEnv *env, jclass c, jint w, jint h) {}
AGENT(void, initGlRender)(JNIEnv *env, jclass c, jstring id, jint w, jint h) {}
AGENT(void, step)(JNIEnv *env, jclass c, jfloat a, jfloat b, jfloat d) {}
AGENT(void, stepGlRender)(JNIEnv *env, jclass c, jstring id, jfloat a, jfloat b, jfloat d) {}

AGENT(jint, onStartRecordMP4)(JNIEnv *env, jobject self, jstring file)
{
    char path[1024];
    copy_str(env, file, path, sizeof path);
    if (recording) fclose(recording);
    recording = fopen(path, "wb");
    if (recording == NULL) return -1;
    /* an MP4 "ftyp" box: the file starts as a recording would */
    static const unsigned char ftyp[] = {0,0,0,0x18,'f','t','y','p','i','s','o','m',0,0,2,0,'i','s','o','m','m','p','4','1'};
    fwrite(ftyp, 1, sizeof ftyp, recording);
    return 0;
}

AGENT(jint, onStopRecordMP4)(JNIEnv *env, jobject self)
{
    if (recording == NULL) return -1;
    fclose(recording);
    recording = NULL;
    return 0;
}

/* A 1x1 grey PNG: what the stand-in camera "sees". */
static const unsigned char png[] = {
    0x89,0x50,0x4E,0x47,0x0D,0x0A,0x1A,0x0A,0x00,0x00,0x00,0x0D,0x49,0x48,0x44,0x52,
    0x00,0x00,0x00,0x01,0x00,0x00,0x00,0x01,0x08,0x00,0x00,0x00,0x00,0x3A,0x7E,0x9B,
    0x55,0x00,0x00,0x00,0x0A,0x49,0x44,0x41,0x54,0x78,0x9C,0x63,0x68,0x00,0x00,0x00,
    0x82,0x00,0x81,0x77,0xCD,0x72,0xB6,0x00,0x00,0x00,0x00,0x49,0x45,0x4E,0x44,0xAE,
    0x42,0x60,0x82};

AGENT(jint, onSnapshot)(JNIEnv *env, jobject self, jstring file)
{
    char path[1024];
    copy_str(env, file, path, sizeof path);
    FILE *f = fopen(path, "wb");
    if (f == NULL) return -1;
    fwrite(png, 1, sizeof png, f);
    fclose(f);
    return 0;
}

AGENT(jint, onStartAudio)(JNIEnv *env, jobject self) { return 0; }
AGENT(jint, onStopAudio)(JNIEnv *env, jobject self) { return 0; }
AGENT(jint, onAudioMute)(JNIEnv *env, jobject self, jint state) { return 0; }

AGENT(jint, avInit)(JNIEnv *env, jobject self, jstring id, jint port, jstring tag, jint mount) { return 0; }

AGENT(jint, avConnect)(JNIEnv *env, jobject self, jstring id, jstring topic)
{
    copy_str(env, id, current_device, sizeof current_device);
    msg_callback(env, 11, current_device);
    return 0;
}

AGENT(jint, avStartLive)(JNIEnv *env, jclass c)
{
    video_callback(env, 1, 1);
    video_callback(env, 1, 0);
    return 0;
}

AGENT(jint, avStop)(JNIEnv *env, jclass c) { return 0; }

AGENT(jint, avDisConnect)(JNIEnv *env, jclass c)
{
    if (current_device[0]) msg_callback(env, 21, current_device);
    current_device[0] = 0;
    return 0;
}

AGENT(jint, avFindDevice)(JNIEnv *env, jclass c, jstring id) { return 0; }
AGENT(jint, avAnswer)(JNIEnv *env, jclass c, jint answer) { return 0; }

AGENT(jint, avScanWifi)(JNIEnv *env, jclass c)
{
    char nets[4096], array[8192] = "[", entry[512], esc[600], *save = NULL;
    property(env, "standin.wifi", nets, sizeof nets);
    int first = 1;
    for (char *tok = strtok_r(nets, ",", &save); tok; tok = strtok_r(NULL, ",", &save)) {
        char ssid[128] = "", auth[64] = "";
        int rssi = 0;
        sscanf(tok, "%127[^:]:%d:%63s", ssid, &rssi, auth);
        snprintf(entry, sizeof entry, "{\"ssid\":\"%s\",\"rssi\":\"%d\",\"auth_mode\":\"%s\"}", ssid, rssi, auth);
        json_escape(entry, esc, sizeof esc);   /* each element is JSON text in a string */
        if (strlen(array) + strlen(esc) + 8 >= sizeof array) break;
        strcat(array, first ? "\"" : ",\"");
        strcat(array, esc);
        strcat(array, "\"");
        first = 0;
    }
    strcat(array, "]");
    char response[12288];
    snprintf(response, sizeof response, "{\"device_id\":\"%s\",\"scan_result_array\":%s}",
             current_device[0] ? current_device : "AP0000000001", array);
    send_response(env, response);
    return 0;
}

/* The camera's own access point answers with the networks it sees, as a scan does. */
AGENT(jint, avGetWifiAndSetTimeZone)(JNIEnv *env, jclass c, jstring id, jstring zone)
{
    return Java_com_selnevik_NativeAgent_avScanWifi(env, c);
}
AGENT(jint, avSetWifi)(JNIEnv *env, jclass c, jint ch, jstring ssid, jstring pw, jstring enc, jstring email) { return 0; }

AGENT(jint, avGetPasswdFetch)(JNIEnv *env, jclass c, jstring email, jlong num)
{
    char mail[256], response[512];
    copy_str(env, email, mail, sizeof mail);
    /* the device's key for this user: derived from the e-mail and the request time */
    unsigned long h = 5381;
    for (char *p = mail; *p; p++) h = h * 33 + (unsigned char)*p;
    snprintf(response, sizeof response, "{\"passwd\":\"%lx/%lx\"}", h & 0xffffff, (unsigned long)num & 0xffff);
    send_response(env, response);
    return 0;
}

AGENT(jint, avPlaybackQuick)(JNIEnv *env, jclass c, jint interval) { return 0; }

AGENT(jint, avGetPlaybackTimeRange)(JNIEnv *env, jclass c, jint day)
{
    int n = load_records(env), count = 0;
    jint times[MAX_RECORDS], types[MAX_RECORDS];
    for (int i = 0; i < n; i++) {
        if (day_of(rec_time[i]) == day) {
            times[count] = (jint)rec_time[i];
            types[count] = rec_type[i];
            count++;
        }
    }
    if (agent == NULL) return 0;
    jintArray t = (*env)->NewIntArray(env, count), y = (*env)->NewIntArray(env, count);
    (*env)->SetIntArrayRegion(env, t, 0, count, times);
    (*env)->SetIntArrayRegion(env, y, 0, count, types);
    (*env)->CallVoidMethod(env, agent, method(env, "onNativeSDPlayBackTime", "(II[I[I)V"), day, count, t, y);
    return 0;
}

static long play_begin;   /* device time the playback runs from */

AGENT(void, avSeekPlayback)(JNIEnv *env, jclass c, jstring id, jlong to) { pts_callback(env, (int)((to - play_begin) / 60)); }

AGENT(void, avStartPlayback)(JNIEnv *env, jclass c, jint day, jstring id, jlong begin, jlong end)
{
    play_begin = (long)begin;
    video_callback(env, 1, 0);
    pts_callback(env, 0);
}

AGENT(jint, avPausePlayback)(JNIEnv *env, jclass c) { return 0; }
AGENT(jint, avResumePlayback)(JNIEnv *env, jclass c) { return 0; }
AGENT(jint, avMountSet)(JNIEnv *env, jclass c, jint i) { return 0; }
AGENT(jint, avSendPTZ)(JNIEnv *env, jclass c, jint type, jint x, jint y, jint z) { return 0; }
AGENT(jint, avSnapshot)(JNIEnv *env, jclass c) { return 0; }

#define PAGE 10

/* Alarm records (type != 0) between the days from and to (yyyymmdd; -1 for all), a page at a time. */
AGENT(jint, avNotificationHistory)(JNIEnv *env, jclass c, jint page, jint from, jint to)
{
    int n = load_records(env), total = 0, content = 0;
    char array[8192] = "[", entry[256], esc[320];
    for (int i = 0; i < n; i++) {
        int d = day_of(rec_time[i]);
        if (rec_type[i] == 0 || (from != -1 && d < from) || (to != -1 && d > to)) continue;
        if (total / PAGE == page) {
            struct tm tm;
            localtime_r(&rec_time[i], &tm);
            snprintf(entry, sizeof entry,
                     "{\"index\":%d,\"zone_dst\":0,\"zone_hour\":%ld,\"zone_minute\":%ld,\"rec_time\":%ld,\"rec_state\":%d,\"rec_offset\":60}",
                     total, tm.tm_gmtoff / 3600, (labs(tm.tm_gmtoff) % 3600) / 60, rec_time[i], rec_type[i]);
            json_escape(entry, esc, sizeof esc);
            strcat(array, content ? ",\"" : "\"");
            strcat(array, esc);
            strcat(array, "\"");
            content++;
        }
        total++;
    }
    strcat(array, "]");
    char response[12288];
    snprintf(response, sizeof response,
             "{\"action\":\"history_record_resp\",\"page_index\":%d,\"content_num\":%d,\"total_num\":%d,\"final_page\":%d,\"his_array\":%s}",
             page, content, total, (page + 1) * PAGE >= total ? 1 : 0, array);
    send_response(env, response);
    return 0;
}
