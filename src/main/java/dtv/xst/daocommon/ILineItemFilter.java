package dtv.xst.daocommon;

import dtv.data2.access.IDataModel;

import java.util.List;

/**
 * Chooses which transaction lines a display shows.
 */
public interface ILineItemFilter {

    /**
     * @return the lines to show, in order
     */
    <T extends IDataModel> List<T> filter(List<T> argLines);
}
