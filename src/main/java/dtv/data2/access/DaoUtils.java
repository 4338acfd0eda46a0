package dtv.data2.access;

/**
 * Helpers for data-model objects.
 */
public final class DaoUtils {

    private DaoUtils() {}

    /**
     * @return true when both are null, the same object, or carry equal non-null object ids
     */
    public static boolean equivalent(IDataModel argA, IDataModel argB) {
        if (argA == argB) {
            return true;
        }
        // An object with no id equals only itself, even when the other one has no id either.
        if (argA == null || argB == null || argA.getObjectId() == null) {
            return false;
        }
        return argA.getObjectId().equals(argB.getObjectId());
    }
}
