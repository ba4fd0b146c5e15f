// Stand-in for the host program's configuration form record (c5277_configuration); the host's
// form, which shows and validates the records, is not rebuilt: a record holds its id and value.
package c5277_configuration;

public abstract class ConfigurationRecord {

    private final int id;
    private final String value;

    protected ConfigurationRecord(int l_id, String l_value) {
        id = l_id;
        value = l_value;
    }

    public int get_id() {
        return id;
    }

    public String get_value() {
        return value;
    }
}
