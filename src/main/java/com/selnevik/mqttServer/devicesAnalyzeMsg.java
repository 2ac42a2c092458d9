/*
 * AnalyzeMsg parses one device-list string in a single pass. Each object becomes an Account,
 * reused from acMger when the id is already known, and, depending on auth, an entry in
 * NativeAgent's outgoing share map or its incoming share list. Those two collections are cleared
 * and refilled in place, so anything holding them sees the new contents. Only after the loop is
 * the account list replaced; then DeviceListEvent is posted, push subscriptions are made and
 * logins are started, in that order.
 */
package com.selnevik.mqttServer;

import android.text.TextUtils;

import com.selnevik.AMShareDevice;
import com.selnevik.NativeAgent;
import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.event.DeviceListEvent;
import com.selnevik.p70.fragment.IP116sPushMessFragment;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.StartLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the cloud device list into the account list and the share lists, beside alarmAnalyzeMsg
 * for alarms. The list is a JSON array, one object a device:
 * {"deviceId":..,"ModeID":..,"deviceAlias":..,"shareAlias":..,"auth":..,"period":..,"time":..,
 * "day":..,"timeZone":..,"userEmail":..,"cmdIP":..,"cmdDomain":..,
 * "shareList":[{"userEmail":..,"shareAlias":..,"auth":..,"period":..,"time":..,"day":..,
 * "timeZone":..}]}. Auth 0 is the user's own device, and its shareList names the users it is
 * shared with. Any other auth is a device shared with the user by userEmail; 2 limits it to the
 * period, time and day window. cmdIP or cmdDomain name the MQTT server that StartLogin logs the
 * device in on.
 */
public class devicesAnalyzeMsg {

    private final static Log LOG = Log.getLog();

    private AccountManager acMger;
    private PushMsgService ps;

    public devicesAnalyzeMsg(PushMsgService ps, AccountManager accountManager) {
        this.ps = ps;
        acMger = accountManager;
    }

    /**
     * Replaces the account list with the devices of the list, in their order. An account already
     * known for a device id is updated in place, so its online state stays. Then DeviceListEvent
     * is posted, the phone is subscribed to the alarm pushes of the devices whose push switch is
     * on, and each device with a model is logged in. A device with no alias has no nickname.
     */
    public void AnalyzeMsg(String message) {
        try {
            JSONArray devices = new JSONArray(message);
            String email = NativeAgent.getCache().getUsername();
            ArrayList<Account> list = new ArrayList<Account>();
            Map<String, List<AMShareDevice>> myShares = NativeAgent.getSareList();
            List<AMShareDevice> sharedToMe = NativeAgent.getForSareUserList();
            // Cleared before parsing, so a malformed message leaves these empty or partly filled,
            // while the account list, replaced only after the loop, keeps its old entries.
            myShares.clear();
            sharedToMe.clear();

            for (int i = 0; i < devices.length(); i++) {
                JSONObject dev = devices.getJSONObject(i);
                String gid = dev.optString("deviceId");
                // Skipped entries still use up an index, so positions can have gaps: entries [ok,
                // no id, ok] get positions 0 and 2.
                if (TextUtils.isEmpty(gid)) {
                    continue;
                }
                Account ac = acMger.getTmpAccount(gid);
                // A new Account gets only its gid here; every other field is set below from this
                // entry.
                if (ac == null) {
                    ac = new Account();
                    ac.setGid(gid);
                }
                int auth = dev.optInt("auth", 0);
                // optString gives an empty string for a missing key, so an absent or empty alias
                // both become null.
                String alias = TextUtils.isEmpty(dev.optString("deviceAlias")) ? null : dev.optString("deviceAlias");
                String shareAlias = dev.optString("shareAlias");
                // Only a missing ModeID leaves the model null, and only such accounts skip the
                // login after the loop.
                ac.setModel(dev.optString("ModeID", null));
                ac.setCmdIP(dev.optString("cmdIP", null));
                ac.setCmdDomain(dev.optString("cmdDomain", null));
                // For the nickname below, auth 1 with deviceAlias "Cam" and shareAlias "Den" gives
                // "Den"; auth 0 with the same values gives "Cam"; auth 1 with no shareAlias falls
                // back to "Cam".
                ac.setAuth(auth);
                // A shared device shows the name its receiver gave it, when there is one.
                ac.setNickName(auth != 0 && !TextUtils.isEmpty(shareAlias) ? shareAlias : alias);
                ac.setmPeriod(dev.optString("period"));
                ac.setmTime(dev.optString("time"));
                ac.setmDay(dev.optString("day"));
                // Every account gets the logged-in user's email as its client id.
                ac.setClientId(email);
                ac.setPosition(i);
                list.add(ac);

                // A device with a missing or empty shareList adds no map entry, so the shares page
                // shows no row for it.
                if (auth == 0) {
                    JSONArray users = dev.optJSONArray("shareList");
                    List<AMShareDevice> shares = new ArrayList<AMShareDevice>();
                    for (int j = 0; users != null && j < users.length(); j++) {
                        // A non-object entry in shareList throws here and aborts the whole list.
                        shares.add(toShare(users.getJSONObject(j), dev));
                    }
                    if (!shares.isEmpty()) {
                        myShares.put(gid, shares);
                    }
                } else {
                    // The same object serves as both share and device, so its top-level userEmail,
                    // shareAlias and window fields fill the entry.
                    sharedToMe.add(toShare(dev, dev));
                }
            }

            // Reached only after the whole array has parsed, so a parse error never leaves the
            // account list half built.
            acMger.clearAccountList();
            for (Account ac : list) {
                acMger.addAccount(ac);
            }
            // Posted before subscribing and logging in, so listeners can redraw from the new lists
            // right away.
            EventBusFactory.getInstance().post(new DeviceListEvent());
            IP116sPushMessFragment.subscribe(ps, list);
            for (Account ac : list) {
                // Accounts without a model stay in the list but are not logged in.
                if (ac.getModel() != null) {
                    StartLogin.getInstance().onStartLogin(ac);
                }
            }
        } catch (JSONException e) {
            // Only the message is logged; no event is posted, so views keep what they showed.
            LOG.e("device list: " + e.getMessage());
        }
    }

    /**
     * Device fields come from dev and share fields from share; when both are the same object, all
     * come from that one entry, and missing keys become empty strings.
     */
    private AMShareDevice toShare(JSONObject share, JSONObject dev) {
        AMShareDevice d = new AMShareDevice();
        d.setDeviceId(dev.optString("deviceId"));
        d.setDeviceAlias(dev.optString("deviceAlias"));
        d.setModeID(dev.optString("ModeID"));
        d.setUsetEmail(share.optString("userEmail"));
        d.setShareAlias(share.optString("shareAlias"));
        d.setAuth(share.optString("auth"));
        d.setPeriod(share.optString("period"));
        d.setTime(share.optString("time"));
        d.setDay(share.optString("day"));
        d.setTimeZone(share.optString("timeZone"));
        return d;
    }
}
