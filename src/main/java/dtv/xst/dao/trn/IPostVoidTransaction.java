package dtv.xst.dao.trn;

/**
 * A transaction that post-voids an earlier one.
 */
public interface IPostVoidTransaction extends IPosTransaction {
}
