package unnamed;

import org.acra.collector.Collector;

public final class NormalOrderProvider {

    /**
     * get normal reports order
     *
     * @param collector the collector to return the order of
     * @return the normal position order of a given collector
     */
    public static Collector.Order getOrder(Collector collector) {
        // Every collector gets NORMAL; the argument is not read.
        return Collector.Order.NORMAL;
    }
}
