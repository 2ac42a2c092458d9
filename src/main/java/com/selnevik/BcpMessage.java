/*
 * Builds outgoing command strings in several shapes: a JSON chat envelope {"message":{type, to,
 * from, ack_mark, request}}, a JSON {"cmd":n,"msg":{...}} form, a JSON
 * {"message":{"subject":"video","request":{...}}} form, and XML built with XmlSerializer. Every
 * builder is static, keeps no state between calls, and copies the given Bundle entries into the
 * request part before adding any extra object or array. The JSON builders catch any Exception,
 * print it and return whatever was assembled, which can be just "{}". The XML builders catch only
 * IOException. Separately, an instance is a Parcelable pair of strings, remote and signal.
 */
package com.selnevik;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Xml;

import com.selnevik.database.AccesssoryBean;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * Instances only carry remote and signal through a Parcel; the static builders never touch them.
 */
public class BcpMessage implements Parcelable {
    /**
     * Package-private, so classes in com.selnevik can read both fields directly.
     */
    String remote;
    String signal;

    public BcpMessage(String remote, String signal) {
        this.remote = remote;
        this.signal = signal;
    }

    /**
     * Reads remote then signal, the same order writeToParcel writes them; reversing either side
     * would swap the two values.
     */
    public BcpMessage(Parcel source) {
        this.remote = source.readString();
        this.signal = source.readString();
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(remote);
        dest.writeString(signal);
    }

