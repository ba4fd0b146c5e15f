// Stand-in for the host program's choice form record (c5277_configuration); the value is a key of the choices.
package c5277_configuration;

import java.util.Map;

public class ChoiceboxCR extends ConfigurationRecord {

    public ChoiceboxCR(int l_id, String l_title, String l_value, Map<String, String> l_choices) {
        super(l_id, l_value);
    }
}
