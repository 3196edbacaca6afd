/*
 * Covers ServerManager: how a JSON server list is parsed, how the pending list is handed out while
 * an update is marked changed, and how the list is read back from the persistent cache once the
 * in-memory lists are cleared. It also covers picking a server by sid with its fallbacks, the
 * random auto-select rules, the server names and MTU that ServerPrefs saves, and Country lookups.
 * Because ServerManager keeps its lists, flags and selection in static fields, reset clears them
 * before each test.
 */
package vpn.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerManagerTest {
    /**
     * Shared with ProfileLoaderTest. There are four complete entries and one carrying only an ip,
     * which never appears in the parsed list. The entry with sid 3 has an empty city and no p.
     */
    public static final String LIST = "[{ip: '127.0.0.2', ci: 'Berlin', co: 'DE', con: 'Germany', sid: '2', c: 5, st: 0, p: 4500},"
            + " {ip: '127.0.0.3', ci: '', co: 'US', con: 'United States', sid: '3', c: 1, st: 1},"
            + " {ip: '127.0.0.4', ci: 'Tokyo', co: 'JP', con: 'Japan', sid: '4', c: 3, st: 0, p: 4500},"
            + " {ip: '127.0.0.5', ci: 'Paris', co: 'FR', con: 'France', sid: '5', c: 9, st: 0}, {ip: 'no fields'}]";
    final Context context = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = context.getSharedPreferences("VPNSelfPrefs", Context.MODE_PRIVATE);

    @Before
    public void reset() {
        // The servers, flags and selection are static, so without this a test would see the lists
        // left by an earlier one.
        ServerManager.servers.clear();
        ServerManager.pendingServers.clear();
        ServerManager.serversChanged = false;
        ServerManager.selectedServer = null;
    }

    static List<String> sids(List<Server> list) {
        List<String> sids = new ArrayList<>();
        for (Server s : list) sids.add(s.getSid());
        return sids;
    }

    @Test
    public void serverListAndPicks() throws Exception {
        ServerManager.updateServers(context, new JSONArray(LIST), prefs);
        List<Server> list = ServerManager.getServers(context, prefs);
        // While serversChanged is set, getServers returns the pending list object itself.
        assertSame(ServerManager.pendingServers, list);                 // pending while changed
        // The parsed order starts with the auto entry 0001, then the entry with st 1, then the
        // rest by ascending c: 4 (c 3), 2 (c 5), 5 (c 9).
        assertEquals(Arrays.asList("0001", "3", "4", "2", "5"), sids(list));
        // Sid 3 has no p field and gets port 500.
        assertEquals(500, list.get(1).getPort());

        assertSame(list.get(2), ServerManager.pickServer(context, "4", prefs));
        // An unknown sid falls back to index 1, the first real server after the auto entry.
        assertSame(list.get(1), ServerManager.pickServer(context, "gone", prefs));   // index 1
        Server auto = ServerManager.pickServer(context, "0001", prefs);
        assertEquals("0001", auto.getSid());
        // The auto pick draws from index 1 to 3, that is sids 3, 4 and 2.
        assertTrue(Arrays.asList("127.0.0.3", "127.0.0.4", "127.0.0.2").contains(auto.getIp()));
        // a list handed out can be walked while updates come in
        for (Server s : list) ServerManager.updateServers(context, new JSONArray(LIST), prefs);

        // without the in-memory lists the list comes back from the persistent cache
        reset();
        // The in-memory lists are now empty, so this order can only come from the persistent
        // cache, and it matches the parsed order.
        assertEquals(Arrays.asList("0001", "3", "4", "2", "5"), sids(ServerManager.getServers(context, prefs)));
        // a saved choice is remembered while parsing and wins over the sid asked for
        prefs.edit().putString("SelectedServerSid", "5").commit();
        reset();
        // Reparsing records the saved sid 5 while parsing.
        ServerManager.getServers(context, prefs);
        // Although sid 4 is asked for, the saved sid 5 is returned.
        assertEquals("5", ServerManager.pickServer(context, "4", prefs).getSid());
    }

    @Test
    public void randomPickRules() {
        // Ten servers with ports 4000 to 4009, so each pick's port shows which index it came from.
        List<Server> list = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            Server s = new Server();
            s.setIp("127.0.1." + i);
            s.setSid("s" + i);
            s.setPort(4000 + i);
            list.add(s);
        }
        // A list of two entries is too short, so a default entry is returned: port 443 and an
        // address taken from SERVER_IPS.
        Server d = ServerManager.pickRandomServer(list.subList(0, 2));   // too few: the default entry
        assertEquals(443, d.getPort());
        assertTrue(Arrays.asList(ServerManager.SERVER_IPS).contains(d.getIp()));
        // selectedIndex is static and keeps the last index, which the loop compares against the
        // next pick.
        int last = ServerManager.selectedIndex;
        for (int i = 0; i < 60; i++) {
            Server pick = ServerManager.pickRandomServer(list);
            int index = ServerManager.selectedIndex;
            // Each pick comes from index 1 to 3 and never from index 0.
            assertTrue(index >= 1 && index <= 3);
            assertNotEquals(last, index);                               // a repeat moves on
            // The pick copies the address and port of the chosen entry but always gets sid 0001,
            // the auto sid.
            assertEquals(list.get(index).getIp(), pick.getIp());
            assertEquals(4000 + index, pick.getPort());
            assertEquals("0001", pick.getSid());
            last = index;
        }
    }

    @Test
    public void selectedNamesMtuAndCountries() throws Exception {
        ServerManager.updateServers(context, new JSONArray(LIST), prefs);
        List<Server> list = ServerManager.getServers(context, prefs);
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            // Each save overwrites SelectedServerName, so the name is read right after every call.
            ServerPrefs.saveSelectedServer(prefs, list.get(i));
            names[i] = prefs.getString("SelectedServerName", null);
        }
        // The auto entry is named "Auto Select". Sid 3 has an empty city, so its name is the
        // country alone, while sid 4 is named "Japan - Tokyo".
        assertEquals(Arrays.asList("Auto Select", "United States", "Japan - Tokyo"), Arrays.asList(names));
        // The country code comes from the last save, sid 4.
        assertEquals("JP", prefs.getString("SelectedServerCountryCode", null));

        // With no country set the MTU is 1360, and country EG lowers it to 1280, as IQ does in
        // ProfileLoaderTest.
        assertEquals(1360, (int) ServerPrefs.getMtu(prefs));
        prefs.edit().putString("country", "EG").commit();
        assertEquals(1280, (int) ServerPrefs.getMtu(prefs));

        // The lookup ignores case, so "de" finds Germany, and an unknown code gives null.
        assertEquals("Germany", Country.findByCode("de").name);
        assertEquals("South Africa", Country.findByCode("ZA").name);
        assertNull(Country.findByCode("XX"));
    }
}
