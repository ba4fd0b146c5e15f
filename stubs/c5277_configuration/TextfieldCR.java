// Stand-in for the host program's text form record (c5277_configuration); the host's form checks the regex.
package c5277_configuration;

public class TextfieldCR extends ConfigurationRecord {

    public TextfieldCR(int l_id, String l_title, String l_value, String l_regex) {
        super(l_id, l_value);
    }
}
