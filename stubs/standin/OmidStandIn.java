// Stand-in for the Open Measurement SDK's AdSession and MediaEvents, which the SDK reaches by
// reflection: it records the calls made to it.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OmidStandIn {
    public final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * Takes no duration or volume, unlike MediaEvents.start.
     */
    public void start() {
        calls.add("start");
    }

    public void firstQuartile() {
        calls.add("firstQuartile");
    }

    public void midpoint() {
        calls.add("midpoint");
    }

    public void thirdQuartile() {
        calls.add("thirdQuartile");
    }
}
