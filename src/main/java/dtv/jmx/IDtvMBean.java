package dtv.jmx;

/**
 * A management bean of the application. Beans are ordered by priority.
 */
public interface IDtvMBean extends Comparable<IDtvMBean> {

    /** @return the priority; lower values start first */
    int getPriority();

    /** Called once the bean is registered, to start its work. */
    void startMBean();
}
