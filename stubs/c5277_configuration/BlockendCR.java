// Stand-in for the host program's form record that closes a block (c5277_configuration).
package c5277_configuration;

public class BlockendCR extends ConfigurationRecord {

    public BlockendCR(int l_id) {
        super(l_id, null);
    }
}
