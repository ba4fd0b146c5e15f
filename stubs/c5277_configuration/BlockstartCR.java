// Stand-in for the host program's form record that opens a titled block (c5277_configuration).
package c5277_configuration;

public class BlockstartCR extends ConfigurationRecord {

    public BlockstartCR(int l_id, String l_title, boolean l_expanded) {
        super(l_id, l_title);
    }
}