    /**
     * Parcelable requires this static field named CREATOR so the framework can rebuild a
     * BcpMessage from a Parcel or allocate an array of them.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public BcpMessage createFromParcel(Parcel source) {
            return new BcpMessage(source);
        }

        @Override
        public BcpMessage[] newArray(int size) {
            return new BcpMessage[size];
        }
    };
    /**
     * For from "a", to "b", action "x" the result holds
     * {"message":{"type":"chat","to":"b","from":"a","ack_mark":"0","request":{"action":"x"}}},
     * though JSONObject does not keep key order. ack_mark is the string "0", not a number. A null
     * to or from removes that key, since putting null into a JSONObject drops the mapping.
     */
    public static final String buildActionMessage(String from, String to,
                                                  String action) {
        JSONObject jsonObjMessage = new JSONObject();

        JSONObject jsonObjValue = new JSONObject();
        try {/*
			 * <message> <type>chat</type> <to>Alice@example.com</to>
			 * <from>Bob@example.com</from> <ack_mark>0</ack_mark> <request>
			 * <action>ACTION</action> </request> </message>
			 */

            jsonObjValue.put("type", "chat");
            jsonObjValue.put("to", to);
            jsonObjValue.put("from", from);
            jsonObjValue.put("ack_mark", "0");
            JSONObject jsonObjRequest = new JSONObject();
            jsonObjRequest.put("action", action);
            jsonObjValue.put("request", jsonObjRequest);
            // The envelope is attached last, so an exception in any earlier put leaves the outer
            // object empty and the method returns "{}".
            jsonObjMessage.put("message", jsonObjValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObjMessage.toString();
    }
    // 构造多参数的action 仅支持一种类型
    /***
     *
     * @param cmd -- 命令
     * @param b / 参数
     * @param lists 数据列表 (只会添加一个)
     * @param position 用于 控数据列表在那个位置
     * @param jsonKey 用于区分array变量名
     * @param isDector 检测器写attr参数, 遥控器写sos_sw参数
     * @return
     */
    public static final String buildActionMessageAw1Arrays(int cmd,Bundle b, List<AccesssoryBean> lists, int position, String jsonKey, boolean isDector) {// 设置
        JSONObject jsonObjMessage = new JSONObject();
        JSONObject jsonObjValue = new JSONObject();

        try {
            JSONObject jsonObjRequest = new JSONObject();
            // Values go in as their own objects, so an int stays a JSON number and a boolean stays
            // a JSON boolean, unlike the toString conversion in the chat-envelope builders.
            for (String key : b.keySet()) {
                Object value = b.get(key);
                jsonObjRequest.put(key, value);
            }

            JSONArray pidArray = new JSONArray();
            JSONObject pidObj = new JSONObject();
            // Only the entry at position is read, so the array holds at most one element; an empty
            // list still puts an empty array under jsonKey. A position outside the list throws
            // IndexOutOfBoundsException before cmd and msg are set, so the caller gets "{}".
            if (lists.size() > 0) {
                pidObj.put("pid", lists.get(position).getmPid());
                pidObj.put("name", lists.get(position).getmAcName());
                // Either key receives the same getmAcType value; only the key name changes.
                if (isDector) {
                    pidObj.put("attr", lists.get(position).getmAcType());
                } else {
                    pidObj.put("sos_sw", lists.get(position).getmAcType());
                }
                pidArray.put(pidObj);
            }
            // Put after the Bundle entries, so a Bundle key equal to jsonKey is replaced by this
            // array.
            jsonObjRequest.put(jsonKey, pidArray);

            // cmd is stored as a JSON number at the top level, beside msg rather than inside it.
            jsonObjMessage.put("cmd", cmd);
            jsonObjMessage.put("msg", jsonObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObjMessage.toString();
    }
    // 构造多参数的action 仅支持一种类型
    public static final String buildActionMessageAw1Array(int cmd,Bundle b, String jsonKey, Bundle jsonBundle) {// 设置
        JSONObject jsonObjMessage = new JSONObject();
        JSONObject jsonObjValue = new JSONObject();

        try {
            JSONObject jsonObjRequest = new JSONObject();
            for (String key : b.keySet()) {
                Object value = b.get(key);
                jsonObjRequest.put(key, value);
            }

            JSONObject jsonObjUpgrade = new JSONObject();
            for (String key : jsonBundle.keySet()) {
                Object value = jsonBundle.get(key);
                jsonObjUpgrade.put(key, value);
            }
            JSONArray dectorArray = new JSONArray();
            dectorArray.put(jsonObjUpgrade);
            jsonObjRequest.put(jsonKey, dectorArray);

            jsonObjMessage.put("cmd", cmd);
            jsonObjMessage.put("msg", jsonObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObjMessage.toString();
    }

    // 构造多参数的action 仅支持一种类型
    public static final String buildActionMessageAw1(int cmd,Bundle b, String jsonKey, Bundle jsonBundle) {// 设置
        JSONObject jsonObjMessage = new JSONObject();
        JSONObject jsonObjValue = new JSONObject();

        try {
            JSONObject jsonObjRequest = new JSONObject();
            for (String key : b.keySet()) {
                Object value = b.get(key);
                jsonObjRequest.put(key, value);
            }

            JSONObject jsonObjUpgrade = new JSONObject();
            for (String key : jsonBundle.keySet()) {
                Object value = jsonBundle.get(key);
                jsonObjUpgrade.put(key, value);
            }
            jsonObjRequest.put(jsonKey, jsonObjUpgrade);

            jsonObjMessage.put("cmd", cmd);
            jsonObjMessage.put("msg", jsonObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObjMessage.toString();
    }

    /**
     * An empty Bundle still yields a msg entry, so the output is {"cmd":n,"msg":{}}.
     */
    public static final String buildActionMessageAw1(int cmd,Bundle b) {// 设置
        JSONObject jsonObjMessage = new JSONObject();
        JSONObject jsonObjValue = new JSONObject();
        try {
            JSONObject jsonObjRequest = new JSONObject();

            for (String key : b.keySet()) {
                Object value = b.get(key);
                jsonObjRequest.put(key, value);
            }

            jsonObjMessage.put("cmd", cmd);
            jsonObjMessage.put("msg", jsonObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObjMessage.toString();
    }

    /**
     * The object is added after the Bundle entries, so it replaces any Bundle value stored under
     * name; a null jsonObject removes that key instead.
     */
    public static final String buildActionMessageAw1(int cmd,Bundle b, JSONObject jsonObject,
                                                     String name) {// 设置
        JSONObject jsonObjMessage = new JSONObject();
        JSONObject jsonObjValue = new JSONObject();
        try {
            JSONObject jsonObjRequest = new JSONObject();
            for (String key : b.keySet()) {
                Object value = b.get(key);
                jsonObjRequest.put(key, value);
            }
            jsonObjRequest.put(name, jsonObject);
            jsonObjMessage.put("cmd", cmd);
            jsonObjMessage.put("msg", jsonObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObjMessage.toString();
    }

    /**
     * Same layout as the JSONObject overload, with the array placed under name after the Bundle
     * entries.
     */
    public static final String buildActionMessageAw1(int cmd,Bundle b, JSONArray jsonArray,
                                                     String name) {// 设置
        JSONObject jsonObjMessage = new JSONObject();
        JSONObject jsonObjValue = new JSONObject();
        try {
            JSONObject jsonObjRequest = new JSONObject();
            for (String key : b.keySet()) {
                Object value = b.get(key);
                jsonObjRequest.put(key, value);
            }
            jsonObjRequest.put(name, jsonArray);
            jsonObjMessage.put("cmd", cmd);
            jsonObjMessage.put("msg", jsonObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObjMessage.toString();
    }

    /**
     * Every Bundle value is converted with toString(), so 5 becomes "5" and true becomes "true". A
     * null value leaves its key out.
     */
    public static final String buildActionMessage(String from, String to,
                                                  Bundle b) {
        JSONObject jsonObjMessage = new JSONObject();
        JSONObject jsonObjValue = new JSONObject();
        try {/*
			 * <message> <type>chat</type> <to>Alice@example.com</to>
			 * <from>Bob@example.com</from> <ack_mark>0</ack_mark>
			 * <request> ... </request> </message>
			 */

            jsonObjValue.put("type", "chat");
            jsonObjValue.put("to", to);
            jsonObjValue.put("from", from);
            jsonObjValue.put("ack_mark", "0");
            JSONObject jsonObjRequest = new JSONObject();
            // A value that is itself a Bundle or array becomes its toString text here, not a
            // nested JSON structure.
            for (String key : b.keySet()) {
                Object value = b.get(key);
                jsonObjRequest.put(key, value == null ? null : value.toString());
            }
            jsonObjValue.put("request", jsonObjRequest);
            jsonObjMessage.put("message", jsonObjValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObjMessage.toString();
    }

    /**
     * Request fields are stringified as in the plain chat-envelope builder, but the array under
     * arrayName keeps its own element types and replaces any Bundle entry with the same name.
     */
    public static final String buildActionMessage(String from, String to,
                                                  Bundle b, String arrayName, JSONArray jsonArray) {
        JSONObject jsonObjMessage = new JSONObject();
        JSONObject jsonObjValue = new JSONObject();
        try {/*
			 * <message> <type>chat</type> <to>Alice@example.com</to>
			 * <from>Bob@example.com</from> <ack_mark>0</ack_mark> <request>
			 * ... </request> </message>
			 */

            jsonObjValue.put("type", "chat");
            jsonObjValue.put("to", to);
            jsonObjValue.put("from", from);
            jsonObjValue.put("ack_mark", "0");
            JSONObject jsonObjRequest = new JSONObject();
            for (String key : b.keySet()) {
                Object value = b.get(key);
                jsonObjRequest.put(key, value == null ? null : value.toString());
            }
            jsonObjRequest.put(arrayName, jsonArray);
            jsonObjValue.put("request", jsonObjRequest);
            jsonObjMessage.put("message", jsonObjValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObjMessage.toString();
    }

    /**
     * Writes an XML declaration with utf-8 encoding and standalone set, then
     * <request><action>x</action></request>; XmlSerializer.text escapes characters such as < and &
     * in the action.
     */
    public static final String buildActionMessage(String action) {
        StringWriter bufWriter = new StringWriter();
        XmlSerializer xmlBuilder = Xml.newSerializer();
        try {/*
			 * <request> <action>ACTION</action> </request>
			 */
            xmlBuilder.setOutput(bufWriter);
            xmlBuilder.startDocument("utf-8", true);

            xmlBuilder.startTag(null, "request");

            xmlBuilder.startTag(null, "action");
            xmlBuilder.text(action);
            xmlBuilder.endTag(null, "action");
            xmlBuilder.endTag(null, "request");
            xmlBuilder.endDocument();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bufWriter.toString();
    }

    /**
     * Each Bundle key becomes an element name after the action element, so keys must be valid XML
     * names. A null value throws NullPointerException at toString, which the IOException catch
     * does not handle, so it reaches the caller.
     */
    public static final String buildActionMessage(String action, Bundle b) {
        StringWriter bufWriter = new StringWriter();
        XmlSerializer xmlBuilder = Xml.newSerializer();
        try {/*
			 * <request> <action>ACTION</action> <key>value</key> ... </request>
			 */
            xmlBuilder.setOutput(bufWriter);
            xmlBuilder.startDocument("utf-8", true);

            xmlBuilder.startTag(null, "request");

            xmlBuilder.startTag(null, "action");
            xmlBuilder.text(action);
            xmlBuilder.endTag(null, "action");
            for (String key : b.keySet()) {
                Object value = b.get(key);
                xmlBuilder.startTag(null, key);
                xmlBuilder.text(value.toString());
                xmlBuilder.endTag(null, key);
            }

            xmlBuilder.endTag(null, "request");
            xmlBuilder.endDocument();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bufWriter.toString();
    }

    /**
     * No startDocument call, so there is no XML declaration; the result is the bare fragment
     * <action>x</action>, and endDocument flushes it into the buffer.
     */
    public static final String buildUpnpActionMessage(String action) {
        StringWriter bufWriter = new StringWriter();
        XmlSerializer xmlBuilder = Xml.newSerializer();
        try {/*
			 * <action>ACTION</action>
			 */
            xmlBuilder.setOutput(bufWriter);

            xmlBuilder.startTag(null, "action");
            xmlBuilder.text(action);
            xmlBuilder.endTag(null, "action");
            xmlBuilder.endDocument();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bufWriter.toString();
    }

    /**
     * The key elements are written as siblings after action with no enclosing root element, so the
     * output is a sequence of top-level elements rather than a single-rooted document.
     */
    public static final String buildUpnpActionMessage(String action, Bundle b) {
        StringWriter bufWriter = new StringWriter();
        XmlSerializer xmlBuilder = Xml.newSerializer();
        try {/*
			 * <action>ACTION</action> <key>value</key> ...
			 */
            xmlBuilder.setOutput(bufWriter);

            xmlBuilder.startTag(null, "action");
            xmlBuilder.text(action);
            xmlBuilder.endTag(null, "action");
            for (String key : b.keySet()) {
                Object value = b.get(key);
                xmlBuilder.startTag(null, key);
                xmlBuilder.text(value.toString());
                xmlBuilder.endTag(null, key);
            }

            xmlBuilder.endDocument();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bufWriter.toString();
    }

    /**
     * Produces {"message":{"subject":"video","request":{...}}} with Bundle values copied as-is,
     * and no type or ack_mark fields.
     */
    public static final String buildActionMessage_H(String from, String to,
                                                    Bundle b) {
        JSONObject jsonObjMessage = new JSONObject();
        JSONObject jsonObjValue = new JSONObject();
        try {
            jsonObjValue.put("subject", "video");
            JSONObject jsonObjRequest = new JSONObject();
            for (String key : b.keySet()) {
                Object value = b.get(key);
                jsonObjRequest.put(key, value);
            }
            jsonObjValue.put("request", jsonObjRequest);
            jsonObjMessage.put("message", jsonObjValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObjMessage.toString();
    }

    /**
     * Adds the regions under motion_region_array after the Bundle entries, so a Bundle key of that
     * name is replaced; a null array removes the key.
     */
    public static final String buildActionMessage_H(String from, String to,
                                                    Bundle b, JSONArray motionRegions) {
        JSONObject jsonObjMessage = new JSONObject();
        JSONObject jsonObjValue = new JSONObject();
        try {
            jsonObjValue.put("subject", "video");
            JSONObject jsonObjRequest = new JSONObject();
            for (String key : b.keySet()) {
                Object value = b.get(key);
                jsonObjRequest.put(key, value);
            }

            jsonObjRequest.put("motion_region_array", motionRegions);
            jsonObjValue.put("request", jsonObjRequest);
            jsonObjMessage.put("message", jsonObjValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObjMessage.toString();
    }

}
