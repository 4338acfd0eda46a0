package dtv.data2.access;

/**
 * A persistent business object of the POS application.
 */
public interface IDataModel {

    /**
     * @return the key of the record, or null for an object not yet stored
     */
    IObjectId getObjectId();
}
