/*
 * Passes transaction lines through without removing any.
 */
package dtv.xst.daocommon;

import dtv.data2.access.IDataModel;

import java.util.List;

/**
 * Shows every line.
 */
public class UnfilteredLineItemFilter implements ILineItemFilter {

    @Override
    public <T extends IDataModel> List<T> filter(List<T> argLines) {
        // Returns the same list instance, not a copy.
        return argLines;
    }
}
