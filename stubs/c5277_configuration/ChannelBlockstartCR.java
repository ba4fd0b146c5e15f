// Stand-in for the host program's form record that opens a measure channel's block (c5277_configuration).
package c5277_configuration;

public class ChannelBlockstartCR extends ConfigurationRecord {

    public ChannelBlockstartCR(int l_id, String l_channel) {
        super(l_id, l_channel);
    }
}
