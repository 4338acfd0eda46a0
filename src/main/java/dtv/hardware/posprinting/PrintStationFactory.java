package dtv.hardware.posprinting;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

/**
 * Finds print stations among the Spring beans: the description is the bean name ("receiptStation",
 * "slipStation", "journalStation", ...). The stations are prototypes, so each printer gets its own.
 */
public class PrintStationFactory implements IPrintStationFactory, BeanFactoryAware {

    private BeanFactory beanFactory_;

    @Override
    public IPosPrintStation getPrintStation(String argDesc) {
        // Spring throws when no bean has this name or the bean is not an IPosPrintStation, so this
        // never returns null.
        return beanFactory_.getBean(argDesc, IPosPrintStation.class);
    }

    @Override
    public void setBeanFactory(BeanFactory argBeanFactory) {
        beanFactory_ = argBeanFactory;
    }
}
