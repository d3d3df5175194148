// Stand-in for AndroidX WorkManager's Data: key-value input and output, compared by value.
package unnamed;

import java.util.Map;

public final class Data {
    public final Map values;

    public Data(Map values) {
        this.values = values;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Data && values.equals(((Data) other).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Data " + values;
    }
}
