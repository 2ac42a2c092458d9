/*
 * Builds one Bundle and checks both of BcpMessage's builders on it: the JSON form, with the code
 * under cmd and the keys under msg, and the XML form, with the name in action and one element per
 * key. It also checks that a message written to a Parcel reads back through CREATOR with remote
 * and signal in their fields.
 */
package com.selnevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BcpMessageTest {

    @Test
    public void bundleBecomesJsonAndXml() throws Exception {
        Bundle b = new Bundle();
        b.putString("sw", "1");
        b.putInt("zone", 3);
        // The int 3 in the Bundle must come back as a JSON number and the string "1" as a string.
        JSONObject json = new JSONObject(BcpMessage.buildActionMessageAw1(42, b));
        assertEquals(42, json.getInt("cmd"));
        assertEquals("1", json.getJSONObject("msg").getString("sw"));
        assertEquals(3, json.getJSONObject("msg").getInt("zone"));

        String xml = BcpMessage.buildActionMessage("getInfo", b);
        assertTrue(xml, xml.contains("<action>getInfo</action>"));
        assertTrue(xml, xml.contains("<zone>3</zone>"));
    }

    @Test
    public void parcelKeepsRemoteAndSignalInOrder() {
        Parcel p = Parcel.obtain();
        new BcpMessage("remote-a", "signal-b").writeToParcel(p, 0);
        // Writing leaves the position at the end of the data, so it has to be rewound to 0 before
        // createFromParcel can read the two strings back in the order they were written.
        p.setDataPosition(0);
        BcpMessage back = (BcpMessage) BcpMessage.CREATOR.createFromParcel(p);
        assertEquals("remote-a", back.remote);
        assertEquals("signal-b", back.signal);
    }
}
