/*
 * Stand-in for the camera maker's native device SDK (libQBase, libwebrtc_audio, libAVPlayer:
 * player, P2P link and MQTT client), which cannot be had. It exports every native method of
 * com.selnevik.NativeAgent, returns success, and plays the cameras' side through NativeAgent's own
 * callbacks:
 *   addMqttClient        -> onMqttMessageCallback(1, 1 = connected, clientid, gid = clientid, topic, "");
 *                           for a device's client (topic ".../<id>/set/#") the camera, once on a
 *                           network, reports {"online":"1"} and its whole state on ".../<id>/set/111"
 *   onMqttPublishMsg     -> the camera's answer to the request on that topic, {"msg":"{..}"}: the
 *                           state keys that the request set, "<action>":"OK" for an action that
 *                           is no state key; get_device_info answers the whole state
 *   destroyMqtt          -> onMqttMessageCallback(2, 0, clientid, clientid, "", "")
 *   avConnect            -> onNativeMsgCallBack(11, deviceId)            (P2P link up)
 *   avDisConnect         -> onNativeMsgCallBack(21, deviceId)            (P2P link lost)
 *   avStartLive          -> onNativeVideoCallBack(1, 1), then (1, 0)     (buffering, then playing)
 *   avScanWifi (the linked camera), avGetWifiAndSetTimeZone (the camera on its own access point)
 *                        -> onNativeMsgCallBack(10, {"message":{"response":{... scan_result_array}}})
 *   avSetWifi(0 = from the access point, 1 = the linked camera, ssid, ...): the camera joins the
 *                           network when it sees it, and a second after the call, from a thread of
 *                           the stand-in's own, reports online with its signal
 *   avGetPasswdFetch     -> onNativeMsgCallBack(10, {"message":{"response":{"passwd":...}}})
 *   avGetPlaybackTimeRange(yyyymmdd) -> onNativeSDPlayBackTime(day, n, times, types)
 *   avStartPlayback(day, id, begin, end) -> onNativeVideoCallBack(1, 0), onNativePlaybackCallBack(0)
 *   avSeekPlayback(id, time) -> onNativePlaybackCallBack(minutes from the playback's begin to time)
 *                           while a playback runs; avStop ends it
 *   avNotificationHistory(page, from, to) -> onNativeMsgCallBack(10, history_record_resp), each
 *                           record a minute of recording (rec_offset 60)
 *   onSnapshot(file)     -> writes a small image file; onStartRecordMP4/onStopRecordMP4 write a file.
 * A camera keeps its state from its first appearance for the life of the process. Its settings
 * are system properties:
 *   standin.<key>   = the first value of each state key in STATE below (its default beside it)
 *   standin.wifi    = "ssid:rssi:auth_mode,..."     (networks the cameras see)
 *   standin.records = "epochSeconds:type,..."       (SD-card records, type 0 plain recording, else
 *                                                    alarm; gone from a camera once formatted)
 *   standin.ap_device = the id of the camera on its own access point (AP setup; AP0000000001)
 *   standin.fw_update = the version that a firmware update (fw_up) installs; without it the
 *                       camera keeps its version. The update runs on the app's get_device_info
 *                       polls: 50 %, 100 %, then installed.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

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

/* ---- the cameras: each one's MQTT link to the app and its state ---- */

/* The state keys a camera reports, with the defaults of their standin.<key> settings. */
static const char *const STATE[][2] = {
    {"fw_version", "1.0.0"}, {"fw_dl_inprogress", "0"}, {"fw_dl_percentage", "0"},
    {"sd_card_state", "1"}, {"sd_card_cap", "8000000000"}, {"sd_card_rest", "8000000000"},
    {"sd_record_round", "1"}, {"priv_mode", "0"}, {"priv_on_sec", "0"}, {"video_mode", "1"},
    {"video_freq", "0"}, {"mirror_state", "0"}, {"flip_state", "0"}, {"pir_sn_mode", "0"},
    {"pir_sensitivity", "1"}, {"date_format", "0"}, {"timezone", "UTC"}, {"rssi", "80"},
};
#define KEYS (int)(sizeof STATE / sizeof STATE[0])

/* Which request value sets which state key. */
static const char *const SETS[][3] = {
    {"priv_mode", "state", "priv_mode"}, {"video_switch", "video_mode", "video_mode"},
    {"mirror_flip", "mirror_state", "mirror_state"}, {"mirror_flip", "flip_state", "flip_state"},
    {"video_freq", "state", "video_freq"}, {"pir_sensor_switch", "state", "pir_sn_mode"},
    {"pir_sensor_switch", "pir_sensitivity", "pir_sensitivity"}, {"timezone_set", "timezone", "timezone"},
    {"date_format", "format_type", "date_format"}, {"sd_record_round", "state", "sd_record_round"},
};

