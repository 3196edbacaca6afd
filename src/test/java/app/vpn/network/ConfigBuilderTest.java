package app.vpn.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConfigBuilderTest {
    @Test
    public void nestsOrdersAndEscapes() {
        ConfigBuilder builder = new ConfigBuilder()
                .set("connection.type", "ikev2")
                .set("global.mtu", 1400)
                .set("connection.server", "a\"b\\c")
                .set("connection.type", "ikev1")   // overwritten, keeps its place
                .set("bad key", "x")               // ignored: space
                .set("x{", "y")                    // ignored: brace
                .set(null, "z")                    // ignored: null
                .set("empty", (String) null)
                .set("connection.local.id", "me");
        assertEquals("empty=\n"
                + "connection {\n"
                + "type=\"ikev1\"\n"
                + "server=\"a\\\"b\\\\c\"\n"
                + "local {\n"
                + "id=\"me\"\n"
                + "}\n"
                + "}\n"
                + "global {\n"
                + "mtu=\"1400\"\n"
                + "}\n", builder.build());
    }
}