struct camera {
    char id[128];
    char topic[256];        /* the app's subscription to it while its MQTT client is added */
    char value[KEYS][64];
    int on_network;         /* joined a router, so it reaches the MQTT server */
    int formatted;          /* its SD card was formatted: the records are gone */
};

#define MAX_CAMERAS 256
static struct camera cameras[MAX_CAMERAS];
static int camera_count;

static int key_index(const char *key)
{
    for (int i = 0; i < KEYS; i++)
        if (strcmp(STATE[i][0], key) == 0) return i;
    return -1;
}

/* The camera with the id; a new one takes its state from the settings and is on its network. */
static struct camera *camera(JNIEnv *env, const char *id)
{
    for (int i = 0; i < camera_count; i++)
        if (strcmp(cameras[i].id, id) == 0) return &cameras[i];
    if (camera_count == MAX_CAMERAS || !id[0]) return NULL;
    struct camera *c = &cameras[camera_count++];
    memset(c, 0, sizeof *c);
    snprintf(c->id, sizeof c->id, "%s", id);
    for (int i = 0; i < KEYS; i++) {
        char name[96];
        snprintf(name, sizeof name, "standin.%s", STATE[i][0]);
        property(env, name, c->value[i], sizeof c->value[i]);
        if (!c->value[i][0]) snprintf(c->value[i], sizeof c->value[i], "%s", STATE[i][1]);
    }
    c->on_network = 1;
    return c;
}

static void ap_camera_id(JNIEnv *env, char *out, size_t n)
{
    property(env, "standin.ap_device", out, n);
    if (!out[0]) snprintf(out, n, "AP0000000001");
}

/* The signal of the network named ssid in standin.wifi, or -1 when the cameras do not see it. */
static int network_rssi(JNIEnv *env, const char *ssid)
{
    char nets[4096], *save = NULL;
    property(env, "standin.wifi", nets, sizeof nets);
    for (char *tok = strtok_r(nets, ",", &save); tok; tok = strtok_r(NULL, ",", &save)) {
        char name[128] = "";
        int rssi = 0;
        sscanf(tok, "%127[^:]:%d", name, &rssi);
        if (strcmp(name, ssid) == 0) return rssi < 0 ? 0 : rssi;
    }
    return -1;
}

/* A camera's message to the app: the keys and values as JSON text in "msg". */
struct report { int n; char key[KEYS + 4][64], value[KEYS + 4][128]; };

static void put(struct report *r, const char *key, const char *value)
{
    int i = 0;
    while (i < r->n && strcmp(r->key[i], key) != 0) i++;
    if (i == r->n) {
        if (r->n == KEYS + 4) return;
        snprintf(r->key[r->n++], sizeof r->key[0], "%s", key);
    }
    snprintf(r->value[i], sizeof r->value[0], "%s", value);
}

static void put_state(struct report *r, struct camera *c, int key)
{
    put(r, STATE[key][0], c->value[key]);
}

static void publish(JNIEnv *env, struct camera *c, struct report *r)
{
    if (agent == NULL || !c->topic[0] || !c->on_network) return;
    char inner[8192] = "{", pair[512], esc[300], msg[16800], topic[300];
    for (int i = 0; i < r->n; i++) {
        json_escape(r->value[i], esc, sizeof esc);
        snprintf(pair, sizeof pair, "%s\"%s\":\"%s\"", i ? "," : "", r->key[i], esc);
        strncat(inner, pair, sizeof inner - strlen(inner) - 2);
    }
    strcat(inner, "}");
    json_escape(inner, msg + 8, sizeof msg - 16);
    memcpy(msg, "{\"msg\":\"", 8);
    strcat(msg, "\"}");
    /* the subscription ".../<id>/set/#": the camera posts its state under ".../<id>/set/111" */
    snprintf(topic, sizeof topic, "%.*s111", (int)(strlen(c->topic) - 1), c->topic);
    jstring id = (*env)->NewStringUTF(env, c->id);
    (*env)->CallVoidMethod(env, agent,
        method(env, "onMqttMessageCallback", "(IILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V"),
        0, 0, id, id, (*env)->NewStringUTF(env, topic), (*env)->NewStringUTF(env, msg));
}

/* Online, with the whole state. */
static void report_state(JNIEnv *env, struct camera *c)
{
    struct report r = {0};
    put(&r, "online", "1");
    for (int i = 0; i < KEYS; i++) put_state(&r, c, i);
    publish(env, c, &r);
}

/* The value of "key" in the request of a message that the app publishes, as text. */
static int request_value(const char *msg, const char *key, char *out, size_t n)
{
    char pattern[96];
    const char *req = strstr(msg, "\"request\":");
    snprintf(pattern, sizeof pattern, "\"%s\":", key);
    const char *p = req ? strstr(req, pattern) : NULL;
    if (p == NULL) return 0;
    p += strlen(pattern);
    size_t j = 0;
    if (*p == '"') {
        for (p++; *p && *p != '"' && j + 1 < n; p++) {
            if (*p == '\\' && p[1]) p++;
            out[j++] = *p;
        }
    } else {
        while (*p && *p != ',' && *p != '}' && j + 1 < n) out[j++] = *p++;
    }
    out[j] = 0;
    return 1;
}

/* A camera's answer to a request: the state it sets, computed from the request's values. */
static void answer(JNIEnv *env, struct camera *c, const char *msg)
{
    char action[64], value[64];
    struct report r = {0};
    if (!request_value(msg, "action", action, sizeof action)) return;
    if (strcmp(action, "get_device_info") == 0) {
        int pct = atoi(c->value[key_index("fw_dl_percentage")]);
        if (strcmp(c->value[key_index("fw_dl_inprogress")], "1") == 0) {
            if (pct < 100) {
                snprintf(c->value[key_index("fw_dl_percentage")], 64, "%d", pct + 50 > 100 ? 100 : pct + 50);
            } else {    /* downloaded: installed, and the camera is back with its new version */
                char version[64];
                property(env, "standin.fw_update", version, sizeof version);
                if (version[0]) snprintf(c->value[key_index("fw_version")], 64, "%s", version);
                strcpy(c->value[key_index("fw_dl_inprogress")], "0");
                strcpy(c->value[key_index("fw_dl_percentage")], "0");
            }
        }
        report_state(env, c);
        return;
    }
    if (key_index(action) < 0) put(&r, action, "OK");
    for (size_t i = 0; i < sizeof SETS / sizeof SETS[0]; i++) {
        int key = key_index(SETS[i][2]);
        if (strcmp(SETS[i][0], action) == 0 && request_value(msg, SETS[i][1], value, sizeof value)) {
            snprintf(c->value[key], sizeof c->value[key], "%s", value);
            put_state(&r, c, key);
        }
    }
    if (strcmp(action, "priv_mode") == 0 && strcmp(c->value[key_index("priv_mode")], "1") == 0) {
        snprintf(c->value[key_index("priv_on_sec")], 64, "%ld", (long)time(NULL));
        put_state(&r, c, key_index("priv_on_sec"));
    } else if (strcmp(action, "fw_up") == 0) {
        strcpy(c->value[key_index("fw_dl_inprogress")], "1");
        strcpy(c->value[key_index("fw_dl_percentage")], "0");
        put_state(&r, c, key_index("fw_dl_inprogress"));
        put_state(&r, c, key_index("fw_dl_percentage"));
    } else if (strcmp(action, "sd_format") == 0) {
        strcpy(c->value[key_index("sd_card_rest")], c->value[key_index("sd_card_cap")]);
        c->formatted = 1;
        put_state(&r, c, key_index("sd_card_rest"));
    }
    publish(env, c, &r);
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
    struct camera *c = current_device[0] ? camera(env, current_device) : NULL;
    if (c && c->formatted) return 0;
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

AGENT(jint, onMqttPublishMsg)(JNIEnv *env, jclass c, jstring id, jstring topic, jstring msg)
{
    char gid[128];
    copy_str(env, id, gid, sizeof gid);
    struct camera *cam = camera(env, gid);
    if (cam == NULL || msg == NULL) return 0;
    const char *text = (*env)->GetStringUTFChars(env, msg, NULL);
    answer(env, cam, text);
    (*env)->ReleaseStringUTFChars(env, msg, text);
    return 0;
}
AGENT(jint, onMqttUnSubTopic)(JNIEnv *env, jclass c, jstring id, jstring topic) { return 0; }
AGENT(jint, onMqttSubTopic)(JNIEnv *env, jclass c, jstring id, jstring topic) { return 0; }

AGENT(jint, destroyMqtt)(JNIEnv *env, jclass c, jstring id)
{
    char gid[128];
    copy_str(env, id, gid, sizeof gid);
    struct camera *cam = camera(env, gid);
    if (cam) cam->topic[0] = 0;
    mqtt_callback(env, 2, 0, id, NULL);
    return 0;
}

AGENT(jint, destroyAllMqtt)(JNIEnv *env, jclass c) { return 0; }

AGENT(jint, addMqttClient)(JNIEnv *env, jclass c, jstring id, jstring url, jint port, jstring comment,
                           jstring commtype, jstring passwd, jstring topic)
{
    char gid[128], sub[256];
    mqtt_callback(env, 1, 1, id, topic);
    copy_str(env, id, gid, sizeof gid);
    copy_str(env, topic, sub, sizeof sub);
    size_t n = strlen(sub);
    if (n < 6 || strcmp(sub + n - 6, "/set/#") != 0) return 0;   /* the user's own client */
    struct camera *cam = camera(env, gid);
    if (cam == NULL) return 0;
    snprintf(cam->topic, sizeof cam->topic, "%s", sub);
    report_state(env, cam);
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

static long play_begin = -1;   /* device time the playback runs from; -1 while none runs */

AGENT(jint, avStop)(JNIEnv *env, jclass c) { play_begin = -1; return 0; }

AGENT(jint, avDisConnect)(JNIEnv *env, jclass c)
{
    if (current_device[0]) msg_callback(env, 21, current_device);
    current_device[0] = 0;
    return 0;
}

AGENT(jint, avFindDevice)(JNIEnv *env, jclass c, jstring id) { return 0; }
AGENT(jint, avAnswer)(JNIEnv *env, jclass c, jint answer) { return 0; }

/* The networks that the camera with the id sees. */
static void scan(JNIEnv *env, const char *device_id)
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
    snprintf(response, sizeof response, "{\"device_id\":\"%s\",\"scan_result_array\":%s}", device_id, array);
    send_response(env, response);
}

/* The linked camera scans; with no link, the camera on its access point does. */
AGENT(jint, avScanWifi)(JNIEnv *env, jclass c)
{
    char ap[128];
    ap_camera_id(env, ap, sizeof ap);
    scan(env, current_device[0] ? current_device : ap);
    return 0;
}

/* The camera on its own access point, off any router, takes the zone and scans. */
AGENT(jint, avGetWifiAndSetTimeZone)(JNIEnv *env, jclass c, jstring id, jstring zone)
{
    char ap[128];
    ap_camera_id(env, ap, sizeof ap);
    struct camera *cam = camera(env, ap);
    if (cam) {
        cam->on_network = 0;
        copy_str(env, zone, cam->value[key_index("timezone")], sizeof cam->value[0]);
    }
    scan(env, ap);
    return 0;
}

/* A camera that joined a router reaches the MQTT server a moment later, as the SDK's callbacks come. */
static void *report_later(void *cam)
{
    JNIEnv *env;
    sleep(1);
    if ((*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&env, NULL) != JNI_OK) return NULL;
    report_state(env, cam);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

/* The camera (0: on its access point, else the linked one) joins the network if it sees it. */
AGENT(jint, avSetWifi)(JNIEnv *env, jclass c, jint ch, jstring ssid, jstring pw, jstring enc, jstring email)
{
    char id[128], name[128];
    if (ch == 0) ap_camera_id(env, id, sizeof id);
    else snprintf(id, sizeof id, "%s", current_device);
    copy_str(env, ssid, name, sizeof name);
    struct camera *cam = camera(env, id);
    if (cam == NULL) return 0;
    int rssi = network_rssi(env, name);
    cam->on_network = rssi >= 0;
    if (rssi >= 0) {
        snprintf(cam->value[key_index("rssi")], sizeof cam->value[0], "%d", rssi);
        pthread_t t;
        if (pthread_create(&t, NULL, report_later, cam) == 0) pthread_detach(t);
    }
    return 0;
}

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
    jintArray time_array = (*env)->NewIntArray(env, count), type_array = (*env)->NewIntArray(env, count);
    (*env)->SetIntArrayRegion(env, time_array, 0, count, times);
    (*env)->SetIntArrayRegion(env, type_array, 0, count, types);
    (*env)->CallVoidMethod(env, agent, method(env, "onNativeSDPlayBackTime", "(II[I[I)V"), day, count, time_array, type_array);
    return 0;
}

AGENT(void, avSeekPlayback)(JNIEnv *env, jclass c, jstring id, jlong to)
{
    if (play_begin >= 0) pts_callback(env, (int)((to - play_begin) / 60));
}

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
